/*
 * Maps IM addresses and extra name parts between a ContactStruct and Outlook's named extended
 * properties. Going to Outlook, protocol codes 0 to 9 and -1 each become a fixed property name,
 * and addProp numbers repeats so no value overwrites another. Coming back, property names are
 * matched by substring to the same codes and rebuilt as IM contact methods. The four name
 * properties fill the phonetic and suffix fields instead.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.util.Map;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.ContactStruct.ContactMethod;
import oms.android.vdata.card.Contacts;
import oms.mapi.OutlookContactItem.Property;

public class OutlookExtendedPropertyConverter {
	
	public static void convertIMToOutlook(int protocol, ContactMethod contactMethod, Map<String, String> outlookItem) {
		// Protocol codes other than 0 to 9 and -1 add nothing.
		switch (protocol) {
		case 0:
			addProp("AIM", contactMethod.getData(), outlookItem);
			break;
		case 1:
			addProp("MSN", contactMethod.getData(), outlookItem);
			break;
		case 2:
			addProp("Yahoo", contactMethod.getData(), outlookItem);
			break;
		case 3:
			addProp("Skype", contactMethod.getData(), outlookItem);
			break;
		case 4:
			addProp("QQ", contactMethod.getData(), outlookItem);
			break;
		case 5:
			addProp("GTalk", contactMethod.getData(), outlookItem);
			break;
		case 6:
			addProp("ICQ", contactMethod.getData(), outlookItem);
			break;
		case 7:
			addProp("Jabber", contactMethod.getData(), outlookItem);
			break;
		case 8:
			addProp("Fetion", contactMethod.getData(), outlookItem);
			break;
		case 9:
			addProp("Net Meeting", contactMethod.getData(), outlookItem);
			break;
		case -1:
			addProp("Custom IM", contactMethod.getData(), outlookItem);
			break;
		}
	}

	public static void convertIMsFromOutlook(ContactStruct contact, Property[] extendedProperties) {
		if (extendedProperties == null)
			return;
		for (Property ep : extendedProperties) {
			// contains is used rather than equals so that numbered names such as AIM(2), written
			// by addProp, map back to the same protocol. The first matching branch wins, in this
			// order.
			if (ep.Name.contains("AIM")) {
				parseProp(0, ep.Value, contact);
			} else if (ep.Name.contains("MSN")) {
				parseProp(1, ep.Value, contact);
			} else if (ep.Name.contains("Yahoo")) {
				parseProp(2, ep.Value, contact);
			} else if (ep.Name.contains("Skype")) {
				parseProp(3, ep.Value, contact);
			} else if (ep.Name.contains("QQ")) {
				parseProp(4, ep.Value, contact);
			} else if (ep.Name.contains("GTalk")) {
				parseProp(5, ep.Value, contact);
			} else if (ep.Name.contains("ICQ")) {
				parseProp(6, ep.Value, contact);
			} else if (ep.Name.contains("Jabber")) {
				parseProp(7, ep.Value, contact);
			} else if (ep.Name.contains("Fetion")) {
				parseProp(8, ep.Value, contact);
			} else if (ep.Name.contains("Net Meeting")) {
				parseProp(9, ep.Value, contact);
			} else if (ep.Name.toLowerCase().equals("namephoneticfirst") || ep.Name.toLowerCase().equals("namephoneticmiddle")
					|| ep.Name.toLowerCase().equals("namephoneticlast") || ep.Name.toLowerCase().equals("namesuffix")) {
				// name properties are not IM entries
			} else {
				// Any other property name becomes a custom IM entry with code -1.
				parseProp(-1, ep.Value, contact);
			}
		}
	}

	public static void convertNameExToOutlook(ContactStruct ct, Map<String, String> outlookItem) {
		// Null or empty parts are not written.
		if (ct.namePhoneticFirst != null && !ct.namePhoneticFirst.equals("")) {
			addProp("NamePhoneticFirst", ct.namePhoneticFirst, outlookItem);
		}
		if (ct.namePhoneticMiddle != null && !ct.namePhoneticMiddle.equals("")) {
			addProp("NamePhoneticMiddle", ct.namePhoneticMiddle, outlookItem);
		}
		if (ct.namePhoneticLast != null && !ct.namePhoneticLast.equals("")) {
			addProp("NamePhoneticLast", ct.namePhoneticLast, outlookItem);
		}
		if (ct.nameSuffix != null && !ct.nameSuffix.equals("")) {
			addProp("NameSuffix", ct.nameSuffix, outlookItem);
		}
	}

	public static void convertNameExFromOutlook(ContactStruct contact, Property[] extendedProperties) {
		if (extendedProperties == null)
			return;
		for (Property ep : extendedProperties) {
			// When several properties match the same field, the later one overwrites the earlier
			// one.
			if (ep.Name.contains("NamePhoneticFirst")) {
				contact.namePhoneticFirst = ep.Value;
			} else if (ep.Name.contains("NamePhoneticMiddle")) {
				contact.namePhoneticMiddle = ep.Value;
			} else if (ep.Name.contains("NamePhoneticLast")) {
				contact.namePhoneticLast = ep.Value;
			} else if (ep.Name.contains("NameSuffix")) {
				contact.nameSuffix = ep.Value;
			}
		}
	}

	// stores the value under the first free key: prop, prop(2), prop(3), ...
	private static void addProp(String prop, String value, Map<String, String> protocols) {
		if (!protocols.containsKey(prop)) {
			protocols.put(prop, value);
		} else {
			// Example: with AIM and AIM(2) already present, the loop moves past AIM(2) and stores
			// the value under AIM(3).
			int index = 2;
			String newProp = prop + "(" + index + ")";
			while (protocols.containsKey(newProp)) {
				index++;
				newProp = prop + "(" + index + ")";
			}
			protocols.put(newProp, value);
		}
	}

	private static void parseProp(int protocol, String data, ContactStruct contact) {
		ContactMethod contactMethod = new ContactMethod();
		// kind 3: instant messaging
		contactMethod.setKind(3);
		// The protocol code is stored as aux data through encodePredefinedImProtocol, and the raw
		// property value becomes the address.
		contactMethod.setAuxData(Contacts.ContactMethods.encodePredefinedImProtocol(protocol));
		contactMethod.setData(data);
		contact.addContactmethod(contactMethod);
	}
}
