package oms.ods.ui.contacts.editor;

/**
 * Field checks of the editor lines. Callers pass trimmed, non-empty text.
 */
public class CheckFieldHelper {

	/**
	 * The rule of SmsUtil.isPhoneNumber: digits and " ()-.", a '+' only first, at least one digit.
	 */
	public static boolean isPhoneNumber(String content) {
		return content.matches("\\+?[ ()\\-.\\p{Nd}]*\\p{Nd}[ ()\\-.\\p{Nd}]*");
	}

	/**
	 * An address as "x@y.z" without spaces.
	 */
	public static boolean isEmail(String content) {
		return content.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/**
	 * Printable ASCII only.
	 */
	public static boolean isAsc(String content) {
		return content.matches("[\\x20-\\x7E]+");
	}

	/**
	 * ASCII digits only.
	 */
	public static boolean isNumber(String content) {
		return content.matches("[0-9]+");
	}
}
