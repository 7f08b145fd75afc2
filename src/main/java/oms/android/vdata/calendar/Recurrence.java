/*
 * Converts between EventRecurrence and the vCalendar 1.0 rule text laid out by VersitRecurrence.
 * createRecurrenceValue picks a rule type from the frequency and from which by-day, by-month-day
 * or by-month lists are set, then builds the item text. An Items or VersitRecurrenceYearlyByMonth
 * object then adds the prefix, the interval and the end. parseRecurrenceValue reads the prefix
 * back to a type, takes a trailing #count or date as the end, and sorts the remaining tokens into
 * the list that type uses. Malformed text comes back as null rather than an exception.
 */
package oms.android.vdata.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an EventRecurrence into the vCalendar 1.0 rule text (e.g. "W1 MO FR #10") and back.
 */
public class Recurrence {

	/**
	 * Places already-formatted item text between the prefix and the end, so this one subclass
	 * serves every type except yearly by month.
	 */
	private static class Items extends VersitRecurrence {
		private final String items;

		Items(int type, Integer interval, Integer count, VersitDateTime end, String items) {
			super(interval, count, end);
			setRepeatType(type);
			this.items = items;
		}

		@Override
		protected void insertItems(StringBuilder builder) {
			builder.append(items);
		}
	}

	public static String createRecurrenceValue(EventRecurrence r) {
		Integer count = r.count > 0 ? Integer.valueOf(r.count) : null;
		VersitDateTime end = null;
		if (r.until != null && r.until.length() > 0) {
			// A date-only UNTIL of 8 characters gets midnight appended so parseDateTime can read
			// it. An unreadable UNTIL is dropped, so the rule ends by count or with #0.
			Long t = CalendarStruct.parseDateTime(r.until.length() == 8 ? r.until + "T000000" : r.until);
			if (t != null) {
				end = new VersitDateTime(t.longValue());
			}
		}
		StringBuilder items = new StringBuilder();
		int type;
		switch (r.freq) {
		case EventRecurrence.WEEKLY:
			type = 1;
			for (int i = 0; i < r.bydayCount; i++) {
				items.append(' ').append(EventRecurrence.day2String(r.byday[i]));
			}
			break;
		case EventRecurrence.MONTHLY:
			if (r.bydayCount > 0) {
				type = 2;
				for (int i = 0; i < r.bydayCount; i++) {
					// Each ordinal is written as a number then a sign, before its day: 2 with TU
					// gives " 2+ TU", and -1 with FR gives " 1- FR". An ordinal of 0 writes only
					// the day.
					int n = r.bydayNum == null ? 0 : r.bydayNum[i];
					if (n != 0) {
						items.append(' ').append(Math.abs(n)).append(n < 0 ? '-' : '+');
					}
					items.append(' ').append(EventRecurrence.day2String(r.byday[i]));
				}
			} else {
				type = 3;
				for (int i = 0; i < r.bymonthdayCount; i++) {
					int n = r.bymonthday[i];
					// A month day takes a trailing '-' only when negative: -1 gives " 1-" and 15
					// gives " 15".
					items.append(' ').append(Math.abs(n)).append(n < 0 ? "-" : "");
				}
			}
			break;
		case EventRecurrence.YEARLY:
			if (r.bymonthCount > 0) {
				List<Integer> months = new ArrayList<Integer>();
				for (int i = 0; i < r.bymonthCount; i++) {
					months.add(r.bymonth[i]);
				}
				// Yearly by month is the one case built by VersitRecurrenceYearlyByMonth. A yearly
				// rule without months falls back to type 5 with no items.
				return new VersitRecurrenceYearlyByMonth(r.interval, count, end, months).toString();
			}
			type = 5;
			break;
		default:
			// Daily and any unknown freq both become type 0 with no items.
			type = 0;
		}
		return new Items(type, r.interval, count, end, items.toString()).toString();
	}

	/**
	 * Inverse of createRecurrenceValue; the end date is kept as written. Null when the text is no
	 * rule.
	 */
	public static EventRecurrence parseRecurrenceValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		try {
			String[] tokens = value.trim().split("\\s+");
			String head = tokens[0].toUpperCase();
			int type = -1;
			// No prefix begins another, so at most one can match. Requiring the rest of the head
			// to be digits rejects heads such as "W" or "WX", whose interval could not be read.
			for (int i = VersitRecurrence.PREFIXES.length - 1; i >= 0; i--) {
				String p = VersitRecurrence.PREFIXES[i];
				if (head.startsWith(p) && head.substring(p.length()).matches("\\d+")) {
					type = i;
				}
			}
			if (type < 0) {
				return null;
			}
			EventRecurrence r = new EventRecurrence();
			// Maps the type index to a frequency in PREFIXES order, so the two monthly types share
			// one freq and the two yearly types share another.
			r.freq = new int[] { EventRecurrence.DAILY, EventRecurrence.WEEKLY, EventRecurrence.MONTHLY,
					EventRecurrence.MONTHLY, EventRecurrence.YEARLY, EventRecurrence.YEARLY }[type];
			r.interval = Integer.parseInt(head.substring(VersitRecurrence.PREFIXES[type].length()));
			int last = tokens.length;
			if (last > 1) {
				String tail = tokens[last - 1];
				// Only the last token can be the end. "#n" sets count, and "#0" leaves count at 0,
				// meaning no limit. An 8-digit date with an optional time sets until. Anything
				// else is kept as an item.
				if (tail.startsWith("#")) {
					r.count = Integer.parseInt(tail.substring(1));
					last--;
				} else if (tail.matches("\\d{8}(T\\d{6}Z?)?")) {
					r.until = tail;
					last--;
				}
			}
			List<Integer> days = new ArrayList<Integer>();
			List<Integer> nums = new ArrayList<Integer>();
			int num = 0;
			for (int i = 1; i < last; i++) {
				String t = tokens[i].toUpperCase();
				if (t.matches("[A-Z]{2}")) {
					days.add(EventRecurrence.string2Day(t));
					nums.add(num);
				} else if (type == 2) {
					// In MP rules an ordinal such as "2+" or "1-" is remembered and attached to
					// every day after it. For example, "MP1 1- FR" gives FR with -1.
					num = Integer.parseInt(t.substring(0, t.length() - 1)) * (t.endsWith("-") ? -1 : 1);
				} else if (type >= 3) {
					nums.add(t.endsWith("-") ? -Integer.parseInt(t.substring(0, t.length() - 1))
							: Integer.parseInt(t.replace("+", "")));
				}
			}
			if (type == 1 || type == 2) {
				r.bydayCount = days.size();
				r.byday = toArray(days);
				r.bydayNum = toArray(nums);
			} else if (type == 3) {
				r.bymonthdayCount = nums.size();
				r.bymonthday = toArray(nums);
			} else if (type == 4) {
				r.bymonthCount = nums.size();
				r.bymonth = toArray(nums);
			}
			return r;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (StringIndexOutOfBoundsException e) {
			return null;
		}
	}

	private static int[] toArray(List<Integer> list) {
		int[] a = new int[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}
}
