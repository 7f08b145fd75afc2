package oms.android.vdata.calendar;

/**
 * A vCalendar 1.0 recurrence rule: type prefix and interval, the subclass's items, then the
 * duration (#count, #0 for ever) or the end date.
 */
public abstract class VersitRecurrence {
	static final String[] PREFIXES = { "D", "W", "MP", "MD", "YM", "YD" };

	private Integer interval;
	private Integer count;
	private VersitDateTime end;
	private int repeatType;

	protected VersitRecurrence(Integer interval, Integer count, VersitDateTime end) {
		this.interval = interval;
		this.count = count;
		this.end = end;
	}

	/**
	 * 0 daily, 1 weekly, 2 monthly by position, 3 monthly by day, 4 yearly by month, 5 yearly by
	 * day.
	 */
	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public int getRepeatType() {
		return repeatType;
	}

	protected abstract void insertItems(StringBuilder builder);

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(PREFIXES[repeatType]);
		b.append(interval == null || interval <= 0 ? 1 : interval);
		insertItems(b);
		if (count != null && count > 0) {
			b.append(" #").append(count);
		} else if (end != null) {
			b.append(' ').append(end);
		} else {
			b.append(" #0");
		}
		return b.toString();
	}
}
