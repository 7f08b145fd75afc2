/*
 * Converts line endings between CR LF and LF; null or empty input comes back unchanged.
 */
package oms.ods.syncml.datastore;

import android.text.TextUtils;

public class NormalizeString {

	public static String toLinux(String input) {
		if (TextUtils.isEmpty(input)) {
			return input;
		}

		return input.replaceAll("\r\n", "\n");
	}

	public static String toWindows(String input) {
		if (TextUtils.isEmpty(input)) {
			return input;
		}

		// Every LF is replaced, so input that already has CR LF becomes CR CR LF.
		return input.replaceAll("\n", "\r\n");
	}
}
