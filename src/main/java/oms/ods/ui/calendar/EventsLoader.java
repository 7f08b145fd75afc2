/*
 * Gives calendar views the event instances that overlap a time window, loaded through
 * InstanceOperator and wrapped as MyEvent.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.syncml.datastore.calendar.InstanceOperator;
import oms.ods.ui.calendar.views.IEvent;
import oms.ods.ui.calendar.views.IEventLoader;

public class EventsLoader implements IEventLoader {

	EventsLoader() {
	}

	public IEvent[] loadEvent(long start, long end) {
		List<MyEvent> myEventList = new ArrayList<MyEvent>();
		InstanceOperator ie = new InstanceOperator();
		
		List<CalendarStruct.EventStruct> lsts;
		try {
			lsts = ie.loadAllByTime(start, end);
			if(lsts!=null){
				for(CalendarStruct.EventStruct s:lsts){
					MyEvent e = new MyEvent(s);
					// Keeps events overlapping [start, end). With start 100 and end 200, an event
					// from 50 to 100 is dropped, one from 100 to 100 is kept, and one from 200 to
					// 300 is dropped.
					if(e.getEventStart()<end && e.getEventEnd()>=start && !(e.getEventEnd()==start && e.getEventStart()<start))
					{
						myEventList.add(new MyEvent(s));	
					}	
				}
			}
		} catch (SQLException e) {
			// After a database error the method still returns an array, never null.
			e.printStackTrace();
		}
	
		MyEvent[] array = new MyEvent[myEventList.size()];
		return myEventList.toArray(array);
	}
}
