/*
 * Each synced item exposes a string id and a long sync key; OutlookCalendarItem supplies its entry
 * id and its modification time.
 */
package oms.mapi;

public interface BaseOutlookItemData {
    long getSyncKey();
    String getId();
}
