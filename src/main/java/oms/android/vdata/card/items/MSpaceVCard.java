/*
 * Handles the X-MSPACE property. parser stores a non-empty value as a contact method of kind 6 and
 * type 1, and it returns true for any X-MSPACE property even when the value is empty. compose
 * writes X-MSPACE followed by the encoded data with no trailing CRLF, or "" when the data is
 * empty.
 */
package oms.android.vdata.card.items;

import android.syncml.pim.PropertyNode;
import android.text.TextUtils;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;

public class MSpaceVCard {

	public static boolean parser(PropertyNode property, ContactStruct contactStruct) {
		if ("X-MSPACE".equalsIgnoreCase(property.propName)) {
			if(!TextUtils.isEmpty(property.propValue)){
				ContactStruct.ContactMethod meth = new ContactStruct.ContactMethod();
				meth.setData(property.propValue);
				// kind 6: mspace; type 1: home
				meth.setKind(6);
				meth.setType(1);
				contactStruct.addContactmethod(meth);
			}
			return true;
		} else {
			return false;
		}
	}

	public static String compose(ContactStruct.ContactMethod meth, String charset) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(meth.getData())) {
			sb.append("X-MSPACE");
			sb.append(VComposer.qpUtf8Encode(meth.getData(), charset));
		}
		return sb.toString();
	}
}
