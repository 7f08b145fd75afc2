/*
 * Maps event availability between Android CalendarContract values and the server's busy-status
 * strings, reducing each direction to only two results.
 */
package oms.ods.syncml.datastore.calendar;

import android.provider.CalendarContract;

class BusyStatusType {
    /**
     * 0 = free;1 = tentative;2 = busy;3 = out of office
     * 
     * @param phoneType
     */
    static String toServer(Integer phoneType) {
        // Null and every value other than AVAILABILITY_FREE go out as "2", so "1" and "3" are
        // never sent.
        if (phoneType == null) {
            return "2";
        }

        switch (phoneType.intValue()) {
            case CalendarContract.Events.AVAILABILITY_FREE:
                return "0";
            default:
                return "2";
        }
    }

    static Integer toPhone(String serverType) {
        // Only "0" becomes free; null, "1", "2", "3" and any other string become busy.
        if ("0".equals(serverType)) {
            return CalendarContract.Events.AVAILABILITY_FREE;
        }

        return CalendarContract.Events.AVAILABILITY_BUSY;
    }
}
