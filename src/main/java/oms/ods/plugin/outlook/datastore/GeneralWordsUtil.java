package oms.ods.plugin.outlook.datastore;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class GeneralWordsUtil {

	private final static String ENCODE_UTF_8 = "UTF-8";

	/**
	 * Cuts a string by whole chars so that its encoded length stays within the limit.
	 */
	public static String subByChar(String sourceString, String encode, int length) {
		String subString = "";
		int strLength = 0;
		if (encode == null) {
			encode = ENCODE_UTF_8;
		}
		// sourceString must not be null. Chars are encoded one at a time, so a surrogate pair is
		// counted in halves. Byte counts come from getBytes() in the requested charset. With UTF-8
		// and a limit of 5, "aé中" gives "aé" (1+2, and 中 would reach 6).
		char[] stringChars = sourceString.toCharArray();
		for (int i = 0; i < stringChars.length; i++) {
			String strTemp = String.valueOf(stringChars[i]);
			String strEnocde = encode(strTemp, encode);
			if (strEnocde != null) {
				byte[] bytes = strEnocde.getBytes(Charset.forName(encode));
				strLength += bytes.length;
				// Stops at the first char that overflows, even if later chars are shorter.
				if (strLength <= length) {
					subString += stringChars[i];
				} else {
					break;
				}
			}

		}
		return subString;

	}

	/**
	 * Round-trips through the charset. Unmappable chars come back as the charset's replacement.
	 */
	private static String encode(String str, String encode) {
		Charset cs = Charset.forName(encode);
		ByteBuffer bb = cs.encode(str);

		byte newBuffer[] = new byte[bb.remaining()];
		bb.get(newBuffer);
		try {
			return new String(newBuffer, encode);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * A null source gives 0. The length is measured in the requested charset after the round trip.
	 */
	public static int getEncodingLength(String sourceString, String encode) {
		if (sourceString == null) {
			return 0;
		}
		if (encode == null) {
			encode = ENCODE_UTF_8;
		}
		return encode(sourceString, encode).getBytes(Charset.forName(encode)).length;
	}

}
