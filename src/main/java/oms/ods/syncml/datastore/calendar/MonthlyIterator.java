package oms.ods.syncml.datastore.calendar;

import java.util.Calendar;

import oms.android.vdata.calendar.EventRecurrence;

/**
 * Yields the monthly occurrences of a rule after the start: the nth (or, for -1, the last) weekday
 * of byday/bydayNum, else the day of bymonthday, else the day of the pattern time. Months without
 * that day are skipped; the time of day is the start's.
 */
class MonthlyIterator implements IRecurIterator {
	private long dtStart;
	private long dtNow;
	private int interval;
	/** months after the start's month of the month being looked at */
	private int step;
	private int weekDay;
	private int weekNum;
	private int monthDay;

	public MonthlyIterator(long dtStart, EventRecurrence er, long pattern) {
		if (er.freq != 6) {
			throw new RuntimeException("This is not a monthly recurrence.");
		}
		this.dtStart = dtStart;
		this.dtNow = dtStart;
		this.interval = er.interval > 0 ? er.interval : 1;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(pattern);
		if (er.bydayCount > 0) {
			// SU = 0x10000 is Calendar.SUNDAY (1), each later day doubles
			weekDay = Integer.numberOfTrailingZeros(er.byday[0] >> 16) + 1;
			weekNum = er.bydayNum != null && er.bydayNum[0] != 0 ? er.bydayNum[0]
					: c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		} else if (er.bymonthdayCount > 0) {
			monthDay = er.bymonthday[0];
		} else {
			monthDay = c.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * The occurrence in the month step months after the start's, or -1 if that month has none.
	 */
	private long occurrence(int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dtStart);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day;
		if (weekDay > 0) {
			int first = (weekDay - c.get(Calendar.DAY_OF_WEEK) + 7) % 7 + 1;
			if (weekNum > 0) {
				day = first + (weekNum - 1) * 7;
			} else {
				day = first + ((max - first) / 7 + weekNum + 1) * 7;
			}
		} else {
			day = monthDay > 0 ? monthDay : max + monthDay + 1;
		}
		if (day < 1 || day > max) {
			return -1;
		}
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTimeInMillis();
	}

	@Override
	public long getNext() {
		long next;
		while ((next = occurrence(step)) <= dtNow) {
			step += interval;
			// a day no month of the series holds (e.g. the 30th every 12 months from February)
			if (step > 12 * 400) {
				return Long.MAX_VALUE;
			}
		}
		dtNow = next;
		return dtNow;
	}

	@Override
	public long getNowTime() {
		return dtNow;
	}

	@Override
	public long getStartTime() {
		return dtStart;
	}

	@Override
	public boolean isStartTimeLegal() {
		return occurrence(0) == dtStart;
	}
}
