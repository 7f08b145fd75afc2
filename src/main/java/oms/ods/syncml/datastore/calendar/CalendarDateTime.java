/*
 * Static helpers that convert between epoch milliseconds and the UTC text form with a literal T
 * and trailing Z, and that resolve a time zone ID with a GMT+00:00 fallback.
 */
package oms.ods.syncml.datastore.calendar;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CalendarDateTime {
    /**
     * Null, empty or unparsable text gives null. Each call makes its own formatter, because
     * SimpleDateFormat is not thread-safe.
     */
    public static Long parseDateTime(String dateTimeFormat) {
        if (TextUtils.isEmpty(dateTimeFormat)) {
            return null;
        }

        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            return sDateFormat.parse(dateTimeFormat).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A null input gives null instead of a string.
     */
    public static String formatDateTime(Long dateTime) {
        if (dateTime != null) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            return sDateFormat.format(dateTime);
        }

        return null;
    }
    
    /**
     * Phone2Server
     * @param timeZoneStr 时区ID，为空时使用GMT+00:00
     */
    public static TimeZone encodeDeviceTz(String timeZoneStr){
        // An empty ID falls back to GMT+00:00. A non-empty ID that TimeZone does not recognise
        // also resolves to GMT.
        if(TextUtils.isEmpty(timeZoneStr)){
            timeZoneStr="GMT+00:00";
        }
        TimeZone deviceTz = TimeZone.getTimeZone(timeZoneStr);
        return deviceTz;
    }
}
