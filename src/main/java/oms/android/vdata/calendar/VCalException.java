/*
 * Checked error for calendar text that cannot be written, such as an unsupported version.
 */
package oms.android.vdata.calendar;

public class VCalException extends Exception {
	private static final long serialVersionUID = 1L;

	public VCalException() {
	}

	public VCalException(String message) {
		super(message);
	}
}
