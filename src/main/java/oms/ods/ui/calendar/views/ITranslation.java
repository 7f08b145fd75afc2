package oms.ods.ui.calendar.views;

/**
 * Supplies translated text; MonthView uses getWeekName for its seven weekday headers.
 */
public interface ITranslation {

    /**
     * returns the translation week text 
     * 
     * @param day index of the week day, 0 to 6
     */
    String getWeekName(int day);
}
