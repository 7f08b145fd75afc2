/*
 * Callbacks that event containers send up to the view that owns them.
 */
package oms.ods.ui.calendar.views;

interface ICalendarView {
	public void selectionChange();
	public void changeView(int type, long time);
	public void doubleClicked(EventShow show);
}
