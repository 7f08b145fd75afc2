/*
 * Compares two byte arrays by taking the MD5 digest of each and checking the digests byte by byte;
 * compareBytes is the only public entry point. A null array, or MD5 being unavailable, makes the
 * result false, so two null inputs do not count as equal.
 */
package oms.ods.syncml.datastore.notes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObjectComparer {
	private byte[] generateMd5(byte[] bf){
        if(bf == null)
            return null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            return md.digest(bf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
	}

	private boolean compareRawBytes(byte[] byte1, byte[] byte2){
        if(byte1 == null || byte2 == null || byte1.length != byte2.length)
            return false;

        for (int i = 0; i < byte1.length; i++) {
            if(byte1[i] != byte2[i])
                return false;
        }
        return true;
	}
	
	public boolean compareBytes(byte[] byte1, byte[] byte2){
        return compareRawBytes(generateMd5(byte1), generateMd5(byte2));
	}
}
