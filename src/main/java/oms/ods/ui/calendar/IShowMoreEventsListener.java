/*
 * Callback that receives a date whose further events should be shown.
 */
package oms.ods.ui.calendar;

import java.util.Date;

public interface IShowMoreEventsListener {
	public void showMoreEvents(Date date);
}
