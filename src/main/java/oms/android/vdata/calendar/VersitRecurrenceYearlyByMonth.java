/*
 * Models a yearly recurrence whose extra items are month numbers. The constructor fixes the repeat
 * type to 4, and insertItems writes each stored month after a space into the rule text the base
 * class builds.
 */
package oms.android.vdata.calendar;

import java.util.List;

public class VersitRecurrenceYearlyByMonth extends VersitRecurrence {

	public List<Integer> getMonthsInYearOccurrences() {
		return monthsInYearOccurrences;
	}
	public void setMonthsInYearOccurrences(List<Integer> monthsInYearOccurrences) {
		this.monthsInYearOccurrences = monthsInYearOccurrences;
	}
	public VersitRecurrenceYearlyByMonth(Integer interval, Integer count,
			VersitDateTime end, List<Integer> monthsInYearOccurrences) {
		super(interval, count, end);
		// 4: yearly by month
		this.setRepeatType(4);
		this.monthsInYearOccurrences = monthsInYearOccurrences;
	}
	
	@Override
	protected void insertItems(StringBuilder builder) {
		// With a null list nothing is appended. With months [1, 6] the builder gets " 1 6".
		if (this.monthsInYearOccurrences != null) {
			for (Integer monthsInYearOccurrence : monthsInYearOccurrences) {
				builder.append(" ").append(monthsInYearOccurrence);				
			}
		}
	}
	
	private List<Integer> monthsInYearOccurrences;

}
