/*
 * Maps a day index to its localized week-day name, with Sunday at 0.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;
import oms.ods.ui.calendar.views.ITranslation;

public class CalendarTranslation implements ITranslation {
	private static String[] WEEK_ANEM = {
		LanguageManager.CalendarTranslation_SUNDAY, 
		LanguageManager.CalendarTranslation_MONDAY,
		LanguageManager.CalendarTranslation_TUESDAY, 
		LanguageManager.CalendarTranslation_WEDNESDAY,
		LanguageManager.CalendarTranslation_THURSDAY,
		LanguageManager.CalendarTranslation_FRIDAY,
		LanguageManager.CalendarTranslation_SATURDAY};
	public String getWeekName(int index) {
		// Valid indexes run from 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
		return WEEK_ANEM[index];
	}

}
