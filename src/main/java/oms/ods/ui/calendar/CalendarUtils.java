/*
 * Static calendar helpers do day, week, month and year arithmetic with java.util.Calendar in the
 * JVM default zone, convert between millisecond timestamps and the "yyyyMMdd'T'HHmmss" (optionally
 * 'Z'), "yyyy-MM-dd" and "HH:mm" text forms, and hold label tables from LanguageManager indexed by
 * Calendar field values or repeat codes. setDateAndTime opens a modal SWT dialog whose picker is
 * built and preset by setDateTimeType from one of four buttons. Its OK button runs handleOK and
 * then closes the dialog. The text of the four date and time buttons is the shared state: handleOK
 * reads them as "yyyy-MM-dd" and "HH:mm", writes the picked value back, and adjusts the end fields
 * so the end stays at or after the start.
 */
package oms.ods.ui.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CalendarUtils {
	
	/**
	 * Computed once when the class loads and never refreshed; isToday works out the current day
	 * on each call instead.
	 */
	private static long startOfToday;
	
	static {
		// Clearing the hour, minute, second and millisecond leaves local midnight of the day the
		// class loaded.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		startOfToday = c.getTimeInMillis();
	}

	/**
	 * Reminder offsets in minutes; the later entries are 720 (12 hours), 1440 (a day), 2880 (two
	 * days) and 10080 (a week). Positions in this array are what getReminderIndex returns.
	 */
	public static final int[] reminderMinutes = { 0, 5, 10, 15, 20, 25, 30,
			45, 60, 120, 180, 12 * 60, 24 * 60, 2 * 24 * 60, 7 * 24 * 60 };

	/**
	 * Linear scan that keeps the last matching position. The values are distinct, so at most one
	 * position can match. A value not in the table also yields 0, the same as the 0-minute entry:
	 * 45 gives 7, while 50 gives 0.
	 */
	public static int getReminderIndex(int m) {
		int index = 0;
		for (int i = 0; i < reminderMinutes.length; i++) {
			if (reminderMinutes[i] == m) {
				index = i;
			}
		}
		return index;

	}

	/**
	 * Sunday comes first, so Calendar.DAY_OF_WEEK minus one (SUNDAY is 1) indexes this array.
	 */
	public static final String[] weekDay = {
			LanguageManager.CALENDAR_SUNDAY, 
			LanguageManager.CALENDAR_MONDAY,
			LanguageManager.CALENDAR_TUESDAY, 
			LanguageManager.CALENDAR_WEDNESDAY,
			LanguageManager.CALENDAR_THURSDAY, 
			LanguageManager.CALENDAR_FRIDAY,
			LanguageManager.CALENDAR_SATURDAY };
	/**
	 * Five ordinals, indexed by Calendar.DAY_OF_WEEK_IN_MONTH minus one, which is 1 to 5.
	 */
	public static final String[] dayOfWeekInMonth = {
			LanguageManager.CALENDAR_FIRST, 
			LanguageManager.CALENDAR_SECOND,
			LanguageManager.CALENDAR_THIRD, 
			LanguageManager.CALENDAR_FOURTH,
			LanguageManager.CALENDAR_FIFTH };
	/**
	 * Twelve entries, one per zero-based Calendar.MONTH value 0 to 11.
	 */
	public static final String[] month = {
			LanguageManager.CALENDAR_JUN, 
			LanguageManager.CALENDAR_FEB,
			LanguageManager.CALENDAR_MAR, 
			LanguageManager.CALENDAR_APIR,
			LanguageManager.CALENDAR_MAY, 
			LanguageManager.CALENDAR_JUNE,
			LanguageManager.CALENDAR_JUL, 
			LanguageManager.CALENDAR_AUG,
			LanguageManager.CALENDAR_SEP, 
			LanguageManager.CALENDAR_OCT,
			LanguageManager.CALENDAR_NOV, 
			LanguageManager.CALENDAR_DEC };

	public static final int NEXT = 1;
	public static final int FORWARD = 2;

	public static final int IS_END_TIME = 1;// 结束
	public static final int IS_START_TIME = 2;// 开始

	public static final int IS_CREATE = 1;
	public static final int IS_EDIT = 2;

	/**
	 * 3,600,000 ms is one hour, the same value as HOUR_MILLIS.
	 */
	public static final int MILLI_SECONDS = 3600000;

	/**
	 * Repeat codes 0 to 7; each code is also the index of its label in REPEAT.
	 */
	public static final int DOES_NOT_REPEAT = 0;
	public static final int REPEATS_DAILY = 1;
	public static final int REPEATS_EVERY_WEEKDAY = 2;
	public static final int REPEATS_WEEKLY_ON_DAY = 3;
	public static final int REPEATS_MONTHLY_ON_DAY_COUNT = 4;
	public static final int REPEATS_MONTHLY_ON_DAY = 5;
	public static final int REPEATS_YEARLY = 6;
	public static final int REPEATS_CUSTOM = 7;

	public static final int OPERATION_START = 0;
	public static final int OPRATION_CANCELED = -1;
	public static final int CURRENT_EVENT = 1;
	public static final int THIS_AND_FUTURE_EVENTS = 2;
	public static final int ALL_EVENTS = 3;
	public static final long HOUR_MILLIS = 3600 * 1000;
	public static final long MINUTE_MILLIS = 60 * 1000;
	public static final long SECOND_MILLIS = 1000;

	public static final boolean ACTION_DELETE_REPEAT_FOLLOWING = true;
	public static final boolean ACTION_UPDATE_REPEAT_FOLLOWING = false;

	/**
	 * A fixed 31-day span of 2,678,400,000 ms. The trailing L makes the last multiply a long one,
	 * because the product exceeds the int maximum of 2,147,483,647.
	 */
	public static final long MONTH_MILLS = 31 * 24 * 60 * 60 * 1000L;
	public static final long WEEK_MILLS = 7 * 24 * 60 * 60 * 1000L;
	public static final int WEEK_DAYS = 7;
	public static final long DAY_MILLS = 1 * 24 * 60 * 60 * 1000L;
	public static final String TIME_FORMAT_Y_M_D = "yyyy-MM-dd";

	public static final String TIME_FORMAT_H_M = "HH:mm";

	/**
	 * A zero or negative argument, including any instant before 1970, returns the day of month for
	 * the current time instead.
	 */
	public static int getMonthDay(long timeInMillis) {
		Calendar c = Calendar.getInstance();
		int monthDay = 0;
		if (timeInMillis > 0) {
			c.setTimeInMillis(timeInMillis);
			monthDay = c.get(Calendar.DAY_OF_MONTH);
		} else {
			monthDay = c.get(Calendar.DAY_OF_MONTH);
		}
		return monthDay;
	}

	/**
	 * Returns Calendar.SUNDAY (1) through Calendar.SATURDAY (7) in the default zone; zero or
	 * negative input means now.
	 */
	public static int getWeekDay(long timeInMillis) {
		Calendar c = Calendar.getInstance();
		int weekOfDay = 0;
		if (timeInMillis > 0) {
			c.setTimeInMillis(timeInMillis);
			weekOfDay = c.get(Calendar.DAY_OF_WEEK);
		} else {
			weekOfDay = c.get(Calendar.DAY_OF_WEEK);
		}
		return weekOfDay;
	}

	/**
	 * Adds addMonth through the lenient MONTH field, so month 11 plus 1 rolls into January of the
	 * next year. The day is then set again on a second calendar. Starting from the 31st, adding
	 * one month into a 28-day February first resolves to the 3rd of March; resetting the day to 31
	 * then gives March 31. The time of day is kept.
	 */
	public static long getNextMonthDay(final long time, final int addMonth) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) + addMonth);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(c.getTimeInMillis());
		c2.set(Calendar.DAY_OF_MONTH, day);
		return c2.getTimeInMillis();
	}

	/**
	 * Moves to the same weekday in the next month at the same ordinal, keeping the time of day. An
	 * ordinal of 5 becomes -1, which Calendar reads as the last such weekday of the month. For
	 * example, a fifth Friday maps to the last Friday of the next month, which also works when
	 * that month has only four Fridays.
	 */
	public static long getNextMonthDayByWeek(final long time, int totalCount) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int month = c.get(Calendar.MONTH);
		if (totalCount == 5) {
			totalCount = -1;
		}
		int day = c.get(Calendar.DAY_OF_WEEK);
		c.set(Calendar.MONTH, month + 1);
		c.set(Calendar.DAY_OF_WEEK, day);
		c.set(Calendar.DAY_OF_WEEK_IN_MONTH, totalCount);
		return c.getTimeInMillis();
	}

	/**
	 * Calendar counts days 1 to 7 as 1, days 8 to 14 as 2, and so on up to 5. This is the ordinal
	 * that getNextMonthDayByWeek expects.
	 */
	public static int getDayOfWeekInMonth(final long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
	}

	/**
	 * Keeps the month, day and time. MONTH 1 is February, so a February 29 start moves four years
	 * ahead to the usual next leap year; a one-year step would be rolled by the lenient calendar
	 * to March 1.
	 */
	public static long getNextYearDay(final long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		long result = 0;
		if (month == 1 && day == 29) {
			c.set(Calendar.YEAR, year + 4);
			result = c.getTimeInMillis();
		} else {
			c.set(Calendar.YEAR, year + 1);
			result = c.getTimeInMillis();
		}
		return result;
	}

	/**
	 * True when both instants share the month and day number in the default zone; the years are
	 * ignored.
	 */
	public static boolean isNextYearDay(final long start, final long end) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		int startDay = c.get(Calendar.DAY_OF_MONTH);
		int startMonth = c.get(Calendar.MONTH);
		c.setTimeInMillis(end);
		int endDay = c.get(Calendar.DAY_OF_MONTH);
		int endMonth = c.get(Calendar.MONTH);
		if (endDay == startDay && endMonth == startMonth) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True for Monday to Friday; zero or negative input is judged by today's weekday, through
	 * getWeekDay.
	 */
	public static boolean isWeekdayEvent(final long time) {
		int day = getWeekDay(time);
		if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
			return false;
		} else {
			return true;
		}
	}

	/*************************************************************
	 * 
	 * isEnd为true时按UTC转换成yyyyMMddTHHmmssZ的格式，否则按本地时区转换成yyyyMMddTHHmmss
	 * 
	 **************************************************************/
	public static String formatDateToUTC(final long timeInMillis,
			final boolean isEnd) {
		Date date = new Date(timeInMillis);
		SimpleDateFormat sdf = null;
		if (isEnd) {
			sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		} else {
			sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		}
		return sdf.format(date);

	}

	/* 将utc时间转换成毫秒数 */
	public static long parseDateToUTC(String date) {
		// Both an empty input and a parse failure return 0, so a caller cannot tell them apart.
		if (TextUtils.isEmpty(date)) {
			return 0;
		}

		// Fifteen characters is the zone-less form: 8 date digits, T, and 6 time digits. Appending
		// Z lets the one UTC parser read it, so zone-less input is read as UTC, not local time.
		if (date.length() == 15) {
			date = date + "Z";
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			long result = sdf.parse(date).getTime();
			return result;
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Milliseconds since local midnight, with the current milliseconds dropped: 09:30:15 gives
	 * 9×3,600,000 + 30×60,000 + 15×1000 = 34,215,000.
	 */
	public static long getCurrentTimeValue() {
		Calendar c = Calendar.getInstance();
		long timeVal = c.get(Calendar.HOUR_OF_DAY) * HOUR_MILLIS
				+ c.get(Calendar.MINUTE) * MINUTE_MILLIS
				+ c.get(Calendar.SECOND) * SECOND_MILLIS;
		return timeVal;
	}

	/**
	 * A zero or negative time leaves the calendar at the current instant.
	 */
	public static Calendar getCurrentCalendar(long time) {

		Calendar calendar = Calendar.getInstance();
		if (time > 0 && time != 0) {
			calendar.setTimeInMillis(time);
		}
		return calendar;
	}

	/**
	 * Truncates to the start of the minute in the default zone.
	 */
	public static long removeSecond(long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	/**
	 * A null or empty title gets the "untitled" label.
	 */
	public static String getCalendarTitle(String title){
		return StringUtil.isNullOrEmpty(title)?LanguageManager.CALENDAR_UNTITLED:title;
	}
	
	/**
	 * Setting DAY_OF_WEEK moves within the week as the default locale's first day of week defines
	 * it. Where weeks begin on Sunday, a Sunday input therefore yields the Monday after it.
	 */
	public static long getStartDayOfWeek(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Local midnight on day 1 of the month that holds time.
	 */
	public static long getStartDayOfMonth(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Produces the same output as formatDateToUTC(time, true).
	 */
	public static String formatDate(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");// 设置格式
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);

	}
	
	/**
	 * The lenient DAY_OF_MONTH rolls over month and year ends: day 30 plus 5 in a 31-day month
	 * gives day 4 of the next month. The wall-clock time is kept, not a multiple of 24 hours.
	 */
	public static long getNextDay(long time, int numDays) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int nextDay = c.get(Calendar.DAY_OF_MONTH) + numDays;
		c.set(Calendar.DAY_OF_MONTH, nextDay);
		return c.getTimeInMillis();

	}

	/**
	 * Going below day 1 rolls back into the previous month: day 3 minus 5 is day -2, which in a
	 * 30-day previous month resolves to the 28th.
	 */
	public static long getPreDay(long time, int numDays){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int nextDay = c.get(Calendar.DAY_OF_MONTH) - numDays;
		c.set(Calendar.DAY_OF_MONTH, nextDay);
		return c.getTimeInMillis();
	}
	
	/**
	 * Adds numWeeks × 7 days through the lenient day field, with the same rollover as getNextDay.
	 */
	public static long getNextWeekDay(long time, int numWeeks) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int nextDay = c.get(Calendar.DAY_OF_MONTH) + numWeeks * WEEK_DAYS;
		c.set(Calendar.DAY_OF_MONTH, nextDay);
		return c.getTimeInMillis();

	}

	/**
	 * Reads the day in UTC, so near midnight it can differ from the local day that getMonthDay
	 * returns.
	 */
	public static int getDay(long time) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(time);
		return c.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Same pattern as parseDateToLong, so the two round-trip at minute precision in the default
	 * zone.
	 */
	public static String formatDateTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");// 设置格式
		return sdf.format(date);

	}

	public static String getDayTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_Y_M_D);// 设置格式
		return sdf.format(date);

	}

	/* time为0时使用当前时间 */
	public static String getDayTime(long time, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		if (time == 0) {
			time = new Date().getTime();
		}
		return sdf.format(new Date(time));
	}

	/**
	 * Keeps the calendar day of date and replaces its time of day with the current hour, minute,
	 * second and millisecond.
	 */
	public static long getCurrentMillils(Date date) {
		Calendar c = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.SECOND, c2.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, c2.get(Calendar.MILLISECOND));
		c.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
		return c.getTimeInMillis();
	}
	/**
	 * The year, month and day number are read in UTC, and the result is local midnight of that
	 * day.
	 */
	public static Date getAllDayEventTime(Date endDate) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(endDate);
		int day = c.get(Calendar.DAY_OF_MONTH) ;
		Calendar c2 = Calendar.getInstance();
		c2.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
		c2.set(Calendar.DAY_OF_MONTH, day);
		// Calendar.getInstance carries the current time of day, so these fields must be cleared to
		// land on midnight.
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);
		return c2.getTime();
	}
	/**
	 * 非全天事件判断是否在一天
	 * @param a 开始时间
	 * @param b 结束时间
	 * @param tz 时区
	 */
	public static boolean isInOneDay(long a, long b, TimeZone tz) {
		// An end before the start, or a null zone, is never one day.
		if(b<a || tz==null){
			return false;
		}
		Calendar bCal = Calendar.getInstance(tz);
		Calendar aCal = Calendar.getInstance(tz);
		bCal.setTimeInMillis(b);
		aCal.setTimeInMillis(a);
		// Across a year change, stepping the end back 1 ms lets an end exactly at January 1 00:00
		// count as December 31. A start of December 31 22:00 then gives true.
		if(bCal.get(Calendar.YEAR)!=aCal.get(Calendar.YEAR)){
			bCal.setTimeInMillis(b-1);
			return bCal.get(Calendar.YEAR)==aCal.get(Calendar.YEAR)
					&& bCal.get(Calendar.DAY_OF_YEAR)==aCal.get(Calendar.DAY_OF_YEAR);
		}
		
		if(bCal.get(Calendar.DAY_OF_YEAR)==aCal.get(Calendar.DAY_OF_YEAR)){
			return true;
		}
		
		// Years are equal here. An end at exactly 00:00:00.000 of the next day still counts as the
		// same day as the start.
		if(aCal.get(Calendar.DAY_OF_YEAR)+1 == bCal.get(Calendar.DAY_OF_YEAR) 
				&& bCal.get(Calendar.HOUR_OF_DAY)==0
				&& bCal.get(Calendar.MINUTE)==0
				&& bCal.get(Calendar.SECOND)==0
				&& bCal.get(Calendar.MILLISECOND)==0){
			return true;
		}
		return false;
	}
	
	/**
	 * Sunday 00:00 of the week holding time, where the week is bounded by the default locale's
	 * first day of week.
	 */
	public static long getCurrentWeekStartTime(long time) {
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time);
		c2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);
		return c2.getTimeInMillis();
	}
	
	public static long parseUntilDateString(final String time, final String zoneinfo, final boolean allDayEvent){
		// Empty input or a parse failure returns 0.
		if(TextUtils.isEmpty(time)) return 0;
		try {
			SimpleDateFormat sdf ;
			if(time.endsWith("Z")){
				// In the all-day branch no zone is set, so the digits are read in the JVM default
				// zone and Z is only matched as a literal.
				if(allDayEvent){
					sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
					return sdf.parse(time).getTime();
				}else{
					sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
					// The UTC result is moved back by 86,400,000 − 1,000 = 86,399,000 ms: an
					// instant at 00:00:00 becomes 00:00:01 on the previous day.
					return sdf.parse(time).getTime()-DAY_MILLS+SECOND_MILLIS;
				}
				
			}else{
				sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
				// A null zoneinfo uses the default zone. TimeZone.getTimeZone returns GMT for an
				// id it does not recognize. One second is then added to the parsed instant.
				sdf.setTimeZone(zoneinfo!=null?TimeZone.getTimeZone(zoneinfo):TimeZone.getDefault());
				return sdf.parse(time).getTime()+SECOND_MILLIS;
			}
		} catch (ParseException e) {
			return 0;
		}
	}
	
	public static boolean isToday(long date){
		// The local variable shadows the class-load field, so the check follows the real current
		// day. The range is half-open: [midnight, midnight + 86,400,000).
		long startOfToday = getCurrentStartTime(System.currentTimeMillis());
		return date>=startOfToday && date<(startOfToday+DAY_MILLS);
		
	}
	
	/**
	 * Eight labels in repeat-code order, from DOES_NOT_REPEAT at 0 to REPEATS_CUSTOM at 7.
	 */
	public static final String[] REPEAT = { 
			LanguageManager.CALENDAR_UTILS_NOT_REPEAT,
			LanguageManager.CALENDAR_UTILS_DAILY,
			LanguageManager.CALENDAR_UTILS_WORKDAY,
			LanguageManager.CALENDAR_UTILS_WEEKDAY,
			LanguageManager.CALENDAR_UTILS_MONTH_ON_DAY_COUNT,
			LanguageManager.CALENDAR_UTILS_MONTH_ON_DAY,
			LanguageManager.CALENDAR_UTILS_YEARLY,
			LanguageManager.CALENDAR_UTILS_CUSTOM};

	/**
	 * Codes passed as positonEvent to setDateAndTime; each one picks which of the four buttons the
	 * dialog edits.
	 */
	public static final int DATE_START = 0;
	public static final int DATE_END = 1;
	public static final int TIME_START = 2;
	public static final int TIME_END = 3;
	
	/**
	 * Zero-pads the hour and minute to "HH:mm" in the default zone: 9:05 gives "09:05".
	 */
	public static String getEventShowTime(long date){
	    	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
	    	cal.setTimeInMillis(date);
	    	String hour = cal.get(Calendar.HOUR_OF_DAY)<10?"0"+cal.get(Calendar.HOUR_OF_DAY):cal.get(Calendar.HOUR_OF_DAY)+"";
		    String minute = cal.get(Calendar.MINUTE)<10?"0"+cal.get(Calendar.MINUTE):cal.get(Calendar.MINUTE)+"";
		    String time = hour+":"+minute;
	    	return time;
		}

	public static long dateAction(long date, int days, int action) {
		return date;

	}

	/**
	 * Steps back one day before formatting; on day 1 this rolls to the last day of the previous
	 * month. The month and day are not zero-padded, so the third month prints as "3".
	 */
	public static String longToAllDayEndTime(long date) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTimeInMillis(date);
		int day = cal.get(Calendar.DAY_OF_MONTH)-1;
		cal.set(Calendar.DATE, day);
		String year = cal.get(Calendar.YEAR)+"";
		String month = cal.get(Calendar.MONTH)+1+"";
		String day2 = cal.get(Calendar.DAY_OF_MONTH)+"";
		return year+"-"+month+"-"+day2;
	}
	

	/**
	 * Parses "yyyy-MM-dd" in the default zone and returns the day before (reduce) or the day
	 * after, zero-padded. On a parse failure it prints the stack trace and returns an empty
	 * string.
	 */
	public static String getAlldayTime(String time,boolean reduce) {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(time);
			calendar.setTime(date);
			if(reduce){
				int day2 = calendar.get(Calendar.DAY_OF_MONTH)-1;
				calendar.set(Calendar.DATE, day2);
				return sdf.format(calendar.getTime());
			}else{
				int day = calendar.get(Calendar.DAY_OF_MONTH)+1;
				calendar.set(Calendar.DATE, day);
				return sdf.format(calendar.getTime());
				
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Subtracts the default zone's offset at that instant: under UTC+8 this removes 28,800,000 ms.
	 * LocalLongToUtcLong adds the same offset.
	 */
	public static long UtcLongToLocalLong(long date){
		TimeZone tz = TimeZone.getDefault();
		return date-tz.getOffset(date);
	}
	public static long LocalLongToUtcLong(long date){
		TimeZone tz = TimeZone.getDefault();
		return date+tz.getOffset(date);
	}
	
	/**
	 * Midnight GMT of the given day. A parse failure prints the stack trace and returns 0.
	 */
	public static long parseDayToLong(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		long l = 0;
		try {
			Date date = sdf.parse(time);
			l = date.getTime();
			return l;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	/**
	 * Behaves like parseDayToLong, since UTC and GMT both have zero offset.
	 */
	public static long parseAllDayToLongUtc(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = sdf.parse(time);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	
	/**
	 * Read in the default zone at minute precision; a parse failure prints the stack trace and
	 * returns 0.
	 */
	public static long parseDateToLong(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long l = 0;
		try {
			Date date = sdf.parse(time);
			l = date.getTime();
			return l;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	public static String formatLongToDate(long date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(date));
	}
	
	/**
	 * Local midnight of the day that holds time; isToday builds its range on this value.
	 */
	public static long getCurrentStartTime(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Only the exact text "00:00" matches; null gives false.
	 */
	public static boolean timeIsZero(String time){
		if("00:00".equals(time)){
			return true;
		}
		return false;
	}
	
	public static void setDateAndTime(final Button startBtnDate, final Button startBtnTime,final Button endBtnDate,
		final Button endBtnTime,Composite parent,final Calendar calendar,final int positonEvent){
		// The dialog is modal to the parent's shell. A code outside the four picker codes leaves
		// the title unset.
		final Shell shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		if(positonEvent == DATE_START || positonEvent == TIME_START){
			shell.setText(LanguageManager.CALENDAR_START_TIME);
		}else if(positonEvent == DATE_END || positonEvent == TIME_END){
			shell.setText(LanguageManager.CALENDAR_END_TIME);
		}

		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginLeft = 15;
		gridLayout.marginRight = 15;
		shell.setLayout(gridLayout);
		final DateTime dateTime = setDateTimeType(shell, startBtnDate, endBtnDate, startBtnTime, endBtnTime, positonEvent);
		Button okbt = new Button(shell, SWT.PUSH);
		okbt.setText(LanguageManager.CALENDAR_OK);

		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		okbt.setLayoutData(data);

		// OK is the only path that writes the buttons back. Closing the dialog any other way
		// leaves them unchanged.
		okbt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				handleOK(startBtnDate, endBtnDate, startBtnTime, endBtnTime,
						positonEvent, calendar, dateTime);
				shell.close();

			}

		});

		// The x position is half the display width minus half the parent shell's width; the y
		// position uses the parent composite's height.
		shell.setLocation(
				(Display.getCurrent().getClientArea().width / 2)
						- (parent.getShell().getSize().x / 2),
						(Display.getCurrent().getClientArea().height / 2)
						- (parent.getSize().y / 2));
		shell.setDefaultButton(okbt);
		shell.pack();
		// open does not block, so this method returns at once. The buttons and calendar change
		// later, when OK is clicked.
		shell.open();
	}

	private static void  handleOK(Button startBtnDate, Button endBtnDate, Button startBtnTime,
			Button endBtnTime,int positonEvent,Calendar c,DateTime dateTime) {
		String start ;
		String end;
		switch (positonEvent) {
		case DATE_START:
			// The old start and end texts are read before the start button is overwritten, because
			// the shift below needs the old start.
			start =  (String) startBtnDate.getText();
			end =  (String) endBtnDate.getText();
			int year = dateTime.getYear();
			int month = dateTime.getMonth()+1;
			int day = dateTime.getDay();
			String month2 = month<10?0+Integer.toString(month):Integer.toString(month);
			String day2 = day<10?0+Integer.toString(day):Integer.toString(day);
			String newStartTime = year+"-"+month2+"-"+day2;
			startBtnDate.setText(newStartTime);
			SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date startDate = sdf.parse(start);
				Date endDate = sdf.parse(end);
				Date newStart = sdf.parse(newStartTime);
				long startl = startDate.getTime();
				long endl = endDate.getTime();
				long newStartl = newStart.getTime();
				// The end moves by the same amount as the start: with a start on day 10, an end on
				// day 12 and a new start on day 15, the end becomes day 17. If parsing fails, the
				// start button is already changed and the end is not.
				long newEndl = endl-(startl-newStartl);
				endBtnDate.setText(sdf.format(new Date(newEndl)));
				if(c!=null){
					// Of all the cases, only this one updates the passed calendar; it is set to
					// local midnight of the new start date.
					c.setTimeInMillis(parseDateToLong(newStartTime+" "+"00:00"));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			break;

		case DATE_END:
			start = (String) startBtnDate.getText();
			String time = (String) startBtnTime.getText();
			String dateFrom = start +" "+time;
			year = dateTime.getYear();
			month = dateTime.getMonth()+1;
			day = dateTime.getDay();
			 month2 = month<10?0+Integer.toString(month):Integer.toString(month);
		     day2 = day<10?0+Integer.toString(day):Integer.toString(day);
			String daySelected = year+"-"+month2+"-"+day2;
			String timeEnd = (String) endBtnTime.getText();
			String dateTo = daySelected+" "+timeEnd;
			SimpleDateFormat sdf2 =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf3 =  new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf4 =  new SimpleDateFormat("HH:mm");
			try {
				Date dateFrom2 = sdf2.parse(dateFrom);
				Date dateTo2 = sdf2.parse(dateTo);
				long startl = dateFrom2.getTime();
				long endl2 = dateTo2.getTime();
				// An end earlier than the start is replaced by the start date and time. Otherwise
				// only the end date changes, and the end time is left as it was.
				if(endl2 < startl){
					endBtnDate.setText(sdf3.format(new Date(startl)));
					endBtnTime.setText(sdf4.format(new Date(startl)));
				}else{
					endBtnDate.setText(sdf3.format(new Date(endl2)));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case TIME_START:
		    // 开始时间变化时，结束日期和时间按同样的差值平移
		    start = (String) endBtnDate.getText();
		    String startTime = (String) startBtnTime.getText();
		    String endTime = (String) endBtnTime.getText();
		    SimpleDateFormat sdf5 =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf6 =  new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf7 =  new SimpleDateFormat("HH:mm");
			String hourSelected  = dateTime.getHours()<10?"0"+dateTime.getHours():""+dateTime.getHours();		
			String minuteSelected = dateTime.getMinutes()<10?"0"+dateTime.getMinutes():""+dateTime.getMinutes();
			String newStartTime2 = hourSelected+":"+minuteSelected;
			startBtnTime.setText(newStartTime2);
			try {
				Date timeStart = sdf7.parse(startTime);
				Date newTime = sdf7.parse(newStartTime2);
				Date date = sdf5.parse(start+" "+endTime);
				long starttimel = timeStart.getTime();
				long newStartl = newTime.getTime();
				long datel = date.getTime();
				// Both times are parsed as bare "HH:mm" on the same base day, so their difference
				// is the shift in time of day. With an old start of 09:00, a new start of 10:30
				// and an end of 11:00, the end becomes 12:30. A shift past midnight also moves the
				// end date.
				long datenl = datel-(starttimel-newStartl);
				Date date2 = new Date(datenl);
				start = sdf6.format(date2);
				endTime = sdf7.format(date2);
				endBtnDate.setText(start);
				endBtnTime.setText(endTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    break;
		    
		case TIME_END:
			start = (String) startBtnDate.getText();
		    String startTime2 = startBtnTime.getText();
		    String endDay2 = endBtnDate.getText();
		    SimpleDateFormat sdf8 =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf9 =  new SimpleDateFormat("HH:mm");
			String hourSelected2  = dateTime.getHours()<10?"0"+dateTime.getHours():""+dateTime.getHours();		
			String minuteSelected2 = dateTime.getMinutes()<10?"0"+dateTime.getMinutes():""+dateTime.getMinutes();
			String newEndTime2 = hourSelected2+":"+minuteSelected2;
			String startDate = start+" "+startTime2;
			String endDate = endDay2+" "+newEndTime2;
			try {
				Date startDate2 = sdf8.parse(startDate);
				Date endDate2 = sdf8.parse(endDate);
				long startl = startDate2.getTime();
				long endl = endDate2.getTime();
				// An end time before the start is clamped to the start time. Only the end time
				// button is written; the end date stays.
				if(endl<startl){
					endl = startl;
				}
				endBtnTime.setText(sdf9.format(new Date(endl)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    break;
		}

	}

	/**
	 * Date buttons must hold "yyyy-MM-dd" and time buttons "H:mm"; other numeric text throws
	 * NumberFormatException. Empty text leaves the widget's own default. Codes other than the four
	 * picker codes return null.
	 */
	private static DateTime setDateTimeType(Shell shell,final Button startBtnDate,final Button endBtnDate,final Button startBtnTime,
			final Button endBtnTime,int positonEvent) {
		DateTime dateTime = null;
		switch (positonEvent) {
		case DATE_START:
			 dateTime = new DateTime(shell, SWT.CALENDAR | SWT.BORDER);
			 String startTime = (String) startBtnDate.getText();
			 if(!StringUtil.isNullOrEmpty(startTime)){
				String[] start = startTime.split("-");
				int startYear = Integer.parseInt(start[0]);
				// SWT DateTime months run from 0 to 11, so the month from the text is reduced by
				// one; handleOK adds it back.
				int startMonth = Integer.parseInt(start[1])-1;
				int startDay = Integer.parseInt(start[2]);
				dateTime.setDate(startYear,startMonth,startDay); 
			 }
		 	break;

		case DATE_END:
			dateTime = new DateTime(shell, SWT.CALENDAR | SWT.BORDER);
			String endTime = (String) endBtnDate.getText();
			if(!StringUtil.isNullOrEmpty(endTime)){
			 	String[] end = endTime.split("-");
			 	int endYear = Integer.parseInt(end[0]);
			 	int endMonth = Integer.parseInt(end[1])-1;
			 	int endDay = Integer.parseInt(end[2]);
			 	dateTime.setDate(endYear,endMonth,endDay); 
			}
	 		break;
		case TIME_START:
			 dateTime = new DateTime(shell, SWT.TIME | SWT.SHORT);
			 String startTime2 = (String) startBtnTime.getText();
			 if(!StringUtil.isNullOrEmpty(startTime2)){
				String[] start = startTime2.split(":");
				String hour = start[0];
				String minutes = start[1];
				int hour2 = Integer.parseInt(hour);
				int minutes2 = Integer.parseInt(minutes);
				// Seconds are always reset to 0, because the time pickers and the button text both
				// work only in hours and minutes.
				dateTime.setTime(hour2, minutes2, 0);
			 }
		 	break;
		case TIME_END:
			dateTime = new DateTime(shell, SWT.TIME | SWT.SHORT);
			String endTime2 = (String) endBtnTime.getText();
			if(!StringUtil.isNullOrEmpty(endTime2)){
			 	String[] endt = endTime2.split(":");
			 	String hour = endt[0];
			 	String minutes = endt[1];
			 	int hour2 = Integer.parseInt(hour);
			 	int minutes2 = Integer.parseInt(minutes);
			 	dateTime.setTime(hour2, minutes2, 0);
			}
			break;
		}
		return  dateTime;
	}
}
