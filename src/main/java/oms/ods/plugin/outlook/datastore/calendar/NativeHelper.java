/*
 * Static helpers for the calendar data store. They convert times between local and UTC millis,
 * snap times to midnight or to the start of a week, pack numbers into little-endian byte arrays,
 * turn strings into UTF-16 little-endian bytes and copy events. The only shared field is the log
 * tag. Several time helpers read the JVM default time zone on each call, so their results follow
 * the device zone. getLastInstanceDate parses a recurrence UNTIL string through CalendarUtils and
 * then truncates it to midnight.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.ui.calendar.CalendarUtils;

public class NativeHelper {
	private static final String tag = "NativeHelper";

    /**
     * Steps back to the start of the week in UTC. difday is how far the UTC weekday lies past the
     * calendar's first day of week, wrapped into 0..6. That many days are subtracted, and the
     * integer division then rounds down to UTC midnight. Example: the first day is Sunday (1) and
     * the time falls on Wednesday (4), so difday is 3 and three days are removed. The first day of
     * week comes from the default locale.
     */
    public static long calcFirstDayOfWeekUtc(long timeInMilliSec)
    {
    	Date utcTimeInDate = new Date(timeInMilliSec);
    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	calendar.setTime(utcTimeInDate);
    	int currentDayOfWeekUtc = calendar.get(Calendar.DAY_OF_WEEK);
    	int beginDayOfWeekUtc = calendar.getFirstDayOfWeek();
    	int difday = currentDayOfWeekUtc - beginDayOfWeekUtc;
    	if (difday < 0) {
    		difday += 7;
    	}
    	long totalDiffInMilliSec = 86400000 * (long)difday;
    	long result = (timeInMilliSec - totalDiffInMilliSec)/ 86400000 * 86400000;
    	return result;
    }
    
	/**
	 * Writes the low four bytes of a non-negative n, least significant first, so 0x01020304 gives
	 * {04, 03, 02, 01}. Higher bytes are dropped, and once tmp reaches zero the remaining bytes
	 * stay zero.
	 */
	public static byte[] LongToFourBytes(long n)
	{
		byte[] b = new byte[4];
		long tmp = n;

		for(int i=0;i<4;i++)
		{
			b[i]=(byte)(tmp%256);
			if (tmp != 0)
			{
				tmp /= 256;
			}
		}
		return b;
	}

	/**
	 * Reads bytes least significant first, each taken unsigned and weighted by 256 to the power of
	 * its index. {04, 03, 02, 01} gives 0x01020304, which reverses LongToFourBytes and
	 * LongToTwoBytes. An empty array gives 0.
	 */
	public static long FourBytesToLong(byte[] bs)
	{
		long tmp=0;
		long k = 1;
		for (int i=0;i<bs.length ; i++)
		{
			tmp+=(bs[i]&0xff)*k;
			k*=256;
		}
		return tmp;
	}


	/**
	 * Uses the same packing as LongToFourBytes but keeps only 16 bits, so 300 (0x012C) gives {44,
	 * 1}.
	 */
	public static byte[] LongToTwoBytes(long n)
	{
		byte[] b = new byte[2];
		long tmp = n;
		for(int i=0;i<2;i++)
		{
			b[i]=(byte)(tmp%256);
			if (tmp != 0)
			{
				tmp /= 256;
			}
		}
		return b;
	}
	
	
	/**
	 * Counts month boundaries in the default zone and ignores the day of month. The 31st of one
	 * month to the 1st of the next gives 1. A negative result means until is earlier than since.
	 */
	public static int MonthsBetween(long since, long until) {
		Date dt1 = new Date(since);
		Date dt2 = new Date(until);
		return (dt2.getYear() - dt1.getYear()) * 12 + dt2.getMonth() - dt1.getMonth();
	}

	/**
	 * Moves the time a new WindowsFileTime starts with by whole years plus a remainder of months.
	 * Date normalises an overflowing month, so adding 5 months to October lands in March of the
	 * next year.
	 */
	public static WindowsFileTime TimeAfterMonths(int months) {
		WindowsFileTime dt1 = new WindowsFileTime();
		Date date = new Date(dt1.toUnixTime());
		int year = months / 12;
		int month = months % 12;
		date.setYear(date.getYear() + year);
		date.setMonth(date.getMonth() + month);
		return new WindowsFileTime(date.getTime());
	}

	/**
	 * Encodes with the platform default charset; a null value throws NullPointerException.
	 */
	public static byte[] StringToAscii(String value) {
	   return value.getBytes();
	}
	
	/**
	 * Returns null for null input or an unsupported charset. Example: "A" encodes as FE FF 00 41,
	 * the mark is skipped and the pair is swapped, giving 41 00.
	 */
	public static byte[] StringToUnicode(String value) {
		byte[] readByte = null;

		if (value != null) {
			try {
				byte[] bytes = value.getBytes("Unicode");

				int bytes_index = 0;

				// The index advances while the mark is checked, so it is 2 when the mark matched
				// and is reset to 0 otherwise.
				if (bytes.length >= 2
						&& bytes[bytes_index++] == (byte) 0xFE
						&& bytes[bytes_index++] == (byte) 0xFF) {
					// 如果最前面的字节标识为FE,FF就去掉前两个字节
					readByte = new byte[bytes.length - 2];
				} else {
					bytes_index = 0;
					readByte = new byte[bytes.length];
				}

				int readByte_index = 0;

				// Stopping at length minus 1 means a lone trailing byte is never read past the
				// array end.
				while (bytes_index < bytes.length - 1) {
					readByte[readByte_index++] = bytes[bytes_index + 1];
					readByte[readByte_index++] = bytes[bytes_index];
					bytes_index += 2;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		
		return readByte;
	}
	
	/**
	 * Adds the default zone's offset at that instant, so in a UTC+8 zone the value grows by
	 * 28,800,000 ms. The result is the local wall-clock reading expressed as UTC millis.
	 */
	public static long localTimetoUTC(long time) {
		TimeZone tz = TimeZone.getDefault();
		int delta = tz.getOffset(time);
		return time + delta;
	}

	/**
	 * Subtracts the given zone's offset, undoing the shift made by localTimetoUTC for that zone.
	 */
	public static long revertToLocalTime(long time, TimeZone tz) {
		int delta = tz.getOffset(time);
		Log.d(tag, "revertToLocalTime: " + time + ", " + delta + ", " + tz);
		return time - delta;
	}

	public static long goToMidnight(long time) {
		Date dt = new Date(time);
		dt.setHours(0);
		dt.setMinutes(0);
		dt.setSeconds(0);
		long ms = dt.getTime();
		// Removes the leftover milliseconds. The double modulo keeps the remainder in 0..999 even
		// before 1970: -1500 gives remainder 500 and result -2000.
		return ms - ((ms % 1000) + 1000) % 1000;
	}

	/**
	 * Shifts by the default zone offset and then truncates in UTC, so the local calendar date
	 * comes back as 00:00 UTC of that date.
	 */
	public static long localTimeToUTCMidnight(long miniSeconds) {
		long UTC = localTimetoUTC(miniSeconds);
		Calendar utcMid = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utcMid.setTimeInMillis(UTC);
		utcMid.set(Calendar.HOUR_OF_DAY, 0);
		utcMid.set(Calendar.MINUTE, 0);
		utcMid.set(Calendar.SECOND, 0);
		utcMid.set(Calendar.MILLISECOND, 0);
		return utcMid.getTimeInMillis();
	}

	/**
	 * Takes the date from the UTC value and the time of day from localTime in the default zone,
	 * which pairs with localTimeToUTCMidnight.
	 */
	public static long UTCMidnightToLocalTime(long UTCMidnightTime, long localTime) {
		Calendar utcMid = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utcMid.setTimeInMillis(UTCMidnightTime);
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(localTime);
		local.set(Calendar.YEAR, utcMid.get(Calendar.YEAR));
		local.set(Calendar.MONTH, utcMid.get(Calendar.MONTH));
		local.set(Calendar.DAY_OF_MONTH, utcMid.get(Calendar.DAY_OF_MONTH));
		return local.getTimeInMillis();
	}

	/**
	 * Copies the listed fields into a new EventStruct; recurrence rules are not among them.
	 */
	public static CalendarStruct.EventStruct dupSimpleEvent(CalendarStruct.EventStruct event) {
		CalendarStruct.EventStruct ret = new CalendarStruct.EventStruct();
		ret.setAllDay(event.getAllDay());
		ret.setAttendeeList(event.getAttendeeList());
		ret.setCategories(event.getCategories());
		ret.setDescription(event.getDescription());
		ret.setDtEnd(event.getDtEnd());
		ret.setDtLast(event.getDtLast());
		ret.setDtStart(event.getDtStart());
		ret.setDuration(event.getDuration());
		ret.setHasAlarm(event.getHasAlarm());
		ret.setLocation(event.getLocation());
		ret.setMeetingStatus(event.getMeetingStatus());
		ret.setReminderList(event.getReminderList());
		ret.setStatus(event.getStatus());
		ret.setTimezone(event.getTimezone());
		ret.setTitle(event.getTitle());
		return ret;
	}

    /**
     * A null isAllday is treated as false. Truncation to midnight uses the given zone, or the
     * default zone when timezone is null. An unknown zone ID makes TimeZone fall back to GMT.
     */
    public static long getLastInstanceDate(String until, String timezone, Boolean isAllday) {
    	Log.d(tag, "getLastInstanceDate: " + until);

    	long untilTime = CalendarUtils.parseUntilDateString(until, timezone, isAllday != null && isAllday);
    	Log.d(tag, "CalendarUtils.parseDateToUTC: " + untilTime);

    	Calendar calendar = null;
    	if (timezone != null) {
    		calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
    	} else {
    		calendar = Calendar.getInstance();
    	}

    	calendar.setTimeInMillis(untilTime);
    	calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long midnight = calendar.getTimeInMillis();
        Log.d(tag, "midnight: " + midnight);
        return midnight;
    }
}
