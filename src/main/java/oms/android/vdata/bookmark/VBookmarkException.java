/*
 * Checked exception for vBookmark failures, with an optional message.
 */
package oms.android.vdata.bookmark;

public class VBookmarkException extends Exception {
	
	public VBookmarkException() {
	}

	public VBookmarkException(String msg) {
		super(msg);
	}
}
