/*
 * Integer codes for the four synced item kinds, used as SYNC_SOURCE_TYPE and datastore ids; TOTAL
 * counts them.
 */
package oms.ods.plugin.outlook;

public class OutlookDefine {
  public static final int SYNC_ITEMS_INT_CONTACTS = 0;
  public static final int SYNC_ITEMS_INT_CALENDAR = 1;
  public static final int SYNC_ITEMS_INT_TASK     = 2;
  public static final int SYNC_ITEMS_INT_NOTE     = 3;

  public static final int SYNC_ITEMS_INT_TOTAL    = 4;
}
