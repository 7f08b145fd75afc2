package oms.ods.syncml.datastore.calendar;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.OdsLog;
import oms.ods.syncml.db.DatabaseOperator;

/**
 * Rules and exception dates between an event and its RRULE/EXDATE columns, and the rules of the
 * calendar dialog's repeat list (0 none, 1 daily, 2 Monday to Friday, 3 weekly, 4 monthly on the
 * nth weekday, 5 monthly on the day, 6 yearly, 7 any other rule).
 */
public class EventRecurrencOperator {
	private static final String TAG = "EventRecurrencOperator";

	private long mStartTime;

	public EventRecurrencOperator() {
	}

	/**
	 * The rules, one per line; null when the event has none.
	 */
	public static String getRecureRuleValue(EventStruct event) {
		EventRecurrence[] rrules = event.getRrules();
		if (rrules == null || rrules.length == 0) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (EventRecurrence r : rrules) {
			if (b.length() > 0) {
				b.append('\n');
			}
			b.append(r);
		}
		return b.toString();
	}

	/**
	 * Null for no text; lines that hold no rule are skipped.
	 */
	public static EventRecurrence[] getEventRecurrence(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		List<EventRecurrence> rules = new ArrayList<EventRecurrence>();
		for (String line : value.split("\n")) {
			try {
				EventRecurrence r = new EventRecurrence();
				r.parse(line);
				rules.add(r);
			} catch (IllegalArgumentException e) {
				OdsLog.w(TAG, "bad rule: " + line);
			}
		}
		return rules.isEmpty() ? null : rules.toArray(new EventRecurrence[rules.size()]);
	}

	/**
	 * The exception dates in UTC, comma separated; null when there are none.
	 */
	public static String getExdateValue(EventStruct event) {
		long[] exdates = event.getExdates();
		if (exdates == null || exdates.length == 0) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (long d : exdates) {
			if (b.length() > 0) {
				b.append(',');
			}
			b.append(CalendarStruct.formatDateTime(d));
		}
		return b.toString();
	}

	public static long[] getExdate(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		List<Long> dates = new ArrayList<Long>();
		for (String s : value.split(",")) {
			Long d = CalendarStruct.parseDateTime(s.trim());
			if (d != null) {
				dates.add(d);
			}
		}
		long[] result = new long[dates.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = dates.get(i);
		}
		return result;
	}

	/**
	 * The RRULE column of the event as stored; null when it has none or cannot be read.
	 */
	public static String getOriginalRuleValue(int eventId) {
		String rule = null;
		try {
			PreparedStatement ps = DatabaseOperator.instance().getConn()
					.prepareStatement("SELECT RRULE FROM EVENTS WHERE ID=?");
			ps.setInt(1, eventId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				rule = rs.getString(1);
			}
			rs.close();
			ps.close();
		} catch (SQLException e) {
			OdsLog.e(TAG, "rule of event " + eventId + " not read: " + e);
		}
		return rule;
	}

	/**
	 * Ends the series before instanceStart (the instance is deleted, or a new series takes over
	 * from it) and stores the rule. UNTIL is written in local form, which
	 * CalendarUtils.parseUntilDateString reads a second later.
	 */
	public static void updateRecurrenceUntil(long instanceStart, EventStruct ev, boolean isDelete)
			throws SQLException {
		EventRecurrence[] rrules = ev.getRrules();
		if (rrules == null || rrules.length == 0) {
			return;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		f.setTimeZone(ev.getTimezone() != null ? TimeZone.getTimeZone(ev.getTimezone()) : TimeZone.getDefault());
		rrules[0].until = f.format(instanceStart - 2000);
		rrules[0].count = 0;
		EventOperator.instance().update(ev, (int) ev.getEventId());
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	/**
	 * The rule of a repeat list position, taken from the start time; null for 0 and 7.
	 */
	public EventRecurrence[] getRecurrenceRule(int position) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mStartTime);
		int weekDay = EventRecurrence.SU << (c.get(Calendar.DAY_OF_WEEK) - 1);
		EventRecurrence r = new EventRecurrence();
		switch (position) {
		case 1:
			r.freq = EventRecurrence.DAILY;
			break;
		case 2:
			r.freq = EventRecurrence.WEEKLY;
			setByDay(r, new int[] { EventRecurrence.MO, EventRecurrence.TU, EventRecurrence.WE,
					EventRecurrence.TH, EventRecurrence.FR }, 0);
			break;
		case 3:
			r.freq = EventRecurrence.WEEKLY;
			setByDay(r, new int[] { weekDay }, 0);
			break;
		case 4:
			r.freq = EventRecurrence.MONTHLY;
			// the fifth weekday is the last one of the month
			int n = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			setByDay(r, new int[] { weekDay }, n == 5 ? -1 : n);
			break;
		case 5:
			r.freq = EventRecurrence.MONTHLY;
			r.bymonthday = new int[] { c.get(Calendar.DAY_OF_MONTH) };
			r.bymonthdayCount = 1;
			break;
		case 6:
			r.freq = EventRecurrence.YEARLY;
			r.bymonth = new int[] { c.get(Calendar.MONTH) + 1 };
			r.bymonthCount = 1;
			r.bymonthday = new int[] { c.get(Calendar.DAY_OF_MONTH) };
			r.bymonthdayCount = 1;
			break;
		default:
			return null;
		}
		return new EventRecurrence[] { r };
	}

	private static void setByDay(EventRecurrence r, int[] days, int num) {
		r.byday = days;
		r.bydayCount = days.length;
		r.bydayNum = new int[days.length];
		Arrays.fill(r.bydayNum, num);
	}

	/**
	 * The repeat list position of the event's first rule.
	 */
	public int getRepeatPosition(EventStruct event) {
		EventRecurrence[] rrules = event.getRrules();
		if (rrules == null || rrules.length == 0) {
			return 0;
		}
		EventRecurrence r = rrules[0];
		if (r.interval > 1) {
			return 7;
		}
		switch (r.freq) {
		case EventRecurrence.DAILY:
			return r.bydayCount == 0 && r.bymonthdayCount == 0 && r.bymonthCount == 0 ? 1 : 7;
		case EventRecurrence.WEEKLY:
			if (r.repeatsOnEveryWeekDay()) {
				return 2;
			}
			return r.bydayCount == 1 && (r.bydayNum == null || r.bydayNum[0] == 0) ? 3 : 7;
		case EventRecurrence.MONTHLY:
			if (r.repeatsMonthlyOnDayCount()) {
				return 4;
			}
			return r.bydayCount == 0 && r.bymonthdayCount == 1 ? 5 : 7;
		case EventRecurrence.YEARLY:
			return r.bydayCount == 0 && r.bymonthCount <= 1 && r.bymonthdayCount <= 1 ? 6 : 7;
		default:
			return 7;
		}
	}
}
