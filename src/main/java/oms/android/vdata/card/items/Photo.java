/*
 * Turns a vCard PHOTO property into image bytes plus a format name on the contact.
 */
package oms.android.vdata.card.items;

import android.syncml.pim.PropertyNode;
import android.text.TextUtils;

import java.util.Iterator;

import oms.android.vdata.card.ContactStruct;

import org.apache.commons.codec.binary.Base64;

public class Photo {
	@SuppressWarnings("deprecation")
	public static boolean parser(PropertyNode propNode,ContactStruct contact) {
		
		// Returns true for any PHOTO property, even when nothing is stored, and false for every
		// other property name.
		if("PHOTO".equalsIgnoreCase(propNode.propName)) {
			if(!TextUtils.isEmpty(propNode.propValue)) {
				byte[] photoBytes = null;
				String photoType = null;
			    String encodeType = propNode.paramMap.getAsString("ENCODING");
				// Only BASE64 encoding is decoded. With any other encoding photoBytes stays null
				// and the photo is not stored.
				if("BASE64".equalsIgnoreCase(encodeType)) {
					photoBytes = Base64.decodeBase64(propNode.propValue.getBytes());
				}
			    
			    Iterator<String> it = propNode.paramMap_TYPE.iterator();
			    String current = null;
			    // The last TYPE value containing PNG or JPEG decides the format.
			    while(it.hasNext()) {
			    	current = it.next();
			    	current = current.toUpperCase();
			    	if(current.contains("PNG")) {
			    		photoType = "PNG";
			    	} else if(current.contains("JPEG")) {
			    		photoType = "JPEG";
			    	}
			    }
			    if(photoBytes != null && photoType != null) {
			    	contact.setPhotoBytes(photoBytes);
			    	contact.setPhotoType(photoType);
			    }
			}
			return true;
		}
		return false;
	}
}
