package oms.ods.ui.calendar.views;

import java.util.Calendar;

public class MonthDateCompute {
    private long firtDayDateTime;

    private long lastDayDateTime;

    /**
     * Both bounds are in the default time zone, and the end bound is exclusive.
     */
    public MonthDateCompute(long time) {
        // given a time it computes the start of the first day of its month
        // and the start of the first day of the next month

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);

        // set time of the first day of the month
        Calendar first = Calendar.getInstance();
        first.set(y, m, 1, 0, 0, 0);
        // set() above keeps the current milliseconds; without this line both bounds would be off
        // by up to 999 ms.
        first.set(Calendar.MILLISECOND, 0);

        int days = Utils.getMonthDays(y, m);
        firtDayDateTime = first.getTimeInMillis();

        // move to the first day of the next month at 00:00
        first.add(Calendar.DAY_OF_YEAR, days);

        // For example, March 1 plus 31 days gives April 1 at 00:00.
        lastDayDateTime = first.getTimeInMillis();
    }

    /**
     * @return the firtDate
     */
    public long getFirtDayDateTime() {
        return firtDayDateTime;
    }

    /**
     * @return the lastDate
     */
    public long getLastDayDateTime() {
        return lastDayDateTime;
    }

}
