/*
 * Stand-in for Android's android.text.TextUtils, which no registry serves: only isEmpty, the one
 * member the project calls.
 */
package android.text;

public final class TextUtils {

	private TextUtils() {
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
