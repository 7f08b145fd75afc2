package oms.ods.syncml.datastore.calendar;

/**
 * Base64 for the time zone blobs, handed on to commons-codec (unchunked; decode skips CR/LF).
 */
public class Base64 {

	public static byte[] decode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(data);
	}

	public static byte[] encode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64(data);
	}
}
