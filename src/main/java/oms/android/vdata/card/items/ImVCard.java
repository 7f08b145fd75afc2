/*
 * Maps instant-messaging vCard properties to contact methods of kind 3 and back. getProtocolType
 * turns a property name such as X-QQ into a protocol number: -1 for the custom property, 0 to 9
 * for the listed services and -2 when the name is not an IM property. getProtocol is its inverse.
 * parser stores the value with the protocol encoded into aux data by Contacts.ContactMethods, and
 * compose decodes that aux data to choose the property name to write.
 */
package oms.android.vdata.card.items;

import android.text.TextUtils;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;

public class ImVCard {

	private static final String TAG = "ImVCard";
	private static final String PROPERTY_X_AIM = "X-AIM";
	private static final String PROPERTY_X_MSN = "X-MSN";
	private static final String PROPERTY_X_YAHOO = "X-YAHOO";
	private static final String PROPERTY_X_SKYPE_USERNAME = "X-SKYPE-USERNAME";
	private static final String PROPERTY_X_QQ = "X-QQ";
	private static final String PROPERTY_X_GTALK = "X-GTALK";
	private static final String PROPERTY_X_ICQ = "X-ICQ";
	private static final String PROPERTY_X_JABBER = "X-JABBER";
	private static final String PROPERTY_X_FETION = "X-FETION";
	private static final String PROTOCOL_X_CUSTOM = "X-BORQS-CUSTOM-IM";
	private static final String PROTOCOL_X_NETMEETING = "X-NETMEETING";

	/**
	 * Returns true whenever the name is an IM property, even if an empty value means nothing is
	 * added; it returns false only for protocol -2.
	 */
	public static boolean parser(String name, String value, ContactStruct contactStruct) {
		int protocol = getProtocolType(name);
		// -2: not an IM property
		if (protocol == -2) {
			return false;
		}
		if (!TextUtils.isEmpty(value)) {
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			// One part is the address alone; with two or more parts, the first is the label and
			// the second the address, and later parts are ignored. "work;alice" gives label "work"
			// and data "alice", while "alice;" counts as one part because split drops trailing
			// empty strings.
			String[] strings = value.split(";");
			String cDataString;
			String label = null;
			if (strings.length == 1) {
				cDataString = strings[0];
			} else {
				cDataString = strings[1];
				label = strings[0];
			}
			contactMethod.setData(cDataString);
			if (label != null) {
				contactMethod.setLabel(label);
			}
			// kind 3: instant messaging
			contactMethod.setKind(3);
			contactMethod.setAuxData(Contacts.ContactMethods.encodePredefinedImProtocol(protocol));
			contactStruct.addContactmethod(contactMethod);
		}
		return true;
	}

	public static String compose(oms.android.vdata.card.ContactStruct.ContactMethod meth, String charset) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(meth.getData())) {
			String strProtocol = null;
			// If the aux data does not decode to a Number, or decodes to a number outside -1 to 9,
			// strProtocol stays null and "" is returned.
			Object obj = Contacts.ContactMethods.decodeImProtocol(meth.getAuxData());
			if (obj != null && obj instanceof Number) {
				strProtocol = getProtocol(((Number) obj).intValue());
			}

			if (!TextUtils.isEmpty(strProtocol)) {
				sb.append(strProtocol);
				// The line is returned without a trailing CRLF, unlike the ADR and LABEL
				// composers.
				sb.append(VComposer.qpUtf8Encode(meth.getData(), charset));
			}

		}
		return sb.toString();
	}

	public static String getProtocol(int protocol) {
		switch (protocol) {
		case -1:
			return PROTOCOL_X_CUSTOM;
		case 0:
			return PROPERTY_X_AIM;
		case 1:
			return PROPERTY_X_MSN;
		case 2:
			return PROPERTY_X_YAHOO;
		case 3:
			return PROPERTY_X_SKYPE_USERNAME;
		case 4:
			return PROPERTY_X_QQ;
		case 5:
			return PROPERTY_X_GTALK;
		case 6:
			return PROPERTY_X_ICQ;
		case 7:
			return PROPERTY_X_JABBER;
		case 8:
			return PROPERTY_X_FETION;
		case 9:
			return PROTOCOL_X_NETMEETING;

		default:
			break;
		}
		return null;
	}

	/**
	 * Most names match case-insensitively, but X-NETMEETING and the custom property must match
	 * exactly in upper case.
	 */
	public static int getProtocolType(String strName) {
		int i = -2;
		if (PROPERTY_X_AIM.equalsIgnoreCase(strName)) {
			i = 0;
		} else if (PROPERTY_X_MSN.equalsIgnoreCase(strName)) {
			i = 1;
		} else if (PROPERTY_X_YAHOO.equalsIgnoreCase(strName)) {
			i = 2;
		} else if (PROPERTY_X_SKYPE_USERNAME.equalsIgnoreCase(strName)) {
			i = 3;
		} else if (PROPERTY_X_QQ.equalsIgnoreCase(strName)) {
			i = 4;
		} else if (PROPERTY_X_GTALK.equalsIgnoreCase(strName)) {
			i = 5;
		} else if (PROPERTY_X_ICQ.equalsIgnoreCase(strName)) {
			i = 6;
		} else if (PROPERTY_X_JABBER.equalsIgnoreCase(strName)) {
			i = 7;
		} else if (PROPERTY_X_FETION.equalsIgnoreCase(strName)) {
			i = 8;
		} else if (PROTOCOL_X_NETMEETING.equals(strName)) {
			i = 9;
		} else if (PROTOCOL_X_CUSTOM.equals(strName)) {
			i = -1;
		}
		return i;
	}
}
