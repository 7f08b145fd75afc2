/*
 * Maps between Java time zones and a Windows-style TimezoneInformation for the year of a given
 * date. From a zone ID it reads the zone's transition table, picks that year's daylight-start and
 * standard-start instants and renders them as SystemTime rules with minute biases. In the other
 * direction it rebuilds both instants from the rules on a fixed GMT offset, then scans zones with
 * the same raw offset for one whose transitions in that year match both exactly. Transition tables
 * are in seconds; the pairs passed between helpers are in milliseconds.
 */
package oms.ods.plugin.outlook.datastore.calendar.timezone;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import oms.ods.plugin.outlook.datastore.calendar.timezone.TimezoneInformation.SystemTime;

/**
 * 时区处理类
 */
public class DstTimeZoneUtils {

	/**
	 * Positions in the two-element arrays returned by getDSTTranslations.
	 */
	private static final int DAYLIGHT_INDEX = 0;
	private static final int STANDARD_INDEX = 1;

	private static final int SECOND = 1000;
	private static final int MINUTE = 60 * SECOND;
	private static final int HOUR = 60 * MINUTE;
	// JDK的月份最小的指数是0，SystemTime月份最小指数是1
	private static final int[] MONTHS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	/**
	 * Maps a SystemTime day of week 0..6 to a Calendar constant; index 0 holds 1, the value of
	 * Calendar.SUNDAY, and a day outside 0..6 makes the lookup throw.
	 */
	private static final int[] WEEKS = { 1, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
			Calendar.FRIDAY, Calendar.SATURDAY };

	/**
	 * A bias of -480 gives rawOffset 28,800,000 ms. The first candidate whose raw offset and
	 * same-year transitions equal both rebuilt instants to the millisecond is returned; with none,
	 * the zone for id is used, or the default zone when id is null.
	 */
	public static TimeZone convert(TimezoneInformation timezone, Date date, String id) {
		// 时区偏移单位为毫秒
		int rawOffset = 0 - timezone.getBias() * MINUTE;
		// 先取得该时间对应的DST和STD，去比较 发现针对该时间的DST和STD是一样的

		long daylightUTC = getDaylightUTCTime(timezone, date);
		// Both rules need wMonth 1..12 and wDayOfWeek 0..6, or the array lookups in the helpers
		// throw.
		long standardUTC = getStandardUTCTime(timezone, date);

		String[] zoneIds = ZoneInfo.getAvailableIDs(rawOffset);
		TimeZone tz = null;
		for (String zoneId : zoneIds) {
			TimeZone candidate = ZoneInfoDB.getTimeZone(zoneId);
			if (candidate == null || !(candidate instanceof ZoneInfo)) {
				continue;
			}
			if (candidate.getRawOffset() != rawOffset) {
				continue;
			}

			long[] daylightStandard = getDSTTranslations((ZoneInfo) candidate, date);
			if (daylightUTC != daylightStandard[DAYLIGHT_INDEX]) {
				continue;
			}
			if (standardUTC != daylightStandard[STANDARD_INDEX]) {
				continue;
			}

			tz = candidate;
			break;
		}
		if (tz == null) {
			if (id != null) {
				tz = ZoneInfo.getTimeZone(id);
			} else {
				tz = TimeZone.getDefault();
			}
		}
		return tz;
	}

