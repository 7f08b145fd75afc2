/*
 * Subtype of VBookmarkException for version problems, with an optional message.
 */
package oms.android.vdata.bookmark;

public class VBookmarkVersionException extends VBookmarkException {
	public VBookmarkVersionException() {
		super();
	}

	public VBookmarkVersionException(String msg) {
		super(msg);
	}
}
