/*
 * Carries the title, message and image name that CalendarShowMessageDialog.showMessageDialog
 * reads.
 */
package oms.ods.ui.calendar;

public class MessageDialogStruct {
	public String title;
	public String message;
	public String imageName;
}
