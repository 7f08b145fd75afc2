/*
 * Runs calendar events through the store and the views on a temporary Derby database. Events are
 * written with EventOperator and read back per month with EventsLoader, which yields one IEvent
 * per occurrence in the range. The month and week views are built in a real SWT shell and driven
 * by synthetic mouse events sent straight to their listeners. The EventOperator singleton is
 * shared by all tests, and the store is emptied after each one. Tests that need a particular zone
 * change the default TimeZone and restore it in a finally block.
 */
package oms.ods.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.Dur;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.ui.calendar.views.EventShow;
import oms.ods.ui.calendar.views.IEvent;
import oms.ods.ui.calendar.views.MonthDateCompute;
import oms.ods.ui.calendar.views.MonthView;
import oms.ods.ui.calendar.views.Operator;
import oms.ods.ui.calendar.views.WeekView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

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
		// Derby writes its log where this property points, so it must be set before the database
		// is first opened; the log then goes into the temporary folder.
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		// Store data under the temporary root, with a trailing separator so that file names can be
		// appended to the path.
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		// Start from an empty store, so that occurrence counts only include events this class
		// adds.
		EventOperator.instance().deleteAll();
	}

	@After
	public void clear() throws Exception {
		// Empty the store after each test so that one test's events never show up in another
		// test's month counts.
		EventOperator.instance().deleteAll();
	}

	@Test
	public void weeklyEventShownOnEachWeekdayOfTheMonthButADeletedOne() throws Exception {
		// clear() zeroes the seconds and milliseconds, so the start lands exactly on 10:00:00.000
		// in the default zone.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2027, Calendar.MARCH, 3, 10, 0); // a Wednesday
		long start = c.getTimeInMillis();
		// The event lasts one hour, 3,600,000 ms, and every occurrence is checked against this
		// length below.
		long end = start + 60 * 60 * 1000;

		EventRecurrencOperator rules = new EventRecurrencOperator();
		rules.setStartTime(start);
		CalendarStruct.EventStruct event = event("Dentist", start, end);
		event.setRrules(rules.getRecurrenceRule(3)); // weekly on this weekday
		// The duration is kept as a Dur string in addition to the end time, and here it also comes
		// to one hour.
		event.setDuration(new Dur(new Date(start), new Date(end)).toString());
		// Keep the id so the same row can be replaced later with the deleted occurrence.
		int id = EventOperator.instance().add(event);

		MonthDateCompute month = new MonthDateCompute(start);
		// The range runs from the first to the last day of the start's month, and the loader
		// expands the weekly rule inside it.
		IEvent[] shown = new EventsLoader().loadEvent(month.getFirtDayDateTime(), month.getLastDayDateTime());
		List<Integer> days = new ArrayList<Integer>();
		for (IEvent e : shown) {
			assertEquals("Dentist", e.getSubject());
			assertEquals(60 * 60 * 1000, e.getEventEnd() - e.getEventStart());
			// Reuse c to read each occurrence's local hour and day of month, which checks that
			// each copy keeps the 10:00 start.
			c.setTimeInMillis(e.getEventStart());
			assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
			days.add(c.get(Calendar.DAY_OF_MONTH));
		}
		// The five Wednesdays of that month, in ascending order, so the loader returns occurrences
		// sorted by start.
		assertEquals("[3, 10, 17, 24, 31]", days.toString());

		// A time late on the last day still selects that month, which gives four Wednesday
		// occurrences.
		c.set(2027, Calendar.APRIL, 30, 23, 0); // next month: Wednesdays 7, 14, 21, 28
		month = new MonthDateCompute(c.getTimeInMillis());
		assertEquals(4, new EventsLoader().loadEvent(month.getFirtDayDateTime(), month.getLastDayDateTime()).length);

		// a sync's replace that deletes the occurrence of Wednesday 14 April
		c.set(2027, Calendar.APRIL, 14, 10, 0);
		// The exception copies the single occurrence it replaces, and its exception start equals
		// that occurrence's start.
		CalendarStruct.EventStruct deleted = event("Dentist", c.getTimeInMillis(), c.getTimeInMillis() + 60 * 60 * 1000);
		deleted.setExceptionStartTime(c.getTimeInMillis());
		deleted.setStatus(2);
		event.addException(deleted);
		// Storing the parent event with its exception replaces the stored row under the same id.
		EventOperator.instance().update(id, event);
		// The deleted occurrence is no longer expanded, so the count drops from 4 to 3.
		assertEquals(3, new EventsLoader().loadEvent(month.getFirtDayDateTime(), month.getLastDayDateTime()).length);
	}

	@Test
	public void monthlyOnTheWeekdayIsListedUnderItsName() {
		EventRecurrencOperator rules = new EventRecurrencOperator();
		// The current time works here because the check is about the rule kind, not any particular
		// weekday.
		rules.setStartTime(System.currentTimeMillis());
		CalendarStruct.EventStruct event = new CalendarStruct.EventStruct();
		event.setRrules(rules.getRecurrenceRule(CalendarUtils.REPEATS_MONTHLY_ON_DAY_COUNT)); // e.g. each 2nd Tuesday
		// getRepeatPosition maps the stored rule back to an index into CalendarUtils.REPEAT, and
		// that entry must be the label for monthly on the nth weekday.
		assertEquals(LanguageManager.CALENDAR_UTILS_MONTH_ON_DAY_COUNT, CalendarUtils.REPEAT[rules.getRepeatPosition(event)]);
	}

	@Test
	public void monthViewPlacesEventsOverNewYearAndAfterTheClockChange_dragsPastTheGrids() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone with daylight saving time, so the March event falls just after the clocks go
		// forward.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		// With FillLayout the month view fills this fixed-size shell, which makes the pixel checks
		// below depend only on the grid width.
		shell.setSize(760, 600);
		try {
			long newYear = time(2026, Calendar.DECEMBER, 30, 10); // a Wednesday, to the Saturday
			EventOperator.instance().add(event("New Year", newYear, time(2027, Calendar.JANUARY, 2, 10)));
			long spring = time(2027, Calendar.MARCH, 29, 0); // the Monday after clocks went forward
			EventOperator.instance().add(event("Spring", spring, time(2027, Calendar.MARCH, 29, 1)));
			// the month views as the calendar panel makes them
			Operator.instance().setTranslation(new CalendarTranslation());
			MonthView month = new MonthView(newYear, new EventsLoader(), shell, SWT.NONE);
			// Lay out all descendants so the grid and its event bars have real sizes before they
			// are measured.
			shell.layout(true, true);
			Control grid = find(month, "OneMonthView");
			// Integer width of one day column; for example, a 735-pixel grid gives 105.
			int day = grid.getSize().x / 7;
			EventShow bar = bar(grid, "New Year");
			// Wednesday sits at 3 × day, the fourth column, so the grid's columns start on Sunday.
			assertEquals(3 * day, bar.getLocation().x);
			// Wednesday to Saturday spans four columns even across the year boundary; integer
			// division accepts any width from 4 × day up to 5 × day − 1.
			assertEquals(4, bar.getSize().x / day);
			// a drag from a cell to far above the grid
			mouse(grid, SWT.MouseDown, day / 2, grid.getSize().y / 2, 0);
			mouse(grid, SWT.MouseMove, day / 2, -grid.getSize().y, SWT.BUTTON1);
			assertNotNull(month.getSelectedStart());
			// picking an event, or going to another month, leaves no range of cells for a new event
			mouse(bar, SWT.MouseDown, 1, 1, 0);
			assertNull(month.getSelectedStart());
			mouse(grid, SWT.MouseDown, day / 2, grid.getSize().y / 2, 0);
			// Moving the view to another month after a fresh press leaves no end cell selected.
			month.refresh(spring);
			assertNull(month.getSelectedEnd());
			// Dispose the old view before building a new one in the same shell, so find() cannot
			// return the stale grid.
			month.dispose();
			month = new MonthView(spring, new EventsLoader(), shell, SWT.NONE);
			shell.layout(true, true);
			// The Monday event at midnight after the change sits in column 1 (x = day), on its own
			// date, not on the Sunday before.
			assertEquals(day, bar(find(month, "OneMonthView"), "Spring").getLocation().x);
			month.dispose();

			// the week view: a drag that did not start on a cell, and one to far left of the days
			WeekView week = new WeekView(newYear, new EventsLoader(), shell, SWT.NONE);
			shell.layout(true, true);
			Control days = find(week, "OneWeekView");
			// A move with the button held before any press in the view; these calls make no
			// assertion, so the test only requires that they throw nothing.
			mouse(days, SWT.MouseMove, 5, 5, SWT.BUTTON1);
			mouse(days, SWT.MouseDown, 5, 5, 0);
			mouse(days, SWT.MouseMove, -days.getSize().x, 5, SWT.BUTTON1);
		} finally {
			// Disposing the shell also disposes the week view, and the zone is put back for the
			// other tests.
			shell.dispose();
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Local time at hour:00:00.000, read from the default zone at call time, so under Berlin it
	 * must run after the zone is set.
	 */
	private static long time(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, 0);
		return c.getTimeInMillis();
	}

	/** A timed event in the default zone, as the calendar dialog makes it. */
	private static CalendarStruct.EventStruct event(String title, long start, long end) {
		CalendarStruct.EventStruct event = new CalendarStruct.EventStruct();
		event.setTitle(title);
		event.setDtStart(start);
		event.setDtEnd(end);
		event.setAllDay(false);
		// The zone id is taken when the event is built, so events made under Berlin carry that
		// zone.
		event.setTimezone(TimeZone.getDefault().getID());
		// An empty reminder list rather than none, to go with the alarm flag set to false.
		event.setReminderList(new ArrayList<CalendarStruct.Reminder>());
		event.setHasAlarm(false);
		return event;
	}

	/** The one bar of the event in the grid. */
	private static EventShow bar(Control grid, String title) {
		// Only direct children of the grid are searched; requiring exactly one bar fails if an
		// event is split or drawn twice.
		List<EventShow> bars = new ArrayList<EventShow>();
		for (Control child : ((Composite) grid).getChildren())
			if (child instanceof EventShow && title.equals(((EventShow) child).getSubject()))
				bars.add((EventShow) child);
		assertEquals(1, bars.size());
		return bars.get(0);
	}

	/**
	 * Depth-first search, in tree order, for the first descendant whose class simple name matches;
	 * returns null when none matches.
	 */
	private static Control find(Composite parent, String className) {
		for (Control child : parent.getChildren()) {
			if (child.getClass().getSimpleName().equals(className))
				return child;
			if (child instanceof Composite) {
				Control found = find((Composite) child, className);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Sends the event to the control's listeners without going through the OS; x and y are
	 * relative to the control, and BUTTON1 in stateMask makes a move count as a drag.
	 */
	private static void mouse(Control control, int type, int x, int y, int stateMask) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = 1;
		e.stateMask = stateMask;
		control.notifyListeners(type, e);
	}

	@Test
	public void allDayEventListedOnItsOwnDateWestOfUtc() {
		TimeZone zone = TimeZone.getDefault();
		// West of UTC, midnight UTC falls on the evening before in local time, so an unadjusted
		// date would show the previous day.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(2027, Calendar.MARCH, 1); // stored all-day start, 00:00 UTC
			Calendar shown = Calendar.getInstance();
			// getAllDayEventTime shifts the stored UTC midnight so that the local calendar reads
			// the same day of the month.
			shown.setTime(CalendarUtils.getAllDayEventTime(utc.getTime()));
			assertEquals(Calendar.MARCH, shown.get(Calendar.MONTH));
			assertEquals(1, shown.get(Calendar.DAY_OF_MONTH));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
