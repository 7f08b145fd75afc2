/*
 * Month lengths for calendar views, taken from a fixed table with February raised to 29 in leap
 * years.
 */
package oms.ods.ui.calendar.views;

import java.util.GregorianCalendar;

public class Utils {
	private static final int[] MONTH_DAYS = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * Days of the month, month 0-11.
	 */
	public static int getMonthDays(int year, int month) {
		// Gregorian rule: year 2000 gives 29, year 1900 gives 28.
		if (month == 1 && new GregorianCalendar().isLeapYear(year)) {
			return 29;
		}
		return MONTH_DAYS[month];
	}
}
