package oms.ods.syncml.datastore.calendar;

import oms.android.vdata.calendar.EventRecurrence;

/**
 * Picks the iterator for a rule's frequency. patternTime gives the yearly (and, without a day in
 * the rule, the monthly) day to repeat on.
 */
public class RecurIteratorFactory {

	public static IRecurIterator getIterator(long dtStart, EventRecurrence r, long patternTime) {
		switch (r.freq) {
		case EventRecurrence.DAILY:
			return new DailyIterator(dtStart, r);
		case EventRecurrence.WEEKLY:
			return new WeeklyIterator(dtStart, r);
		case EventRecurrence.MONTHLY:
			return new MonthlyIterator(dtStart, r, patternTime);
		case EventRecurrence.YEARLY:
			return new YearlyIterator(dtStart, r, patternTime);
		default:
			throw new IllegalArgumentException("Unknown recurrence frequency: " + r.freq);
		}
	}
}
