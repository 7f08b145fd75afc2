package oms.android.vdata.card;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class VCardUtil {

	/**
	 * Splits on unescaped ';', keeping empty parts, and unescapes \; \: \, and \\ in each part.
	 * "Office\;2;123" gives "Office;2" and "123".
	 */
	public static ArrayList<String> spliteString(final String data) {
		// An escaped backslash is protected with a NUL placeholder, so the ';' after it splits.
		String repeat = data.replaceAll("\\\\\\\\", "\0");
		String[] splitArray = Pattern.compile("(?<!\\\\);").split(repeat, -1);
		ArrayList<String> outList = new ArrayList<String>();
		for (String str : splitArray) {
			String backStr = str.replaceAll("\0", "\\\\\\\\");
			outList.add(unescapeText(backStr));
		}
		return outList;
	}

	private static String unescapeText(final String text) {
		return text.replaceAll("\\\\;", ";").replaceAll("\\\\:", ":").replaceAll("\\\\,", ",")
				.replaceAll("\\\\\\\\", "\\\\");
	}
}