	/**
	 * Three outcomes: an unknown ID gives bias 0 and empty rules; a zone with no transitions for
	 * the year gives only the bias; otherwise rules and biases are all filled. Bias is minus the
	 * raw offset in minutes, so +8 hours gives -480 and a one-hour saving gives DaylightBias -60.
	 */
	public static TimezoneInformation convert(String id, Date date) {
		TimezoneInformation timezone = new TimezoneInformation();

		// 如果找不到时区，则设置偏移量为0,并返回
		TimeZone tz = ZoneInfoDB.getTimeZone(id);
		if (tz == null) {
			timezone.setBias(0);
			return timezone;
		}
		// 如果不是ZoneInfo，则只设置标准偏移，并返回
		if (!(tz instanceof ZoneInfo)) {
			timezone.setBias((-tz.getRawOffset()) / MINUTE);
			return timezone;
		}

		ZoneInfo zoneinfo = (ZoneInfo) tz;
		long[] daylightStandard = getDSTTranslations(zoneinfo, date);

		// 如果起止时间都是0，则为标准时间，故不需要转换
		if (daylightStandard[STANDARD_INDEX] == 0 && daylightStandard[DAYLIGHT_INDEX] == 0) {
			timezone.setBias((-zoneinfo.getRawOffset()) / MINUTE);
			return timezone;
		}

		// 其他情况下需要转换时区信息
		SystemTime standardTime = toSystemTime(zoneinfo, daylightStandard[STANDARD_INDEX], true);
		// The standard-start instant goes through toSystemTime with true and the daylight-start
		// instant with false; getStandardUTCTime and getDaylightUTCTime undo these hour shifts
		// when rules are read back.
		SystemTime daylightTime = toSystemTime(zoneinfo, daylightStandard[DAYLIGHT_INDEX], false);

		/**
		 * bias = -(标准偏移)/分钟，daylightBias = -(夏令时节约时间)/分钟，standardBias = 0
		 */
		timezone.setBias((-zoneinfo.getRawOffset()) / MINUTE);

		timezone.setDaylightDate(daylightTime);
		timezone.setDaylightBias((-zoneinfo.getDSTSavings()) / MINUTE);
		timezone.setDaylightName(zoneinfo.getDaylightName());

		timezone.setStandardDate(standardTime);
		timezone.setStandardBias(0);
		timezone.setStandardName(zoneinfo.getStandardName());
		return timezone;
	}

	/**
	 * 将指定的时间按指定的时区信息转换成SystemTime对象
	 * 
	 * @param timezone
	 * @param time
	 * @return
	 */
	public static SystemTime toSystemTime(TimeZone timezone, long time, boolean isDaylight) {

		// With true, a standard start at 02:00 standard time is shifted by the saving plus one
		// second, reads 03:00 and is written as hour 3; with false the zone already shows the new
		// offset, so a daylight start shown as 03:00 loses an hour and is written as hour 2.
		SystemTime systemTime = new SystemTime();

		Calendar cal = Calendar.getInstance(timezone);

		// 为true时，时间加上夏令时节约时间和一秒后再转换
		long millis = time;
		if (isDaylight) {
			millis += timezone.getDSTSavings();
			millis += 1000;
			cal.setTimeInMillis(millis);
		} else {
			cal.setTimeInMillis(millis);
		}
		systemTime.setWYear((short) cal.get(Calendar.YEAR));
		systemTime.setWMonth((short) findMonthIndex(cal.get(Calendar.MONTH)));
		systemTime.setWDayOfWeek((short) findWeekDayIndex(cal.get(Calendar.DAY_OF_WEEK)));
		int day_of_week_in_month = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		// Dates in the month's last seven days are written as week 5; in a 31-day month the 27th
		// gives 5 and the 20th gives 3.
		if (day_of_week_in_month == -1
				|| cal.get(Calendar.DAY_OF_MONTH) + 7 > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			systemTime.setWDay((short) 5);
		} else {
			systemTime.setWDay((short) day_of_week_in_month);
		}
		short hour = (short) cal.get(Calendar.HOUR_OF_DAY);
		// 为false时小时减一
		if (!isDaylight) {
			hour--;
		}
		systemTime.setWHour(hour);
		systemTime.setWMinute((short) cal.get(Calendar.MINUTE));
		systemTime.setWSecond((short) 0);
		systemTime.setWMilliseconds((short) 0);
		return systemTime;
	}

