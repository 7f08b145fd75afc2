/*
 * Turns Outlook contact items into vCard bytes and back. compose converts the item to a
 * ContactStruct through OutlookContactConverter and lets VCardOperator write it. parse reads the
 * bytes into a ContactStruct through VCardOperator and converts that to an OutlookContactItem.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import oms.android.vdata.card.ContactStruct;
import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookContactItem;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.syncml.datastore.contacts.VCardOperator;

public class OutlookContactsComposer implements IOutlookDataComposer {

	private VCardOperator vOperator = new VCardOperator();
	
	public OutlookContactsComposer(boolean isOneNameField) {
		vOperator.setOneNameField(isOneNameField);
	}
	
	@Override
	public byte[] compose(BaseOutlookItemData item) {
		// A null item gives null, and any other item must be an OutlookContactItem for the cast to
		// succeed.
		if (item != null) {
			ContactStruct contact = OutlookContactConverter.convertFromOutlookContact((OutlookContactItem)item);
			
			return vOperator.compose(contact);
		}
		return null;
	}

	@Override
	public BaseOutlookItemData parse(byte[] data) {
		ContactStruct contact = (ContactStruct) vOperator.parse(data);
		// Bytes that VCardOperator cannot turn into a contact give null.
		if (contact != null) {
			return OutlookContactConverter.convertToOutlookContact(contact);
		} else {
			return null;
		}
	}

}
