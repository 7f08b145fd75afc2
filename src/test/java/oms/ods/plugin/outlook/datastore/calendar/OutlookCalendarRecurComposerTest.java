/*
 * Checks OutlookCalendarRecurComposer by composing an event's recurrence into bytes and parsing
 * them back. event builds a one-hour event at START with a single rule. backFromOutlook feeds the
 * bytes from compose straight into parse on a second event, and roundTrip takes that event's first
 * rule. One test reads a raw field out of the composed bytes instead.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.EventRecurrence;

import org.junit.Test;

public class OutlookCalendarRecurComposerTest {

	// Tuesday 2024-03-12 09:00 to 10:00, local time
	private static final long START = new GregorianCalendar(2024, 2, 12, 9, 0).getTimeInMillis();

	private static EventStruct event(int freq, int[] byday, int[] bydayNum) {
		EventRecurrence rule = new EventRecurrence();
		rule.freq = freq;
		if (byday != null) {
			rule.byday = byday;
			rule.bydayNum = bydayNum;
			// bydayCount is set to the array's length, and bydayNum must be as long as byday.
			rule.bydayCount = byday.length;
		}
		EventStruct e = new EventStruct();
		e.setDtStart(START);
		e.setDtEnd(START + 3600000L);
		e.setAllDay(false);
		e.setRrules(new EventRecurrence[] { rule });
		return e;
	}

	/** The event as parse reads it back from what compose wrote for e. */
	private static EventStruct backFromOutlook(EventStruct e) {
		EventStruct back = new EventStruct();
		// Gets the same start and end as the composed event, so only the recurrence and the
		// exceptions can differ.
		back.setDtStart(START);
		back.setDtEnd(START + 3600000L);
		new OutlookCalendarRecurComposer().parse(new OutlookCalendarRecurComposer().compose(e), back);
		return back;
	}

	private static EventRecurrence roundTrip(EventStruct e) {
		return backFromOutlook(e).getRrules()[0];
	}

	@Test
	public void dailyFirstDateTimeIsInMinutes() {
		TimeZone zone = TimeZone.getDefault();
		// The composed value depends on the default zone, so the zone is pinned here and restored
		// in finally for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			byte[] recur = new OutlookCalendarRecurComposer().compose(event(EventRecurrence.DAILY, null, null));
			long midnight = new WindowsFileTime(NativeHelper.goToMidnight(START)).getQuadTime();
			// Four little-endian bytes at offset 10 of the composed array.
			int firstDateTime = ByteBuffer.wrap(recur, 10, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			assertEquals(960, firstDateTime);
			// The quad time of local midnight, divided by 600,000,000 and reduced modulo 1440,
			// must equal the stored value: 960 for this start in Shanghai.
			assertEquals((midnight / 600000000L) % 1440, firstDateTime);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void weekdayRulesKeepTheirDays() {
		int[] days = { EventRecurrence.MO, EventRecurrence.WE, EventRecurrence.FR };
		EventRecurrence weekly = roundTrip(event(EventRecurrence.WEEKLY, days, new int[3]));
		assertEquals(EventRecurrence.WEEKLY, weekly.freq);
		assertArrayEquals(days, weekly.byday);

		// every Tuesday, the second Tuesday and the last Friday of the month
		int[][] cases = { { EventRecurrence.TU, 0 }, { EventRecurrence.TU, 2 }, { EventRecurrence.FR, -1 } };
		for (int[] c : cases) {
			// A bydayNum of 0 keeps every matching weekday, 2 keeps the second and -1 keeps the
			// last; none of them may turn into month days.
			EventRecurrence monthly = roundTrip(event(EventRecurrence.MONTHLY, new int[] { c[0] }, new int[] { c[1] }));
			assertEquals(EventRecurrence.MONTHLY, monthly.freq);
			assertEquals(0, monthly.bymonthdayCount);
			assertArrayEquals(new int[] { c[0] }, monthly.byday);
			assertArrayEquals(new int[] { c[1] }, monthly.bydayNum);
		}
	}

	@Test
	public void monthlyRuleWithoutDaysKeepsTheStartDay() {
		EventRecurrence monthly = roundTrip(event(EventRecurrence.MONTHLY, null, null));
		assertEquals(EventRecurrence.MONTHLY, monthly.freq);
		// With no days given, the start's day of the month, 12, becomes the rule's month day.
		assertArrayEquals(new int[] { 12 }, monthly.bymonthday);
	}

	@Test
	public void movedOccurrenceKeepsItsOriginalDateAndADeletedOneStaysDeleted() {
		long day = 24 * 3600000L;
		EventStruct e = event(EventRecurrence.WEEKLY, new int[] { EventRecurrence.TU }, new int[1]);
		EventStruct moved = new EventStruct(); // Tuesday 19 March to Thursday 21 March
		moved.setDtStart(START + 9 * day);
		moved.setDtEnd(START + 9 * day + 3600000L);
		// The exception start time is the date the occurrence had in the series, START plus 7
		// days; the new start is two days later.
		moved.setExceptionStartTime(START + 7 * day);
		moved.setStatus(0);
		EventStruct deleted = new EventStruct(); // Tuesday 26 March
		deleted.setDtStart(START + 14 * day);
		deleted.setExceptionStartTime(START + 14 * day);
		// Status 2 marks this occurrence as deleted, which must survive the round trip together
		// with its original date.
		deleted.setStatus(2);
		e.addException(moved);
		e.addException(deleted);
		EventStruct back = backFromOutlook(e);
		assertEquals(2, back.getExceptions().size());
		assertEquals(START + 9 * day, (long) back.getExceptions().get(0).getDtStart());
		assertEquals(START + 7 * day, (long) back.getExceptions().get(0).getExceptionStartTime());
		assertEquals(2, (int) back.getExceptions().get(1).getStatus());
		assertEquals(START + 14 * day, (long) back.getExceptions().get(1).getExceptionStartTime());
	}
}