	/**
	 * 将SystemTime对象转换成时间
	 */
	private static Date toDate(SystemTime st, Date time) {
		TimeZone tzone = TimeZone.getTimeZone("UTC");
		Calendar cal = Calendar.getInstance(tzone);
		st.getWYear();
		Calendar.getInstance(tzone).setTime(time);
		// The year comes from the current date in the default zone, not from wYear or time.
		cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));

		cal.set(Calendar.MONTH, MONTHS[st.getWMonth() - 1]);
		cal.set(Calendar.DAY_OF_WEEK, WEEKS[st.getWDayOfWeek()]);
		short wDay = st.getWDay();
		if (wDay == 5) {
			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
		} else {
			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, wDay);
		}
		cal.set(Calendar.HOUR_OF_DAY, st.getWHour());
		cal.set(Calendar.MINUTE, st.getWMinute());
		cal.set(Calendar.SECOND, st.getWSecond());
		cal.set(Calendar.MILLISECOND, st.getWMilliseconds());
		return cal.getTime();
	}

	/**
	 * 获取 daylight UTC时间，以便后面从SystemTime转成timezoneID.
	 * 
	 */
	private static long getDaylightUTCTime(TimezoneInformation timezone, Date time) {
		// The calendar runs on the fixed offset named by getTzID, so the rule's wall-clock time is
		// read as standard local time; the year is taken from time in UTC, and wDay 5 selects the
		// month's last such weekday through DAY_OF_WEEK_IN_MONTH -1.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone.getTzID()));
		SystemTime dstdate = timezone.getDaylightDate();

		Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utcCal.setTime(time);
		cal.set(Calendar.YEAR, utcCal.get(Calendar.YEAR));
		// 获得month
		cal.set(Calendar.MONTH, MONTHS[dstdate.getWMonth() - 1]);
		cal.set(Calendar.DAY_OF_WEEK, WEEKS[dstdate.getWDayOfWeek()]);
		short wDay = dstdate.getWDay();
		if (wDay == 5) {
			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
		} else {
			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, wDay);
		}
		cal.set(Calendar.HOUR_OF_DAY, dstdate.getWHour());
		cal.set(Calendar.MINUTE, dstdate.getWMinute());
		cal.set(Calendar.SECOND, dstdate.getWSecond());
		cal.set(Calendar.MILLISECOND, dstdate.getWMilliseconds());
		return cal.getTimeInMillis();

	}

	/**
	 * 获取 standard UTC时间，以便后面从SystemTime转成timezoneID.
	 */
	private static long getStandardUTCTime(TimezoneInformation timezone, Date time) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone.getTzID()));
		SystemTime standardDate = timezone.getStandardDate();

		Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utcCal.setTime(time);
		cal.set(Calendar.YEAR, utcCal.get(Calendar.YEAR));

		cal.set(Calendar.MONTH, MONTHS[standardDate.getWMonth() - 1]);
		cal.set(Calendar.DAY_OF_WEEK, WEEKS[standardDate.getWDayOfWeek()]);
		short wDay = standardDate.getWDay();
		if (wDay == 5) {
			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
		} else {
			cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, wDay);
		}
		cal.set(Calendar.HOUR_OF_DAY, standardDate.getWHour());
		cal.set(Calendar.MINUTE, standardDate.getWMinute());
		cal.set(Calendar.SECOND, standardDate.getWSecond());
		cal.set(Calendar.MILLISECOND, standardDate.getWMilliseconds());
		// 小时字段回滚一小时
		cal.add(Calendar.HOUR_OF_DAY, -1);
		// The standard rule holds a daylight wall-clock time while the calendar runs on the
		// standard offset, so one hour is removed: a rule at 03:00 is read as 02:00.
		return cal.getTimeInMillis();
	}

	/**
	 * 返回时区信息 返回一个2个元素的数组：第一个表示为spring时间，第二个表示back时间，如果一个时区开始是daylight下一结束应该是standby
	 * 
	 */
	private static long[] getDSTTranslations(ZoneInfo zoneinfo, Date time) {
		// An exact hit keeps its index; a miss gives the last transition at or before the time.
		// With transitions {100, 200, 300} and time 250 s, binarySearch returns -3 and ~(-3) - 1 =
		// 1, the transition at 200. A time before the first transition uses index 0.
		long standard = 0;
		long daylight = 0;
		int[] transitions = zoneinfo.getTransitions();
		byte[] isDsts = zoneinfo.getIsDsts();
		byte[] types = zoneinfo.getTypes();

		int index = Arrays.binarySearch(transitions, (int) (time.getTime() / 1000));

		if (index == -1) {
			index = 0;
		}
		if (index < 0) {
			index = ~index - 1;
		}
		// 一个历史的TimeZoneID 会包含 多年的时区信息，而date一般象是以年为Key搜索到它
		// 他对应的开始时间和结束时间
		boolean dst = false;
		// Any failure, such as an empty table, an index past the end, or no transition in the
		// date's year even after stepping forward once, leaves both values 0; callers treat {0, 0}
		// as no daylight saving.
		try {
			int currYear;
			dst = isDsts[types[index] & 0xff] != 0;

			// 得到当前年份
			Calendar cal = Calendar.getInstance(zoneinfo);
			cal.setTime(time);
			currYear = cal.get(Calendar.YEAR);
			// 得到当前索引对应的年份
			cal.setTimeInMillis(((long) transitions[index]) * 1000);

			// The last transition before the date may lie in the previous year, so the next one is
			// tried; years are computed in the zone itself.
			if (currYear != cal.get(Calendar.YEAR)) {
				index++;
				dst = isDsts[types[index] & 0xff] != 0;
				cal.setTimeInMillis(((long) transitions[index]) * 1000);
				if (currYear != cal.get(Calendar.YEAR)) {
					throw new IllegalArgumentException();
				}
			}
			if (dst) {
				daylight = transitions[index];
				standard = transitions[findTranslationPairOfYear(zoneinfo, index, currYear)];
			} else {
				standard = transitions[index];
				daylight = transitions[findTranslationPairOfYear(zoneinfo, index, currYear)];
			}
		} catch (Exception e) {
			daylight = 0;
			standard = 0;
		}
		long[] ret = new long[2];
		ret[DAYLIGHT_INDEX] = daylight * 1000;
		ret[STANDARD_INDEX] = standard * 1000;
		return ret;
	}

	/**
	 * 查找同一年中与指定转换点配对的另一个转换点的索引
	 */

	private static int findTranslationPairOfYear(ZoneInfo zoneinfo, int index, int year) {

		// At either end of the table the only neighbour is returned; otherwise the previous
		// transition is chosen when it falls in the same year, else the next one, whose year is
		// not checked.
		int[] transition = zoneinfo.getTransitions();
		if (index + 1 >= transition.length) {
			return index - 1;
		}
		if (index - 1 < 0) {
			return index + 1;
		}

		long surrTransition = transition[index - 1];
		Calendar cal = Calendar.getInstance(zoneinfo);
		cal.setTimeInMillis(surrTransition * 1000);
		if (cal.get(Calendar.YEAR) == year) {
			return index - 1;
		}
		return index + 1;
	}

	/**
	 * Calendar months 0..11 map to SystemTime months 1..12; anything else gives -1.
	 */
	private static int findMonthIndex(int month) {
		for (int i = 0; i < MONTHS.length; i++) {
			if (MONTHS[i] == month) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Calendar days 1..7 map to 0..6 with Sunday as 0; anything else gives -1.
	 */
	private static int findWeekDayIndex(int day) {
		for (int i = 0; i < WEEKS.length; i++) {
			if (WEEKS[i] == day) {
				return i;
			}
		}
		return -1;
	}

}
