/*
 * Exercises recurrence expansion. RecurIteratorFactory builds an IRecurIterator from an event
 * start, a parsed EventRecurrence and a time to begin from, and the expand helper lists its
 * occurrences as text. Other tests cover EventRecurrencOperator's conversion of exception dates
 * and rules to and from their stored column text, and the repeat choices it offers for a given
 * start. Each test runs with UTC as the default zone.
 */
package oms.ods.syncml.datastore.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.EventRecurrence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RecurrenceExpansionTest {
	private TimeZone saved;

	@Before
	public void utc() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	private static long t(String s) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.parse(s).getTime();
	}

	private static EventRecurrence rule(String s) {
		EventRecurrence r = new EventRecurrence();
		r.parse(s);
		return r;
	}

	/** The start (when the rule allows it) and the following occurrences, n in all. */
	private static String[] expand(String start, String rule, int n) throws ParseException {
		// Iteration begins at the start itself, so the first occurrence can be the start.
		IRecurIterator it = RecurIteratorFactory.getIterator(t(start), rule(rule), t(start));
		String[] out = new String[n];
		// This formatter uses the default zone, which utc sets to UTC, so its output matches the
		// text given to t.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int i = 0;
		// When the start is no occurrence of the rule it is left out, and all n values come from
		// getNext.
		if (it.isStartTimeLegal()) {
			out[i++] = f.format(it.getStartTime());
		}
		while (i < n) {
			out[i++] = f.format(it.getNext());
		}
		return out;
	}

	@Test
	public void expandsWeeklyMonthlyYearly() throws ParseException {
		// 2024-12-23 is a Monday; MO,WE gives the Monday and the Wednesday of each week across the
		// year end, ten in all as COUNT asks.
		assertArrayEquals(new String[] { "2024-12-23 09:00", "2024-12-25 09:00", "2024-12-30 09:00",
				"2025-01-01 09:00", "2025-01-06 09:00", "2025-01-08 09:00", "2025-01-13 09:00",
				"2025-01-15 09:00", "2025-01-20 09:00", "2025-01-22 09:00" },
				expand("2024-12-23 09:00", "FREQ=WEEKLY;COUNT=10;BYDAY=MO,WE", 10));
		// 2TU is the second Tuesday of each month: 12 November, 10 December, 14 January, 11
		// February.
		assertArrayEquals(new String[] { "2024-11-12 10:00", "2024-12-10 10:00", "2025-01-14 10:00",
				"2025-02-11 10:00" }, expand("2024-11-12 10:00", "FREQ=MONTHLY;BYDAY=2TU", 4));
		assertArrayEquals(new String[] { "2023-12-31 08:00", "2024-12-31 08:00", "2025-12-31 08:00" },
				expand("2023-12-31 08:00", "FREQ=YEARLY;BYMONTH=12;BYMONTHDAY=31", 3));
	}

	@Test
	public void iteratorBoundaries() throws ParseException {
		// A daily rule crosses the year end to 1 January.
		assertArrayEquals(new String[] { "2024-12-31 07:00", "2025-01-01 07:00" },
				expand("2024-12-31 07:00", "FREQ=DAILY", 2));
		// months without a 31st are skipped
		assertArrayEquals(new String[] { "2025-01-31 12:00", "2025-03-31 12:00", "2025-05-31 12:00",
				"2025-07-31 12:00", "2025-08-31 12:00" }, expand("2025-01-31 12:00", "FREQ=MONTHLY;BYMONTHDAY=31", 5));
		// -1FR is the month's last Friday: 29 November, 27 December, then 31 January.
		assertArrayEquals(new String[] { "2024-11-29 10:00", "2024-12-27 10:00", "2025-01-31 10:00" },
				expand("2024-11-29 10:00", "FREQ=MONTHLY;BYDAY=-1FR", 3));
		// A yearly rule from 29 February occurs only in leap years, so the next one is 2028.
		assertArrayEquals(new String[] { "2024-02-29 10:00", "2028-02-29 10:00" },
				expand("2024-02-29 10:00", "FREQ=YEARLY", 2));
		// a start the rule does not allow moves to the first occurrence after it
		IRecurIterator it = RecurIteratorFactory.getIterator(t("2024-11-13 10:00"), rule("FREQ=MONTHLY;BYDAY=2TU"),
				t("2024-11-13 10:00"));
		// The second Tuesday of November 2024 is the 12th, so the 13th is no occurrence and the
		// next one is the second Tuesday of December.
		assertFalse(it.isStartTimeLegal());
		assertEquals(t("2024-12-10 10:00"), it.getNext());
		// With a begin time after the start, the first getNext is expected to give that begin
		// time, 15 June, and not the yearly date 1 March 2025.
		it = RecurIteratorFactory.getIterator(t("2024-03-01 10:00"), rule("FREQ=YEARLY"), t("2024-06-15 10:00"));
		assertEquals(t("2024-06-15 10:00"), it.getNext());
	}

	@Test
	public void exceptionDatesAndDialogRules() throws ParseException {
		EventStruct ev = new EventStruct();
		ev.setExdates(new long[] { t("2024-12-25 09:00"), t("2025-01-01 09:00") });
		// Exception dates are stored as UTC basic-format times joined by commas; getExdate reads
		// them back, and gives null for empty text.
		String column = EventRecurrencOperator.getExdateValue(ev);
		assertEquals("20241225T090000Z,20250101T090000Z", column);
		assertArrayEquals(ev.getExdates(), EventRecurrencOperator.getExdate(column));
		assertNull(EventRecurrencOperator.getExdate(""));

		ev.setRrules(new EventRecurrence[] { rule("FREQ=WEEKLY;COUNT=3;BYDAY=MO"), rule("FREQ=DAILY") });
		// Several rules are stored one per line, and getEventRecurrence splits them back into two.
		String rrule = EventRecurrencOperator.getRecureRuleValue(ev);
		assertEquals("FREQ=WEEKLY;COUNT=3;BYDAY=MO\nFREQ=DAILY", rrule);
		assertEquals(2, EventRecurrencOperator.getEventRecurrence(rrule).length);

		EventRecurrencOperator op = new EventRecurrencOperator();
		// The dialog's repeat choices depend on the start, 29 November 2024, a Friday.
		op.setStartTime(t("2024-11-29 10:00"));
		// Choice 0 gives no rule.
		assertNull(op.getRecurrenceRule(0));
		// Each of the choices 1 to 6 gives a rule that getRepeatPosition maps back to the same
		// choice, and whose expansion includes the start itself.
		for (int k = 1; k <= 6; k++) {
			ev.setRrules(op.getRecurrenceRule(k));
			assertEquals(k, op.getRepeatPosition(ev));
			IRecurIterator it = RecurIteratorFactory.getIterator(t("2024-11-29 10:00"), ev.getRrules()[0],
					t("2024-11-29 10:00"));
			assertTrue("position " + k, it.isStartTimeLegal());
		}
		// the fifth Friday of November is the month's last
		assertEquals("FREQ=MONTHLY;BYDAY=-1FR", op.getRecurrenceRule(4)[0].toString());
		ev.setRrules(new EventRecurrence[] { rule("FREQ=DAILY;INTERVAL=3") });
		// A rule that none of the choices give, every third day, maps to position 7.
		assertEquals(7, op.getRepeatPosition(ev));
	}
}
