/*
 * Maps a sync source code from Constant to a newly created content display for that data type.
 */
package oms.ods.ui;

import oms.ods.ui.bookmark.BookmarkContentDisplay;
import oms.ods.ui.calendar.CalendarContentDisplay;
import oms.ods.ui.contacts.ContactsContentDisplay;
import oms.ods.ui.email.EmailContentDisplay;
import oms.ods.ui.messages.MessagingContentDisplay;
import oms.ods.ui.notes.NotesContentDisplay;
import oms.ods.ui.tasks.TasksContentDisplay;

public class ContentDisplayFactory {
	
	/**
	 * Only the calendar display receives the main frame and the extra object; the others ignore
	 * both. SYNC_SORUCE_NONE or any unknown code falls through the switch and returns null, so
	 * callers must check the result.
	 */
	static final IContentDisplay createContent(MainFrame context, int source, Object obj) {
		IContentDisplay display = null;
		switch (source) {
		case Constant.SYNC_SORUCE_CONTACTS:
			display = new ContactsContentDisplay();
			break;
		case Constant.SYNC_SORUCE_CALENDAR:
			display = new CalendarContentDisplay(context, obj);
			break;
		case Constant.SYNC_SORUCE_TASKS:
			display = new TasksContentDisplay();
			break;
		case Constant.SYNC_SORUCE_EMAIL:
			display = new EmailContentDisplay();
			break;
		case Constant.SYNC_SORUCE_MESSAGES:
			display = new MessagingContentDisplay();
			break;
		case Constant.SYNC_SORUCE_NOTES:
			display = new NotesContentDisplay();
			break;
		case Constant.SYNC_SOURCE_BOOKMARK:
			display = new BookmarkContentDisplay();
			break;
		}
		return display;
	}
}
