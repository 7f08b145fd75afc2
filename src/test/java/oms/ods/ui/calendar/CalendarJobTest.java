package oms.ods.ui.calendar;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.Dur;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.ui.calendar.views.IEvent;
import oms.ods.ui.calendar.views.MonthDateCompute;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A weekly event added as the calendar dialog adds it, then loaded for the month view as
 * OneMonthView and the list view load it (EventsLoader over InstanceOperator).
 */
public class CalendarJobTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void openDatabase() throws Exception {
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		EventOperator.instance().deleteAll();
	}

	@After
	public void clear() throws Exception {
		EventOperator.instance().deleteAll();
	}

	@Test
	public void weeklyEventShownOnEachWeekdayOfTheMonth() throws Exception {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2027, Calendar.MARCH, 3, 10, 0); // a Wednesday
		long start = c.getTimeInMillis();
		long end = start + 60 * 60 * 1000;

		EventRecurrencOperator rules = new EventRecurrencOperator();
		rules.setStartTime(start);
		CalendarStruct.EventStruct event = new CalendarStruct.EventStruct();
		event.setTitle("Dentist");
		event.setDtStart(start);
		event.setDtEnd(end);
		event.setAllDay(false);
		event.setTimezone(TimeZone.getDefault().getID());
		event.setReminderList(new ArrayList<CalendarStruct.Reminder>());
		event.setHasAlarm(false);
		event.setRrules(rules.getRecurrenceRule(3)); // weekly on this weekday
		event.setDuration(new Dur(new Date(start), new Date(end)).toString());
		EventOperator.instance().add(event);

		MonthDateCompute month = new MonthDateCompute(start);
		IEvent[] shown = new EventsLoader().loadEvent(month.getFirtDayDateTime(), month.getLastDayDateTime());
		List<Integer> days = new ArrayList<Integer>();
		for (IEvent e : shown) {
			assertEquals("Dentist", e.getSubject());
			assertEquals(60 * 60 * 1000, e.getEventEnd() - e.getEventStart());
			c.setTimeInMillis(e.getEventStart());
			assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
			days.add(c.get(Calendar.DAY_OF_MONTH));
		}
		assertEquals("[3, 10, 17, 24, 31]", days.toString());

		c.set(2027, Calendar.APRIL, 30, 23, 0); // next month: Wednesdays 7, 14, 21, 28
		month = new MonthDateCompute(c.getTimeInMillis());
		assertEquals(4, new EventsLoader().loadEvent(month.getFirtDayDateTime(), month.getLastDayDateTime()).length);
	}

	@Test
	public void allDayEventListedOnItsOwnDateWestOfUtc() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(2027, Calendar.MARCH, 1); // stored all-day start, 00:00 UTC
			Calendar shown = Calendar.getInstance();
			shown.setTime(CalendarUtils.getAllDayEventTime(utc.getTime()));
			assertEquals(Calendar.MARCH, shown.get(Calendar.MONTH));
			assertEquals(1, shown.get(Calendar.DAY_OF_MONTH));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
