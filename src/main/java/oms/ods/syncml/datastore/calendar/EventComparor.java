/*
 * During slow sync, decides whether two events carry the same content. It checks the fields in a
 * fixed order and returns false at the first difference after logging it. Text fields go through
 * equalsWithLimit with a limit for each field. Times are compared to the minute, with null treated
 * as 0, and recurrence rules are compared with their date-time stamps removed, while UNTIL values
 * may differ by less than two minutes. A null Boolean counts as false and a null Integer as 0.
 */
package oms.ods.syncml.datastore.calendar;

import android.text.format.DateUtils;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.android.vdata.calendar.Recurrence;
import oms.ods.OdsLog;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.datastore.IContentComparor;
import oms.ods.ui.calendar.CalendarUtils;

public class EventComparor implements IContentComparor<EventStruct> {

    private static final String tag = "EventComparor";

    @Override
    public boolean contentSame(EventStruct etpo, EventStruct ets) {
        // Both arguments must be non-null, since getTitle is called on each without a check.
        OdsLog.d(tag, "SLOW SYNC comparing: " + etpo.getTitle() + ", " + ets.getTitle());
       
        // Title, location and description pass their own limits to equalsWithLimit: 256, 128 and
        // 10000.
        if (!TextUtils.equalsWithLimit(etpo.getTitle(), ets.getTitle(), 256)) {
            OdsLog.d(tag, "TITLE: " + etpo.getTitle() + "<>" + ets.getTitle());
            return false;
        }

        // dtstart and dtend, we must compare, for the modify intent
        if (!compareTimeWithoutSec(putLongValue(etpo.getDtStart()), putLongValue(ets.getDtStart()))) {
            OdsLog.d(tag, "DT START: " + etpo.getDtStart() + "<>" + ets.getDtStart());
            return false;
        }
        
        // Start and end drop seconds and milliseconds, so 12:00:00 and 12:00:59.999 match, but
        // 12:00:59 and 12:01:00 do not. A null time is treated as 0.
        if (!compareTimeWithoutSec(putLongValue(etpo.getDtEnd()), putLongValue(ets.getDtEnd()))) {
            OdsLog.d(tag, "DT END: " + etpo.getDtEnd() + "<>" + ets.getDtEnd());
            return false;
        }

        // A null all-day or alarm flag counts the same as false.
        if (convertBooleanToInt(etpo.getAllDay()) != convertBooleanToInt(ets.getAllDay())) {
            OdsLog.d(tag, "ALL DAY: " + etpo.getAllDay() + "<>" + ets.getAllDay());
            return false;
        }

        if (convertBooleanToInt(etpo.getHasAlarm()) != convertBooleanToInt(ets.getHasAlarm())) {
            OdsLog.d(tag, "HAS ALARM: " + etpo.getHasAlarm() + "<>" + ets.getHasAlarm());
            return false;
        }

        // 处理rrule, 要么都为空或者都不为空，如果都不为空，则，需要对UNTIL进行比较，
        // 如果差距达到两分钟，认为不同，否则，认为相同。比较主要是处理，由于同步中传
        // 输，可能会导致有一点时间上的误差.
        if (!compareRruleWithoutSec(etpo, ets)) {
            OdsLog.d(tag, "RRULE: " + EventRecurrencOperator.getRecureRuleValue(etpo) + "<>"
                    + EventRecurrencOperator.getRecureRuleValue(ets));
            return false;
        }

        if (!TextUtils.equalsWithLimit(etpo.getLocation(), ets.getLocation(), 128)) {
            OdsLog.d(tag, "LOCATION: " + etpo.getLocation() + "<>" + ets.getLocation());
            return false;
        }

        // The descriptions are trimmed before comparing, so whitespace only at the ends is
        // ignored, and a null description stays null.
        if (!TextUtils.equalsWithLimit(etpo.getDescription() != null ? etpo.getDescription().trim() : null,
                ets.getDescription() != null ? ets.getDescription().trim() : null, 10000)) {
            OdsLog.d(tag, "DESCRIPTION: " + etpo.getDescription() + "<>" + ets.getDescription());
            return false;
        }
        // Duration gets no length limit and no trimming.
        if (!TextUtils.equals(etpo.getDuration(), ets.getDuration())) {
            OdsLog.d(tag, "Duration: " + etpo.getDuration() + "<>" + ets.getDuration());
            return false;
        }
        
        // A null status is treated as 0, so it equals a status of 0.
        if(putIntegerValue(etpo.getStatus()) != putIntegerValue(ets.getStatus())){
            OdsLog.d(tag, "STATUS: " + etpo.getStatus() + "<>" + ets.getStatus());
            return false;
        }


        if (etpo.getOriginalEventId() != ets.getOriginalEventId()) {
            OdsLog.d(tag, "ORIGINAL EVENT ID: " + etpo.getOriginalEventId() + "<>" + ets.getOriginalEventId());
            return false;
        }

        OdsLog.d(tag, "The same.");
        return true;
    }

