/*
 * Event data the views read: id, subject, location, two start/end time pairs and two day-type
 * flags.
 */
package oms.ods.ui.calendar.views;

public interface IEvent {
	public int	 getEventId();
	public String getSubject();
	public long getCommonStart();
	public long getCommonEnd();
	public boolean isDayEvent();
	public String getLocation();
	public long getEventStart();
	public long getEventEnd();
	public boolean isAlldayEvent();
}
