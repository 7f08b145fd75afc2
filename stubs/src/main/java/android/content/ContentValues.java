/*
 * Stand-in for Android's android.content.ContentValues, which no registry serves: a plain map of
 * String values with the two members the project and the vData builder use.
 */
package android.content;

import java.util.HashMap;

public class ContentValues {
	private final HashMap<String, String> mValues = new HashMap<String, String>();

	public void put(String key, String value) {
		mValues.put(key, value);
	}

	public String getAsString(String key) {
		return mValues.get(key);
	}
}
