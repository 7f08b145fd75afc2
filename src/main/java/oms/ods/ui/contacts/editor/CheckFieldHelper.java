package oms.ods.ui.contacts.editor;

import oms.ods.ui.messages.SmsUtil;

/**
 * Field checks of the editor lines. Callers pass trimmed, non-empty text.
 */
public class CheckFieldHelper {

	public static boolean isPhoneNumber(String content) {
		return SmsUtil.isPhoneNumber(content);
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
