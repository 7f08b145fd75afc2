/*
 * Adapts a CalendarStruct.EventStruct to IEvent by copying its id, display title and start and end
 * times, with null dates read as 0, at construction. The time zone offset is stored apart from
 * start and end, so the getCommon methods add it while the getEvent methods return the raw values.
 * The one-argument constructor takes the offset from the default time zone at the start instant;
 * for all-day events it folds the offset into start and end and then sets it to 0.
 */
package oms.ods.ui.calendar;

import java.util.Calendar;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.ui.calendar.views.IEvent;

/**
 * Wraps a calendar event and calculates whether it starts and ends on the same day.
 */
class MyEvent implements IEvent{

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
	 */
	public static final int ONE_DAY_IN_MINI_SECOND =( 24 * 60 *60 * 1000 );
	int id;
	String subject;
	long start;
	long end;
	int offset;
	
	CalendarStruct.EventStruct event;

	
	/**
	 * The given offset is stored but not applied to start and end, so getCommonStart returns the
	 * raw start plus this offset.
	 */
	MyEvent(int offset, CalendarStruct.EventStruct event) {
		this.offset = offset;
		this.event = event;

		this.id = (int)event.getEventId();
		this.subject = CalendarUtils.getCalendarTitle(event.getTitle());
		this.start = (null == event.getDtStart()) ? 0 : event.getDtStart().longValue();
		this.end = (null == event.getDtEnd()) ? 0 : event.getDtEnd().longValue();

	}

	MyEvent(CalendarStruct.EventStruct event) {
		this.event = event;
		
		this.id = (int)event.getEventId();
		this.subject = CalendarUtils.getCalendarTitle(event.getTitle());
		this.start = (null == event.getDtStart()) ? 0 : event.getDtStart().longValue();
		this.end = (null == event.getDtEnd()) ? 0 : event.getDtEnd().longValue();
		
		TimeZone tz = Calendar.getInstance().getTimeZone();
		// getOffset at the start instant includes daylight saving in force then; in UTC+8 it gives
		// 28,800,000.
		offset = tz.getOffset(start);
		
		// All-day events are shifted back by the time zone offset
		if ((null != event.getAllDay()) && event.getAllDay()) {
			// Example in UTC+8: a start stored at 00:00 UTC becomes 16:00 UTC on the previous day,
			// which is local midnight. The offset is then set to 0 so getCommonStart does not add
			// it a second time.
			start = start - offset;
			end = end - offset;
			offset = 0;
		}
	}

	public String getSubject() {
		return subject;
	}


	public long getCommonEnd() {
		return end + offset;
	}

	public long getCommonStart() {
		return start + offset;
	}

	public boolean isDayEvent(){
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(this.start);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(this.end);
		// Compares year and day-of-year in the default time zone; an event ending on its start day
		// gives false.
		if(end.get(Calendar.YEAR) > start.get(Calendar.YEAR)
				|| (end.get(Calendar.YEAR) == start.get(Calendar.YEAR)
				&& end.get(Calendar.DAY_OF_YEAR) -  start.get(Calendar.DAY_OF_YEAR) >0)){
			return true;
		}else{
			return false;
		}
	}

	public int getEventId() {
		return id;
	}

	public long getEventEnd() {
		return end;
	}

	public long getEventStart() {
		return start;
	}

	public String getLocation() {
		return event.getLocation();
	}

	public boolean isAlldayEvent() {
		// A null allDay flag counts as not all-day.
		return (null != event) && Boolean.TRUE.equals(event.getAllDay());
	}
}
