/*
 * Steps through a daily recurrence one calendar day at a time from the event start, using
 * CalendarUtils.getNextDay. dtNow holds the position between calls.
 */
package oms.ods.syncml.datastore.calendar;

import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.ui.calendar.CalendarUtils;

class DailyIterator implements IRecurIterator {
    /** 事件开始时间 */
    private long dtStart;

    /** 当前迭代时间 */
    private long dtNow;

    /**
     * 构造参数
     * 
     * @param dtStart
     * @param er
     */
    public DailyIterator(long dtStart, EventRecurrence er) {
        // 4 = daily frequency
        if (er.freq != 4) {
            // Callers must choose this iterator only for daily rules, because any other frequency
            // fails here at construction.
            throw new RuntimeException("This is not a daily recurrence.");
        }
        this.dtStart = dtStart;
        this.dtNow = this.dtStart;
    }

    /**
     * Advances before returning, so the first call yields the day after dtStart, not dtStart
     * itself.
     */
    @Override
    public long getNext() {
        dtNow = CalendarUtils.getNextDay(dtNow, 1);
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

    /**
     * Every start time is accepted for a daily rule.
     */
    @Override
    public boolean isStartTimeLegal() {
        return true;
    }

}
