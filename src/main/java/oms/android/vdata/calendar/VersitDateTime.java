package oms.android.vdata.calendar;

/**
 * A vCalendar 1.0 date-time, written in UTC as yyyyMMdd'T'HHmmss'Z'.
 */
public class VersitDateTime {
	private final long millis;

	public VersitDateTime(long millis) {
		this.millis = millis;
	}

	public long getMillis() {
		return millis;
	}

	@Override
	public String toString() {
		return CalendarStruct.formatDateTime(millis);
	}
}
