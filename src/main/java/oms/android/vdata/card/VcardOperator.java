package oms.android.vdata.card;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oms.android.vdata.card.items.AddrVCard;
import oms.android.vdata.card.items.BdayVCard;
import oms.android.vdata.card.items.ImVCard;
import oms.android.vdata.card.items.Label;
import oms.android.vdata.card.items.MSpaceVCard;
import oms.android.vdata.card.items.OrgVCard;
import oms.android.vdata.card.items.PhoneItem;
import oms.android.vdata.card.items.Photo;
import oms.android.vdata.card.items.UrlVCard;
import oms.android.vdata.pim.vcard.VCardParser;
import oms.android.vdata.pim.vcard.exception.VCardException;

/**
 * Turns contacts into vCard text and vCard text (2.1 or 3.0, one card or many) into contacts.
 */
public class VcardOperator {
	private static final String TAG = "VcardOperator";

	/**
	 * The composer always writes vCard 2.1, whatever version is asked. Null when it fails.
	 */
	public static String create(ContactStruct contact, int version, String charset) {
		try {
			return new VCardComposer(charset).createVCard(contact, version);
		} catch (Exception e) {
			Log.e(TAG, "create failed", e);
			return null;
		}
	}

	/**
	 * The first card of the data, read as UTF-8; null when parsing fails or there is no card. The
	 * version comes from the data's VERSION line.
	 */
	public static ContactStruct parse(byte[] data, int version) {
		List<ContactStruct> contacts = parseList(data, version, "UTF-8");
		return contacts == null || contacts.isEmpty() ? null : contacts.get(0);
	}

	/**
	 * Every card of the data, read in the given charset; null when parsing fails.
	 */
	public static List<ContactStruct> parseList(byte[] data, int version, String charset) {
		final List<ContactStruct> contacts = new ArrayList<ContactStruct>();
		try {
			parse(data, charset, new EntryHandler() {
				public void onParsingStart() {
				}

				public void onEntryCreated(ContactStruct contact) {
					contacts.add(contact);
				}

				public void onParsingEnd() {
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "parse failed", e);
			return null;
		}
		return contacts;
	}

	/**
	 * Throws the VCardException subclass that names what is wrong with the data.
	 */
	public static void parse(byte[] data, String charset, EntryHandler handler) throws IOException, VCardException {
		VDataBuilder builder = new VDataBuilder(charset, false);
		new VCardParser().parse(new ByteArrayInputStream(data), charset, builder);
		handler.onParsingStart();
		for (VNode node : builder.vNodeList) {
			handler.onEntryCreated(toContact(node));
		}
		handler.onParsingEnd();
	}

	private static ContactStruct toContact(VNode node) {
		ContactStruct contact = new ContactStruct();
		boolean v30 = false;
		for (PropertyNode pn : node.propList) {
			if ("VERSION".equals(pn.propName)) {
				v30 = "3.0".equals(pn.propValue.trim());
			}
		}

		for (PropertyNode pn : node.propList) {
			String name = pn.propName;
			String value = pn.propValue;
			// 3.0 escapes text values; 2.1 text is taken as written
			String text = v30 ? unescape(value) : value;
			ContactStruct.Property property = new ContactStruct.Property();
			property.setPropertyName(name);
			for (String type : pn.paramMap_TYPE) {
				property.addParameter("TYPE", type);
			}
			for (String part : pn.propValue_vector) {
				property.addToPropertyValueList(part);
			}
			property.setPropertyBytes(pn.propValue_bytes);
			Map<String, Collection<String>> params = property.mParameterMap;
			List<String> vector = property.getPropertyValueList();

			if ("N".equals(name)) {
				contact.setName(vector);
			} else if ("X-N".equals(name)) {
				contact.middleName = vector.size() > 0 ? vector.get(0) : null;
				contact.namePrefix = vector.size() > 1 ? vector.get(1) : null;
				contact.nameSuffix = vector.size() > 2 ? vector.get(2) : null;
			} else if ("FN".equals(name)) {
				contact.name = text;
			} else if ("X-PHONETIC-LAST-NAME".equals(name)) {
				contact.namePhoneticLast = text;
			} else if ("X-PHONETIC-FIRST-NAME".equals(name)) {
				contact.namePhoneticFirst = text;
			} else if ("X-PHONETIC-MIDDLE-NAME".equals(name)) {
				contact.namePhoneticMiddle = text;
			} else if ("X-NICKNAME".equals(name)) {
				contact.nickName = text;
			} else if ("NOTE".equals(name)) {
				contact.setNotes(text);
			} else if ("BDAY".equals(name)) {
				BdayVCard.parser(text, contact);
			} else if ("X-BORQS-RING-TONE".equals(name)) {
				contact.setRingtoneFile(text);
			} else if ("X-BORQS_BLOCK".equals(name)) {
				contact.setBlocked("1".equals(value.trim()));
			} else if ("TEL".equals(name) || "X-BORQS-CUSTOM-TEL".equals(name) || "X-BORQS-ASSISTANT-TEL".equals(name)) {
				PhoneItem.parse(name, "TEL".equals(name) ? text : value, params, vector, contact);
			} else if ("EMAIL".equals(name)) {
				int type = 3;
				for (String t : pn.paramMap_TYPE) {
					if ("HOME".equalsIgnoreCase(t)) {
						type = 1;
					} else if ("WORK".equalsIgnoreCase(t)) {
						type = 2;
					}
				}
				contact.addContactmethod(1, text, type, null);
			} else if ("ADR".equals(name)) {
				AddrVCard.parser(params, vector, contact);
			} else if ("LABEL".equals(name)) {
				Label.parser(pn, contact);
			} else if ("URL".equals(name) || "X-BORQS-CUSTOM-URL".equals(name)) {
				UrlVCard.parser(params, name, "URL".equals(name) ? text : value, contact);
			} else if ("ORG".equals(name) || "TITLE".equals(name) || "X-BORQS-ORG-TITLE-GROUPS".equals(name)) {
				OrgVCard.parser(name, "TITLE".equals(name) ? text : value, params, vector, contact);
			} else if ("PHOTO".equals(name)) {
				Photo.parser(pn, contact);
			} else if (ImVCard.getProtocolType(name) != -2) {
				ImVCard.parser(name, value, contact);
			} else {
				MSpaceVCard.parser(pn, contact);
			}
		}

		// ORG and TITLE are read into the base organization; the composer, the database and Outlook
		// read the organization list, whose first type 1 entry is ORG/TITLE.
		if (contact.getBaseOrganization() != null) {
			if (contact.getOrganizationList() == null) {
				contact.setOrganizationList(new ArrayList<ContactStruct.OrganizationData>());
			}
			contact.getOrganizationList().add(0, contact.getBaseOrganization());
		}
		return contact;
	}

	/**
	 * vCard 3.0 text: \n is a line break; \; \: \, and \\ stand for the character itself.
	 */
	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				sb.append(next == 'n' || next == 'N' ? '\n' : next);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
