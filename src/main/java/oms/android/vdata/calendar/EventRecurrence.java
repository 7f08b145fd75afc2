/*
 * Holds one recurrence rule as public fields that callers fill or read directly. parse reads RRULE
 * text into these fields and toString writes them back. Frequencies are the codes DAILY to YEARLY
 * in name order. Each weekday is a single bit, so day sets combine with OR. Each by-list is an
 * array with a separate count field, and readers use that count as the array's length.
 */
package oms.android.vdata.calendar;

/**
 * An RFC 2445 RRULE: FREQ, UNTIL, COUNT, INTERVAL, BYDAY, BYMONTHDAY and BYMONTH. Weekdays are
 * the flags SU..SA; bydayNum holds each day's ordinal (0 for every week, -1 for the last).
 */
public class EventRecurrence {
	public static final int DAILY = 4;
	public static final int WEEKLY = 5;
	public static final int MONTHLY = 6;
	public static final int YEARLY = 7;

	/**
	 * Each day's bit is SU shifted left by the day's index in DAY_NAMES, which day2String and
	 * string2Day both rely on: TU is SU << 2.
	 */
	public static final int SU = 0x10000;
	public static final int MO = 0x20000;
	public static final int TU = 0x40000;
	public static final int WE = 0x80000;
	public static final int TH = 0x100000;
	public static final int FR = 0x200000;
	public static final int SA = 0x400000;

	private static final String[] FREQ_NAMES = { "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
	private static final String[] DAY_NAMES = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	/**
	 * Zero means no frequency has been read; parse refuses to finish with it.
	 */
	public int freq;
	public String until;
	/**
	 * toString treats a count or interval of 0 as unset and leaves it out.
	 */
	public int count;
	public int interval;
	public int[] byday;
	/**
	 * Runs parallel to byday: entry i is the ordinal for byday[i]. For example, BYDAY=2MO,-1FR
	 * gives byday {MO, FR} and bydayNum {2, -1}.
	 */
	public int[] bydayNum;
	public int bydayCount;
	public int[] bymonthday;
	public int bymonthdayCount;
	public int[] bymonth;
	public int bymonthCount;

	public EventRecurrence() {
	}

	/**
	 * Day flag (SU..SA) to its two-letter name, null if it is none.
	 */
	public static String day2String(int day) {
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if (day == (SU << i)) {
				return DAY_NAMES[i];
			}
		}
		return null;
	}

	/**
	 * Two-letter day name to its flag; IllegalArgumentException for any other text.
	 */
	public static int string2Day(String s) {
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if (DAY_NAMES[i].equals(s)) {
				return SU << i;
			}
		}
		throw new IllegalArgumentException("Bad weekday: " + s);
	}

	/**
	 * True only for a weekly rule with exactly five day entries, none with an ordinal, whose bits
	 * together cover Monday to Friday. A repeated day leaves a gap and fails the check.
	 */
	public boolean repeatsOnEveryWeekDay() {
		if (freq != WEEKLY || bydayCount != 5) {
			return false;
		}
		int days = 0;
		for (int i = 0; i < bydayCount; i++) {
			if (bydayNum != null && bydayNum[i] != 0) {
				return false;
			}
			days |= byday[i];
		}
		return days == (MO | TU | WE | TH | FR);
	}

	/**
	 * Matches a monthly rule with exactly one weekday and no month days, as in BYDAY=2TU.
	 */
	public boolean repeatsMonthlyOnDayCount() {
		return freq == MONTHLY && bydayCount == 1 && bymonthdayCount == 0;
	}

	/**
	 * Replaces every field. Unknown parts (e.g. WKST) are skipped; a bad FREQ, number or weekday
	 * throws IllegalArgumentException.
	 */
	public void parse(String rule) {
		// Clears every field first, so nothing from an earlier parse survives. A rule that fails
		// partway leaves only the fields read before the failure.
		freq = count = interval = bydayCount = bymonthdayCount = bymonthCount = 0;
		until = null;
		byday = bydayNum = bymonthday = bymonth = null;
		if (rule == null) {
			throw new IllegalArgumentException("Empty rule");
		}
		try {
			for (String part : rule.trim().split(";")) {
				int eq = part.indexOf('=');
				if (eq < 0) {
					continue;
				}
				String key = part.substring(0, eq).trim().toUpperCase();
				String value = part.substring(eq + 1).trim();
				if ("FREQ".equals(key)) {
					// An unknown FREQ name leaves freq at 0, which the check after the loop turns
					// into an error. DAILY + i relies on FREQ_NAMES being in code order.
					for (int i = 0; i < FREQ_NAMES.length; i++) {
						if (FREQ_NAMES[i].equals(value)) {
							freq = DAILY + i;
						}
					}
				} else if ("UNTIL".equals(key)) {
					until = value;
				} else if ("COUNT".equals(key)) {
					count = Integer.parseInt(value);
				} else if ("INTERVAL".equals(key)) {
					interval = Integer.parseInt(value);
				} else if ("BYDAY".equals(key)) {
					String[] days = value.split(",");
					bydayCount = days.length;
					byday = new int[bydayCount];
					bydayNum = new int[bydayCount];
					for (int i = 0; i < bydayCount; i++) {
						String d = days[i].trim();
						int len = d.length();
						// The last two characters are the day and the rest is its ordinal: "-1SU"
						// gives SU and -1, "+2MO" gives MO and 2, and "MO" gives 0. A token
						// shorter than two characters throws an index error, which is reported as
						// a bad rule.
						byday[i] = string2Day(d.substring(len - 2));
						String num = d.substring(0, len - 2).replace("+", "");
						bydayNum[i] = num.length() == 0 ? 0 : Integer.parseInt(num);
					}
				} else if ("BYMONTHDAY".equals(key)) {
					bymonthday = parseList(value);
					bymonthdayCount = bymonthday.length;
				} else if ("BYMONTH".equals(key)) {
					bymonth = parseList(value);
					bymonthCount = bymonth.length;
				}
			}
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Bad rule: " + rule, e);
		}
		if (freq == 0) {
			throw new IllegalArgumentException("No FREQ in: " + rule);
		}
	}

	private static int[] parseList(String value) {
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i].trim().replace("+", ""));
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("FREQ=");
		// An unset or unknown freq writes an empty FREQ=.
		b.append(freq >= DAILY && freq <= YEARLY ? FREQ_NAMES[freq - DAILY] : "");
		if (until != null && until.length() > 0) {
			b.append(";UNTIL=").append(until);
		}
		if (count > 0) {
			b.append(";COUNT=").append(count);
		}
		if (interval > 0) {
			b.append(";INTERVAL=").append(interval);
		}
		if (bydayCount > 0) {
			b.append(";BYDAY=");
			for (int i = 0; i < bydayCount; i++) {
				if (i > 0) {
					b.append(',');
				}
				// An ordinal is printed before its day, and 0 prints nothing, so the output reads
				// back the same: 2MO, -1FR, MO. A "+" read by parse is not written back.
				if (bydayNum != null && bydayNum[i] != 0) {
					b.append(bydayNum[i]);
				}
				b.append(day2String(byday[i]));
			}
		}
		appendList(b, ";BYMONTHDAY=", bymonthday, bymonthdayCount);
		appendList(b, ";BYMONTH=", bymonth, bymonthCount);
		return b.toString();
	}

	/**
	 * Writes nothing when n is 0; otherwise the name comes before the first value and commas
	 * before the rest.
	 */
	private static void appendList(StringBuilder b, String name, int[] values, int n) {
		for (int i = 0; i < n; i++) {
			b.append(i == 0 ? name : ",").append(values[i]);
		}
	}
}
