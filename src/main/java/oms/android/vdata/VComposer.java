/*
 * Builds a quoted-printable property suffix: the encoding and charset parameters, a colon, then
 * each value encoded in the given charset and joined by semicolons.
 */
package oms.android.vdata;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public class VComposer {
	public static String qpUtf8Encode(String data, String charset) {
		return qpUtf8Encode( new String[]{data}, charset);
	}

	public static String qpUtf8Encode(String[] values, String charset) {
		StringBuilder sb = new StringBuilder();
		boolean isEmpty = true;
		
		sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=" + charset + ":");
		
		for (String data : values) {
			// Semicolons go only between values, so {"a","b"} ends in ":a;b".
			if (!isEmpty) {
				sb.append(";");
			}
			else {
				isEmpty = false;
			}
			sb.append(encode(data, charset));
		}
		return sb.toString();
	}
	
	private static String encode(String data, String charset) {
		// A null value becomes an empty field but keeps its semicolon slot; an encoding failure is
		// also written as an empty field.
		if (data == null) {
			return "";
		}
		
		QuotedPrintableCodec enc = new QuotedPrintableCodec(charset);
		String result;
		
		try {
			result = enc.encode(data);
		}
		catch (EncoderException ex) {
			result = "";
		}
		
		return result;
	}
}
