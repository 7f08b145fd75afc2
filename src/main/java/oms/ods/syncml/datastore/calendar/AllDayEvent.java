/*
 * Converts all-day event times between the server's UTC text form (literal T, trailing Z) and
 * device epoch milliseconds by shifting them by the device time zone's raw offset. getDeviceTime
 * parses the text as GMT and moves it forward; getServerTime moves a device time back by the same
 * amount and formats it as GMT. Each call builds its own formatter, so the methods share no state.
 */
package oms.ods.syncml.datastore.calendar;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 全天事件需要根据设备时区的偏移量来处理
 *
 */
public class AllDayEvent {
    
    /**
     * 跟据服务器事件换算设备全天事件的时间
     * 
     * @param deviceTimezone
     *            设备时区ID
     * @param dateTimeFormat
     *            服务器时间
     * @return 设备时间，服务器时间为空或无法解析时返回null
     */
    public Long getDeviceTime(String deviceTimezone, String dateTimeFormat) {
        // Null or empty input returns null before any time zone lookup or parsing.
        if (TextUtils.isEmpty(dateTimeFormat)) {
            return null;
        }
        TimeZone gmpTimeZone = TimeZone.getTimeZone("GMT+00:00");
        TimeZone DeviceTz = TimeZone.getTimeZone(deviceTimezone);
        Log.d("DeviceTz", Integer.toString(DeviceTz.getRawOffset()));

        final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        // Setting GMT makes the text be read as UTC rather than in the device's default zone.
        sDateFormat.setTimeZone(gmpTimeZone);
        Date date = null;

        try {
            date = sDateFormat.parse(dateTimeFormat);

            // Both branches add the magnitude of the raw offset. For -18000000 ms the result is
            // parsed time + 18000000, and for +28800000 it is parsed time + 28800000. The raw
            // offset leaves out daylight saving.
            if (DeviceTz.getRawOffset() < 0) {
                return date.getTime() - DeviceTz.getRawOffset();
            } else {
                return date.getTime() + DeviceTz.getRawOffset();
            }
        } catch (Exception e) {
            // A parse failure is only printed, and control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 根据设备时间转换服务器时间
     * @param DeviceTz 设备时区
     * @param time 设备时间
     * @return 服务器时间
     */
    public String getServerTime(TimeZone DeviceTz,long time){
        TimeZone gmpTimeZone = TimeZone.getTimeZone("GMT+00:00");
        // Both branches subtract the magnitude of the raw offset, undoing getDeviceTime. With
        // +28800000, a device time of T is formatted as T - 28800000. A zero offset leaves the
        // time unchanged.
        if (DeviceTz.getRawOffset() > 0) {
            time = time - DeviceTz.getRawOffset();
            Log.e("DeviceTz.getRawOffset()", String.valueOf(DeviceTz.getRawOffset()));
        } else {
            time = time + DeviceTz.getRawOffset();
            Log.e("DeviceTz.getRawOffset()", String.valueOf(DeviceTz.getRawOffset()));
        }
        final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        sDateFormat.setTimeZone(gmpTimeZone);
        
        return sDateFormat.format(time);
    }
    
    

}
