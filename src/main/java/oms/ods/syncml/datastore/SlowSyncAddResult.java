/*
 * Holds a slow-sync add outcome: the resulting item id and one ACTION code below.
 */
package oms.ods.syncml.datastore;

public class SlowSyncAddResult {

	/** item action **/
	public static final int ACTION_ADD = 0;
	public static final int ACTION_MODIFY = 1;
	public static final int ACTION_NO_CHANGE = 2;
	public static final int ACTION_FAILED = 3;
	public static final int ACTION_REQUIRE_UPDATE_CLIENT = 4;

	public String id;
	public int action;
}
