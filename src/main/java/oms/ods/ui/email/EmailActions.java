/*
 * Integer codes for email actions, running from ACTION_NONE at 0 to ACTION_DELETE_ACCOUNT at 5.
 */
package oms.ods.ui.email;

public class EmailActions {
	public final static int ACTION_NONE = 0;
	public final static int ACTION_SYNC_ACCOUNT = 1;
	public final static int ACTION_SYNC_FOLDER = 2;
	public final static int ACTION_SYNC_MAIL = 3;
	public final static int ACTION_DELETE = 4;
	public final static int ACTION_DELETE_ACCOUNT = 5;
}
