/*
 * Distinct integer codes naming calendar actions, where zero stands for no action at all.
 */
package oms.ods.ui.calendar;

public class CalendarActions {
	// actions for calendar
	public static final int ACTION_NONE = 0;
	public static final int ACTION_SYNC = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_EDIT = 3;
	public static final int ACTION_CREATE = 4;
}
