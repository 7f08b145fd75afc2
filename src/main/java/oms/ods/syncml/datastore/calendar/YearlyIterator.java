/*
 * Steps through a yearly recurrence that falls on the month and day taken from the yearly
 * timestamp given to the constructor. getNext returns successive occurrence times. When the start
 * is not itself on that month and day, the first call finds the first such date in the start year
 * or later, moving a February 29 date to leap years. Later calls advance dtNow through
 * CalendarUtils.getNextYearDay. isStartTimeLegal reports whether dtStart is itself an occurrence.
 */
package oms.ods.syncml.datastore.calendar;

import java.util.Calendar;

import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.ui.calendar.CalendarUtils;

class YearlyIterator implements IRecurIterator {
	private long dtNow,dtStart;
	private int month;
	private int day;
	private long dtYearly;
	
	public YearlyIterator(long dtStart, EventRecurrence er,long yearly) {
		if (er.freq != 7) {
			throw new RuntimeException("This is not a yearly recurrence.");
		}		

		this.dtStart = dtStart;
		this.dtNow = dtStart;
		this.dtYearly = yearly;
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dtYearly);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
	}
		
	@Override
	public long getNext() {
		// The first call is detected by dtNow still equalling dtStart; when the start is legal,
		// the first call advances straight to the following year.
		if (dtNow == dtStart && !isStartTimeLegal()) {
			//比较第一次重复事件的时间和dtstart比较
			Calendar cal1 = Calendar.getInstance();
			cal1.setTimeInMillis(dtStart);
			int yearStart = cal1.get(Calendar.YEAR);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(dtYearly);
			int yearleap = cal2.get(Calendar.YEAR);
			// This branch covers a yearly timestamp in a common year, or both years leap: the date
			// is placed in the start year and pushed a year later if it falls before the start.
			if(!isLeapYear(yearleap) || (isLeapYear(yearleap)&&isLeapYear(yearStart))){
				cal2.set(Calendar.YEAR, cal1.get(Calendar.YEAR));
				if(cal2.get(Calendar.DAY_OF_YEAR) < cal1.get(Calendar.DAY_OF_YEAR)){
					int nextYear = cal2.get(Calendar.YEAR)+1;
					// Calendar months are zero-based, so month 1 with day 29 is February 29, which
					// skips forward to the next leap year.
					while(month == 1 && day == 29 && !isLeapYear(nextYear)){
						nextYear++;
					}
					cal2.set(Calendar.YEAR, nextYear);
				}
			}else{
				// This branch covers a yearly timestamp in a leap year with a start year that is
				// not a leap year.
				if(month == 1 && day == 29){
					//如果重复事件是2月29日需要特别处理
					do{
						yearStart++;
					}while(!isLeapYear(yearStart));
					cal2.set(Calendar.YEAR, yearStart);
					cal2.set(Calendar.MONTH,month);
					cal2.set(Calendar.DAY_OF_MONTH, day);
				}else{
					cal2.set(Calendar.YEAR, cal1.get(Calendar.YEAR));
					if(cal2.get(Calendar.DAY_OF_YEAR) < cal1.get(Calendar.DAY_OF_YEAR)){
						cal2.set(Calendar.YEAR, cal2.get(Calendar.YEAR)+1);
					}						
				}
			}
			dtNow = cal2.getTimeInMillis();
		} else {
			
			dtNow = CalendarUtils.getNextYearDay(dtNow);
		} 
	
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
	public boolean isStartTimeLegal () {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dtStart);
		if(c.get(Calendar.MONTH) != month){
			return false;
		}
		
		if(c.get(Calendar.DATE) != day){
			return false;
		}
		 
		return true;
	}
	
	/**
	 * Gregorian rule: 1900 is not a leap year, while 2000 is.
	 */
	private boolean isLeapYear(int year){
		if((year%4==0)&&(year%100!=0||year%400==0)){
			return true;
		}
		return false;
	}
}
