package oms.ods.syncml.datastore.calendar;

/**
 * Boolean values as "1"/"0" strings in the calendar XML.
 */
public class Convert {

	public static boolean stringToBoolean(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	public static String BooleanTostring(Boolean b) {
		return Boolean.TRUE.equals(b) ? "1" : "0";
	}
}
