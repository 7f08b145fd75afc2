/*
 * Stores events through EventOperator in a Derby database and reads their occurrences back through
 * InstanceOperator.loadAllByTime, keeping one event's start times within a range. An occurrence of
 * a series is cancelled by adding another event with status 2 that points at the series id and
 * carries the cancelled start. The tests check that such cancellations are left out, including one
 * added after the range was already read. The default time zone is UTC during each test, so
 * expansion and the t helper agree on wall-clock times.
 */
package oms.ods.syncml.datastore.calendar;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.syncml.StorePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class EventInstancesTest {
	private TimeZone saved;

	@BeforeClass
	public static void database() throws IOException {
		// Derby's log goes to a temporary file, deleted on exit, but only when no log file was set
		// before.
		if (System.getProperty("derby.stream.error.file") == null) {
			File log = File.createTempFile("derby", ".log");
			log.deleteOnExit();
			System.setProperty("derby.stream.error.file", log.getPath());
		}
		// the Derby database is kept in memory ("jdbc:derby:memory:odsdb") unless a test before set a store
		if (StorePath.getUserDataPath() == null) {
			StorePath.setUserDataPath("data=memory:");
		}
	}

	@Before
	public void utc() {
		// The default zone is JVM-wide and shared with other tests in the same run, so restore
		// puts the saved one back.
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm" as UTC whatever the default zone is, e.g. "2030-01-07 09:00" gives
	 * the milliseconds of 09:00 UTC on that day.
	 */
	private static long t(String s) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.parse(s).getTime();
	}

	private static EventStruct event(String title, long start, EventRecurrence rule) {
		EventStruct ev = new EventStruct();
		ev.setTitle(title);
		ev.setDtStart(start);
		// Every event lasts one hour, given both as an end time and as the PT1H duration.
		ev.setDtEnd(start + 3600000L);
		ev.setDuration("PT1H");
		ev.setTimezone("UTC");
		if (rule != null) {
			ev.setRrules(new EventRecurrence[] { rule });
		}
		return ev;
	}

	/**
	 * The exception row starts at the cancelled occurrence, names the series as its original event
	 * and has status 2; the tests expect InstanceOperator to drop any occurrence marked this way.
	 */
	private static void cancel(int seriesId, long start) throws SQLException {
		EventStruct ex = event("x", start, null);
		ex.setExceptionStartTime(start);
		ex.setOriginalEventId(seriesId);
		ex.setStatus(2);
		EventOperator.instance().add(ex);
	}

	/**
	 * Loads the instances of all events between from and to and keeps only the start times of the
	 * given event, in the order returned.
	 */
	private static List<Long> begins(int eventId, long from, long to) throws SQLException {
		List<Long> result = new ArrayList<Long>();
		for (EventStruct st : new InstanceOperator().loadAllByTime(from, to)) {
			if (st.getEventId() == eventId) {
				result.add(st.getDtStart());
			}
		}
		return result;
	}

	@Test
	public void deletedInstancesAreLeftOut() throws Exception {
		EventRecurrence weekly = new EventRecurrence();
		weekly.parse("FREQ=WEEKLY;BYDAY=MO");
		// 2030-01-07 is a Monday, so the series falls on 7, 14, 21 and 28 January; cancelling the
		// 14th leaves the three starts expected below.
		int series = EventOperator.instance().add(event("series", t("2030-01-07 09:00"), weekly));
		int single = EventOperator.instance().add(event("single", t("2030-01-09 12:00"), null));
		cancel(series, t("2030-01-14 09:00"));

		long from = t("2030-01-01 00:00");
		long to = t("2030-02-01 00:00");
		List<Long> expected = new ArrayList<Long>();
		expected.add(t("2030-01-07 09:00"));
		expected.add(t("2030-01-21 09:00"));
		expected.add(t("2030-01-28 09:00"));
		assertEquals(expected, begins(series, from, to));
		// A one-off event inside the range gives exactly one instance.
		assertEquals(1, begins(single, from, to).size());

		// deleted once the range is expanded, the instance goes at once
		cancel(series, t("2030-01-21 09:00"));
		// Index 1 is the 21 January start cancelled just above.
		expected.remove(1);
		assertEquals(expected, begins(series, from, to));
	}

	@Test
	public void weeklyWithoutDayAndMonthlyIntervalExpand() throws Exception {
		EventRecurrence weekly = new EventRecurrence();
		// Without BYDAY the weekly rule keeps the start's weekday: Monday 5 January and every
		// second Monday after it, so four starts fall before March.
		weekly.parse("FREQ=WEEKLY;INTERVAL=2");
		EventRecurrence monthly = new EventRecurrence();
		// Every second month on the 10th from January gives January, March and May before June.
		monthly.parse("FREQ=MONTHLY;INTERVAL=2;BYMONTHDAY=10");
		int fortnight = EventOperator.instance().add(event("fortnight", t("2032-01-05 09:00"), weekly));
		int bimonthly = EventOperator.instance().add(event("bimonthly", t("2032-01-10 09:00"), monthly));

		List<Long> expected = new ArrayList<Long>();
		expected.add(t("2032-01-05 09:00"));
		expected.add(t("2032-01-19 09:00"));
		expected.add(t("2032-02-02 09:00"));
		expected.add(t("2032-02-16 09:00"));
		assertEquals(expected, begins(fortnight, t("2032-01-01 00:00"), t("2032-03-01 00:00")));
		expected.clear();
		expected.add(t("2032-01-10 09:00"));
		expected.add(t("2032-03-10 09:00"));
		expected.add(t("2032-05-10 09:00"));
		assertEquals(expected, begins(bimonthly, t("2032-01-01 00:00"), t("2032-06-01 00:00")));
	}
}
