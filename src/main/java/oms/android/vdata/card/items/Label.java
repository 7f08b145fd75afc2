/*
 * Reads and writes the vCard LABEL property as a contact method of kind 7. parser accepts only a
 * property named LABEL and stores its value with type 3, unless a HOME (1) or WORK (2) TYPE
 * parameter overrides it, and it marks the method preferred on PREF. compose writes the type back
 * as HOME, WORK or INTL and folds the encoded value into a CRLF-terminated line.
 */
package oms.android.vdata.card.items;

import android.syncml.pim.PropertyNode;
import android.text.TextUtils;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;

public class Label {
	
	public static boolean parser(PropertyNode property, ContactStruct contactStruct) {
		if ("LABEL".equalsIgnoreCase(property.propName)) {
			if(!TextUtils.isEmpty(property.propValue)){
				ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
				contactMethod.setData(property.propValue);
				// kind 7: address label; type 3: other
				contactMethod.setKind(7);
				contactMethod.setType(3);

				// Parameters apply in order, so if both HOME and WORK are present the later one
				// sets the type; PREF leaves the type unchanged.
				for (String type : property.paramMap_TYPE) {
					if (type.equalsIgnoreCase("HOME")) {
						contactMethod.setType(1);
					} else if (type.equalsIgnoreCase("WORK")) {
						contactMethod.setType(2);
					} else if (type.equalsIgnoreCase("PREF")) {
						contactMethod.setPref(true);
					}
				}
				contactStruct.addContactmethod(contactMethod);
			}
			return true;
		}
		return false;
	}

	public static String compose(ContactStruct.ContactMethod label, String charset) {
		StringBuilder sub = new StringBuilder();
		sub.append("LABEL");
		switch (label.getType()) {
		case 1:
			sub.append(";HOME");
			break;
		case 2:
			sub.append(";WORK");
			break;
		default:
			sub.append(";INTL");
			break;
		}

		String strSubFolded = VCardComposer.foldingString(VComposer.qpUtf8Encode(label.getData(), charset), 1);
		sub.append(strSubFolded);
		sub.append("\r\n");
		return sub.toString();
	}
}
