/*
 * Checked error, carrying only a message, for unreadable date or duration text.
 */
package oms.android.vdata.calendar;

public class DateException extends Exception {
	private static final long serialVersionUID = 1L;

	public DateException(String message) {
		super(message);
	}
}
