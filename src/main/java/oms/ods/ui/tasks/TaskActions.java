/*
 * Integer action codes that the task panels pass to ISourceToolBarListener.action.
 */
package oms.ods.ui.tasks;

public class TaskActions {

	public static final int ACTION_NONE = 0;

	public static final int ACTION_SYNC = 1;

	public static final int ACTION_DELETE = 2;

	public static final int ACTION_EDIT = 3;

	public static final int ACTION_CREATE = 4;
}
