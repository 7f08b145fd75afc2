/*
 * Formats and parses dates with SimpleDateFormat and converts between epoch milliseconds and the
 * compact yyyyMMddTHHmmssZ text used by the getGMT and getUTC pairs. The getGMT pair turns
 * milliseconds into the wall-clock fields of a given zone and back, and getAlldayTime chains them
 * to carry a wall-clock time from one zone into the default zone. The getUTC pair deals only in
 * calendar dates on the Asia/Hong_Kong clock. Every method is static and builds its own formatter
 * or Calendar per call, so no state is shared.
 */
package oms.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 日期时间转换方法类
 */
public class DateTime {
	
	public static final String FMT_0 = "yyyy-MM-dd-HH-mm-ss";
	public static final String FMT_1 = "yyyyMMdd'T'HHmmss'Z'";	// GMT 格林尼治时间
	public static final String FMT_2 = "yyyyMMdd";
	public static final String FMT_3 = "yyyy-MM-dd";
	public static final String FMT_4 = "yyyy-MM-dd HH:mm:ss";
	public static final long DT_MIN = 946656000000L; // 2000/1/1 0:0:0 (UTC+8)
	
	/**
	 * 日期转字符串
	 */
	public static String dtToString(Date date, String format) {
		// A new SimpleDateFormat per call, because that class keeps parse state and is not safe to
		// share across threads.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
	/**
	 * 长整形转字符串
	 */
	public static String dtToString(long date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(date));
	}
	
	/**
	 * 字符串转长整型日期
	 */
	public static long dtToLong(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long d = 0;
		try {
			// A parse failure is only printed and yields 0, which callers can't tell apart from
			// the epoch itself.
			d = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * 字符串转日期
	 */
	public static Date stringToDt(String date, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.parse(date);
	}
	
	/**
	 * 获取长整型日期的年
	 */
	public static String getYear(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return sdf.format(new Date(date));
	}
	
	/**
	 * 获取日期年
	 */
	public static String getYear(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return sdf.format(date);
	}
	
	/**
	 * 获取长整型日期月
	 */
	public static String getMonth(long date) {
		// Pattern "M" gives the month without padding, e.g. "3" for March; "d" below does the same
		// for the day.
		SimpleDateFormat f = new SimpleDateFormat("M");
		return f.format(new Date(date));
	}
	
	/**
	 * 获取日期月
	 */
	public static String getMonth(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("M");
		return f.format(date);
	}
	
	/**
	 * 获取长整型日期日
	 */
	public static String getDay(long date) {
		SimpleDateFormat f = new SimpleDateFormat("d");
		return f.format(new Date(date));
	}
	
	/**
	 * 获取日期日
	 */
	public static String getDay(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("d");
		return f.format(date);
	}

	/**
	 * 直接返回传入的毫秒数，不做时区转换
	 * @param Time 毫秒数时间
	 * @param fromTimeZone 源时区（未使用）
	 * @param toTimeZone 目标时区（未使用）
	 * @return 传入的毫秒数
	 */
	public static long getTime(long Time, String fromTimeZone, String toTimeZone) {
		return Time;
	}
	
	/**
	 * 将传入的毫秒数按指定时区转成GMT时间(yyyyMMddTHHmmssZ)格式，再按系统时区转回毫秒数
	 * @param GMTTime 毫秒数时间
	 * @param tz 时区
	 * @return 系统时区对应的毫秒数
	 */
	public static long getAlldayTime(long GMTTime, String tz) {
		String gmt = getGMT(GMTTime, tz);
		String GMTID = TimeZone.getDefault().getID();
		// Example: GMTTime 0 with tz "GMT" gives "19700101T000000Z"; reread in a default zone of
		// UTC+8, that same wall clock is -28800000.
		long time = getGMT(gmt, GMTID);
		return time;
	}
	
	public static long getGMT(String DateTime, String tz){
		// Fixed positions: year 0-3, month 4-5, day 6-7, index 8 skipped as the 'T', then hour,
		// minute and second at 9-14; the text needs at least 15 characters and the trailing 'Z' is
		// ignored.
		int year = Integer.valueOf(DateTime.substring(0, 4));
		int month = Integer.valueOf(DateTime.substring(4, 6));
		int day = Integer.valueOf(DateTime.substring(6, 8));
		
		int hour = Integer.valueOf(DateTime.substring(9, 11));
		int min = Integer.valueOf(DateTime.substring(11, 13));
		int sec = Integer.valueOf(DateTime.substring(13, 15));
		
		// An unknown zone ID yields GMT, as TimeZone.getTimeZone does.
		Calendar now = GregorianCalendar.getInstance(TimeZone.getTimeZone(tz));
		
		// Calendar months are zero-based, hence month - 1.
		now.set(year, month - 1, day, hour, min, sec);

		// set leaves the milliseconds of the current instant in place, so dividing and multiplying
		// by 1000 drops them and makes the result repeatable.
		return (now.getTimeInMillis()/1000)*1000;
	}
	
	public static String getGMT(long time, String tz) {
		
		TimeZone dtz;
		// When StringUtil.isNullOrEmpty accepts tz, the default zone is used instead.
		if(StringUtil.isNullOrEmpty(tz)) {
			dtz = TimeZone.getDefault();
		}else {
			dtz = TimeZone.getTimeZone(tz);
		}
		
		Calendar now = GregorianCalendar.getInstance(dtz);
		now.setTimeInMillis(time);
		
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		int sec = now.get(Calendar.SECOND);
		
		// Example: 5 March 2009 14:07:09 in the chosen zone gives "20090305T140709Z".
		String dateTime = String.format("%04d", year) + String.format("%02d", month) + String.format("%02dT", day);
		dateTime = dateTime + String.format("%02d", hour) + String.format("%02d", min) + String.format("%02dZ", sec);
		
		return dateTime;
	}
	
	public static long getUTC(String DateTime){
		int year = Integer.valueOf(DateTime.substring(0, 4));
		int month = Integer.valueOf(DateTime.substring(4, 6));
		int day = Integer.valueOf(DateTime.substring(6, 8));
		
		// Only the date is read and the time is fixed at 08:00:00 on the Asia/Hong_Kong clock, so
		// just the first 8 characters are needed.
		int hour = 8;
		int min = 0;
		int sec = 0;
		
		Calendar now = GregorianCalendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
		
		now.set(year, month - 1, day, hour, min, sec);

		return (now.getTimeInMillis()/1000)*1000;
	}
	
	public static String getUTC(long time) {
		
		Calendar now = GregorianCalendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
		now.setTimeInMillis(time);
		
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		
		// Time fields are fixed at zero, so the result is the Hong Kong date followed by T000000Z.
		int hour = 0;
		int min = 0;
		int sec = 0;
		
		String dateTime = String.format("%04d", year) + String.format("%02d", month) + String.format("%02dT", day);
		dateTime = dateTime + String.format("%02d", hour) + String.format("%02d", min) + String.format("%02dZ", sec);
		
		return dateTime;
	}
}
