/*
 * Integer codes for synchronization data sources; ContentDisplayFactory switches on them, and 0
 * means no source.
 */
package oms.ods.ui;

public class Constant {
    public static final int SYNC_SORUCE_NONE = 0;
    public static final int SYNC_SORUCE_CONTACTS = 1;
    public static final int SYNC_SORUCE_CALENDAR = 2;
    public static final int SYNC_SORUCE_TASKS = 3;
    public static final int SYNC_SORUCE_EMAIL = 4;
    public static final int SYNC_SORUCE_MESSAGES = 5;
    public static final int SYNC_SORUCE_NOTES = 6;
    public static final int SYNC_SOURCE_BOOKMARK = 7;
}
