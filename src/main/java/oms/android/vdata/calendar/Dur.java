/*
 * Holds a signed duration as separate week, day, hour, minute and second counts. It is built
 * either by matching duration text or by splitting a total number of seconds. The numeric
 * constructors never fill weeks and fold them into days instead. getMillis folds all fields back
 * into one signed millisecond count, which getTime adds to a start date and which toString writes
 * back as text.
 */
package oms.android.vdata.calendar;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An RFC 2445 duration such as -PT15M, PT1H30M, P1D or P1W.
 */
public class Dur {
	private static final Pattern DUR = Pattern
			.compile("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

	private int weeks;
	private int days;
	private int hours;
	private int minutes;
	private int seconds;
	private boolean negative;

	/**
	 * Throws IllegalArgumentException for text that is not a duration.
	 */
	public Dur(String value) {
		Matcher m = value == null ? null : DUR.matcher(value.trim());
		// Every part of the pattern is optional, so it alone would accept "P", "PT" or "P1DT". A
		// value ending in P or T is therefore rejected here, and so is null.
		if (m == null || !m.matches() || value.trim().endsWith("P") || value.trim().endsWith("T")) {
			throw new IllegalArgumentException("Invalid duration: " + value);
		}
		negative = "-".equals(m.group(1));
		weeks = toInt(m.group(2));
		days = toInt(m.group(3));
		hours = toInt(m.group(4));
		minutes = toInt(m.group(5));
		seconds = toInt(m.group(6));
	}

	/**
	 * A negative total makes a negative duration of the same size: (0, 0, -15, 0) is -PT15M.
	 */
	public Dur(int days, int hours, int minutes, int seconds) {
		// The total is computed in long so large day counts cannot overflow before the split. For
		// example, (0, 1, 30, 0) gives 5400 seconds, which reads back as PT1H30M.
		this(((days * 24L + hours) * 60 + minutes) * 60 + seconds);
	}

	/**
	 * The time from start to end in days, hours, minutes and seconds.
	 */
	public Dur(Date start, Date end) {
		// Integer division drops any fraction of a second, rounding toward zero.
		this((end.getTime() - start.getTime()) / 1000);
	}

	private Dur(long totalSeconds) {
		negative = totalSeconds < 0;
		// Splits the magnitude, leaving weeks at 0. For example, 90061 seconds becomes 1 day, 1
		// hour, 1 minute and 1 second.
		long s = Math.abs(totalSeconds);
		days = (int) (s / 86400);
		hours = (int) (s % 86400 / 3600);
		minutes = (int) (s % 3600 / 60);
		seconds = (int) (s % 60);
	}

	private static int toInt(String s) {
		return s == null ? 0 : Integer.parseInt(s);
	}

	public Date getTime(Date start) {
		return new Date(start.getTime() + getMillis());
	}

	long getMillis() {
		// Weeks count as 7 days each. For example, -PT15M gives 900 seconds, returned as -900000.
		long s = (((weeks * 7L + days) * 24 + hours) * 60 + minutes) * 60 + seconds;
		return (negative ? -s : s) * 1000;
	}

	public int getWeeks() {
		return weeks;
	}

	public int getDays() {
		return days;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public boolean isNegative() {
		return negative;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(negative ? "-P" : "P");
		if (weeks > 0) {
			b.append(weeks).append('W');
		}
		if (days > 0) {
			b.append(days).append('D');
		}
		// A zero duration still needs a time part, so it is written as PT0S. With only weeks or
		// days set, the T is left out, as in P1D.
		if (hours > 0 || minutes > 0 || seconds > 0 || (weeks == 0 && days == 0)) {
			b.append('T');
			if (hours > 0) {
				b.append(hours).append('H');
			}
			if (minutes > 0) {
				b.append(minutes).append('M');
			}
			if (seconds > 0 || (hours == 0 && minutes == 0)) {
				b.append(seconds).append('S');
			}
		}
		return b.toString();
	}
}
