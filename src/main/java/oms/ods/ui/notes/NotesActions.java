/*
 * Integer action codes that the notes button panels send to their toolbar listener.
 */
package oms.ods.ui.notes;

public class NotesActions {
	public static final int ACTION_NONE = 0;
	public static final int ACTION_SYNC = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_EDIT = 3;
	public static final int ACTION_CREATE = 4;
}
