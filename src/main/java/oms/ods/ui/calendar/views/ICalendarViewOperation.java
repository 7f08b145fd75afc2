/*
 * Calls the host makes on any calendar view: reload for a date, dispose, selection queries and
 * listener registration. The constants identify the view kinds.
 */
package oms.ods.ui.calendar.views;

import java.util.List;

public interface ICalendarViewOperation {
	public static final int DAY_VIEW = 1;
	public static final int WEEK_VIEW = 3;
	public static final int MONTH_VIEW = 2;
	public void refresh(long date);
	public void release();
	
	public void  selectAll();
	public void deselectAll();
	public List<IEvent> getSelection();
	public void setListener(IViewEventsListener listener);
	public Long getSelectedStart();
	public Long getSelectedEnd();
}