    /**
     * Null gives 0, the same as false, so null and FALSE never count as different.
     */
    private int convertBooleanToInt(Boolean b) {
        if (null != b) {
            if (b.booleanValue()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private long putLongValue(Long val){
        if (val == null) {
            return 0l;
        }
        return  val.longValue();
    }
    
    private int putIntegerValue(Integer val){
        if (val == null) {
            return  0;
        }
        return val.intValue();
    }
    
    /**
     * Rounds each value down to a whole minute with modulo: 90500 ms becomes 60000 ms.
     */
    private boolean compareTimeWithoutSec(long pdtStart, long sdtStart) {
        return (pdtStart - pdtStart % DateUtils.MINUTE_IN_MILLIS) == (sdtStart - sdtStart
                % DateUtils.MINUTE_IN_MILLIS);
    }
    
    /**
     * Both null gives true, and only one null gives false. Otherwise the arrays must be the same
     * length and are compared pair by pair by index, so the rule order matters.
     */
    private boolean compareRruleWithoutSec(EventStruct etpo, EventStruct ets) {
        EventRecurrence[] erp = etpo.getRrules();
        EventRecurrence[] ersList = ets.getRrules();

        if (erp != null && ersList != null) {
            if (erp.length != ersList.length) {
                return false;
            }

            for (int i = 0; i < erp.length; i++) {
                // Removes every run of 8 digits, T, 6 digits and an optional Z, so the rule text
                // is compared without its date-time stamps.
                String pattern="\\d{8}T\\d{6}Z?";
                String erpCompareString = Recurrence.createRecurrenceValue(erp[i]);
                String erCompareString = Recurrence.createRecurrenceValue(ersList[i]);
                if (!erpCompareString.replaceAll(pattern, "").trim().equals(
                        erCompareString.replaceAll(pattern, "").trim())) {
                    return false;
                }

                // Each UNTIL is parsed with its own event's time zone and all-day flag, and a null
                // flag counts as false.
                if (erp[i].until != null && ersList[i].until != null) {
                    long p = CalendarUtils.parseUntilDateString(erp[i].until,
                            etpo.getTimezone(), etpo.getAllDay()!=null?etpo.getAllDay().booleanValue():false);
                    long s = CalendarUtils.parseUntilDateString(ersList[i].until,
                            ets.getTimezone(), ets.getAllDay()!=null?ets.getAllDay().booleanValue():false);
                    
                    // The difference must be strictly under two minutes either way: 119999 ms
                    // passes and 120000 ms fails.
                    if (p - s >= 2 * DateUtils.MINUTE_IN_MILLIS
                            || p - s <= -2 * DateUtils.MINUTE_IN_MILLIS) {
                        return false;
                    }
                }
            }
        } else if (erp != null || ersList != null) {
            return false;
        }
        return true;
    }
}
