/*
 * Converts contacts between ContactStruct and OutlookContactItem in both directions and checks
 * that phone numbers and custom properties survive.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.ContactStruct.PhoneData;
import oms.mapi.OutlookContactItem;

import org.junit.Test;

public class OutlookContactConverterTest {

	/**
	 * Collects the numbers of one type in list order, so the order within a type is checked too.
	 */
	private static List<String> phones(ContactStruct contact, int type) {
		List<String> numbers = new ArrayList<String>();
		for (PhoneData phone : contact.getPhoneList()) {
			if (phone.getType() == type) numbers.add(phone.getData());
		}
		return numbers;
	}

	@Test
	public void twoHomeAndTwoWorkPhonesComeBack() {
		ContactStruct contact = new ContactStruct();
		contact.firstName = "Ann";
		contact.addPhone("111", 1, null);
		contact.addPhone("222", 1, null);
		contact.addPhone("333", 3, null);
		contact.addPhone("444", 3, null);
		contact.addPhone("555", 2, null);

		OutlookContactItem item = OutlookContactConverter.convertToOutlookContact(contact);
		// The second number of type 1 goes to the second home field, and the second of type 3 to
		// the second business field.
		assertEquals("222", item.Home2TelephoneNumber);
		assertEquals("444", item.Business2TelephoneNumber);

		ContactStruct back = OutlookContactConverter.convertFromOutlookContact(item);
		assertEquals(5, back.getPhoneList().size());
		// Back from Outlook, all five numbers return with their types and their order.
		assertEquals(List.of("111", "222"), phones(back, 1));
		assertEquals(List.of("333", "444"), phones(back, 3));
		assertEquals(List.of("555"), phones(back, 2));
	}

	private static OutlookContactItem withIms() {
		OutlookContactItem item = new OutlookContactItem();
		item.GivenName = "Ann";
		// Two custom properties whose names differ only by the numbered suffix.
		item.CustomProperties = new OutlookContactItem.Property[] { new OutlookContactItem.Property(), new OutlookContactItem.Property() };
		item.CustomProperties[0].Name = "AIM";
		item.CustomProperties[0].Value = "ann1";
		item.CustomProperties[1].Name = "AIM(2)";
		item.CustomProperties[1].Value = "ann2";
		return item;
	}

	@Test
	public void comparingKeepsNumberedPropertyNames() {
		OutlookContactItem item = withIms(), other = withIms();
		// Comparing two equal items must return 0 and leave both property names as they were,
		// suffix included.
		assertEquals(0, item.compareTo(other));
		assertEquals("AIM(2)", item.CustomProperties[1].Name);
		assertEquals("AIM(2)", other.CustomProperties[1].Name);
	}
}
