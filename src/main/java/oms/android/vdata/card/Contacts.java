package oms.android.vdata.card;

public class Contacts {

	/**
	 * The IM protocol of a contact method is kept in its aux data as text: "pre:<code>" for a
	 * predefined protocol (codes -1 to 9, see ImVCard.getProtocol) or "custom:<name>".
	 */
	public static class ContactMethods {
		private static final String PREFIX_PREDEFINED = "pre:";
		private static final String PREFIX_CUSTOM = "custom:";

		public static String encodePredefinedImProtocol(int protocol) {
			return PREFIX_PREDEFINED + protocol;
		}

		/**
		 * Gives an Integer for "pre:<code>", the name for "custom:<name>", null for null, and any
		 * other text as it is.
		 */
		public static Object decodeImProtocol(String encodedString) {
			if (encodedString == null) {
				return null;
			}
			if (encodedString.startsWith(PREFIX_PREDEFINED)) {
				try {
					return Integer.valueOf(encodedString.substring(PREFIX_PREDEFINED.length()).trim());
				} catch (NumberFormatException e) {
					return encodedString;
				}
			}
			if (encodedString.startsWith(PREFIX_CUSTOM)) {
				return encodedString.substring(PREFIX_CUSTOM.length());
			}
			return encodedString;
		}
	}
}
