package oms.ods.ui.calendar;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.OdsLog;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.syncml.datastore.calendar.IRecurIterator;
import oms.ods.syncml.datastore.calendar.InstanceOperator;
import oms.ods.syncml.datastore.calendar.RecurIteratorFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers that load an event and, for recurring events, apply the user's or caller's choice
 * of which occurrences to change.
 */
public class EventModifyHelper {
	private static final String TAG = "EventModifyHelper";
	/**
	 * delete one instance event. 
	 * @param eventId 
	 * @param startTime event instance start time
	 * @param endTime event instance end time
	 * @param shell
	 * @return the event operation mode user selected.
	 */
	public static int actionDel(int eventId, long startTime, long endTime, Shell shell) {
		// With a shell, recurring events prompt the user, so the mode 0 passed here is never used.
		return delete(eventId, startTime, endTime, shell, 0);
	}
	/**
	 * Delete with a preset action mode, without asking the user.
	 * @param eventId
	 * @param startTime
	 * @param endTime
	 * @param mode
	 * @return
	 */
	public static int actionDelWithMode(int eventId, long startTime, long endTime, int mode) {
		// With no shell, mode is used directly: 1 is this occurrence, 2 is this and later, 3 is
		// all. Any other value deletes nothing from a recurring event.
		return delete(eventId, startTime, endTime, null, mode);
	}
	/**
	 * Edit one instance event
	 * @param shell 
	 * @param eventId
	 * @param dialogMode
	 * @param startTime
	 * @param endTime
	 * @return the result of the edit dialog, or -1 if cancelled or failed
	 */
	public static int actionEdit(Shell shell, int eventId, int dialogMode, long startTime, long endTime) {
		EventOperator es = EventOperator.instance();
		try {
			CalendarStruct.EventStruct eventStruct = (CalendarStruct.EventStruct) es.load(eventId);
			if (eventStruct == null) return -1;
			int actionMode = 0;
			// Only recurring events prompt. Others are edited with mode 0, and a cancelled prompt
			// returns -1 without opening the editor.
			if (eventStruct.getRrules() != null && eventStruct.getRrules().length > 0) {
				actionMode = showEventAction(shell, EventActionDialog.EDIT);
			}
			if (actionMode == -1) {
				return -1;
			}
			return CalendarDialog.editCalendar(shell, eventId, dialogMode, startTime, endTime,
					actionMode).open();
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
		
	}
	/**
	 * Show event action dialog
	 * @param shell
	 * @param actionType
	 * @return
	 */
	private static int showEventAction(Shell shell, int actionType) {
		EventActionDialog dialog = new EventActionDialog(shell, actionType);
		// Dialog.OK is 0, so a cancel or window close returns -1.
		if (dialog.open() == Dialog.OK) {
			return dialog.getEventAction();
		} else {
			return -1;
		}
	}
	/**
	 * This is private method for delete event operation implementation.
	 * @param eventId
	 * @param startTime
	 * @param endTime
	 * @param shell
	 * @param mode
	 * @return
	 */
	private static int delete(int eventId, long startTime, long endTime, Shell shell, int mode) {
		int actionMode = 0;
		try {
			CalendarStruct.EventStruct event = (CalendarStruct.EventStruct) EventOperator.instance().load(eventId);
			if (event == null) return 0;
			
			// All-day instances are shifted by the local offset at startTime. For example, at
			// UTC+8 both times grow by 28,800,000 ms.
			if (event.getAllDay() != null && event.getAllDay()) {
				TimeZone tz = Calendar.getInstance().getTimeZone();
				int offset = tz.getOffset(startTime);
				startTime += offset;
				endTime += offset;
			}
			
			// Only a null rule array counts as non-recurring here. An empty array takes the
			// recurring branch.
			if (event.getRrules() == null) {
				// cancel exception event
				if (event.getOriginalEventId() != 0) {
					// Status 2 is the same value that marks a cancelled single occurrence below.
					event.setStatus(2);
					EventOperator.instance().update(eventId, event);
				} else { // normal event
					EventOperator.instance().delete(eventId);
				}
			} else {
				if (shell != null) {
					actionMode = showEventAction(shell, EventActionDialog.DELETE);
				} else {
					actionMode = mode;
				}
				switch(actionMode) {
				case 1: // only this event
					// If no other occurrence remains, the whole series is deleted instead of
					// adding a cancellation.
					if (isLastInstance(event, startTime, endTime)) {
						EventOperator.instance().delete(eventId);						
						break;
					} else {
						// Cancellation record: linked to the series by original id and to the
						// occurrence by exception start time.
						CalendarStruct.EventStruct canlendarEvent = new CalendarStruct.EventStruct();
						canlendarEvent.setTitle(event.getTitle());
						canlendarEvent.setDtStart(startTime);
						canlendarEvent.setDtEnd(endTime);
						canlendarEvent.setExceptionStartTime(startTime);
						canlendarEvent.setOriginalEventId(eventId);
						canlendarEvent.setStatus(2);
						canlendarEvent.setTimezone(event.getTimezone());
						EventOperator.instance().add(canlendarEvent);							
						break;
					}
				case 2: // this and future events
					if (event != null) {
						// Cutting from the first occurrence onward is the same as deleting the
						// series.
						if (event.getDtStart().longValue() == startTime) {
							// Delete all instances
							EventOperator.instance().delete(eventId);
						} else {
							/*
							 *  An instance deleted, and delete all future events, the earliest instance 
							 *  necessarily invisible. so, delete it.
							 */
							InstanceOperator is = new InstanceOperator();
							if (is.getMinInstance(eventId) == startTime) {
								OdsLog.d(TAG, "Delete invisible event.");
								EventOperator.instance().delete(eventId);
							} else {
								// Otherwise the series' rule ends at startTime.
								EventRecurrencOperator.updateRecurrenceUntil(startTime, event, true);
							}
							
						}
					}
					break;
				case 3: // all events
					// just delete event
					EventOperator.instance().delete(eventId);
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
		
		return actionMode;
	}
	/**
	 * Check whether a event is the only one.
	 * @param eventId
	 * @return
	 */
	public static boolean isOnlyEvent(int eventId) {
		return EventOperator.instance().isOnlyEvent(eventId);		
	}
	/**
	 * Check whether an instance is the last instance.
	 * @param event
	 * @param startTime
	 * @return
	 */
	private static boolean isLastInstance(CalendarStruct.EventStruct event, long startTime, long endTime) {
		// a non-recurring event counts as the last instance
		if (event.getRrules() == null || event.getRrules().length == 0) return true;
		
		// Only the first rule is checked.
		EventRecurrence event_rrule = event.getRrules()[0];
		// Infinite recurrence pattern (no "until" parameter) , deletes only single instance.
		if (event_rrule.until == null)
			return false;
		InstanceOperator io = new InstanceOperator();
		// More than one stored instance means this is not the last.
		if (io.getInstanceCount(event.getEventId()) > 1) return false;

		long until = CalendarUtils.parseUntilDateString(event_rrule.until, event.getTimezone(), event.getAllDay());
		
        // check the next recur
        Set<Long> exDateSet = EventOperator.instance().loadCanceledInstances((int) event.getEventId()); // get all canceled instance
        IRecurIterator it = RecurIteratorFactory.getIterator(startTime, event_rrule, startTime);
        long next = it.getNext();
        // Cancelled occurrences are skipped, so the next surviving one decides. If it is at or
        // before until, another remains.
        while (exDateSet.contains(next)) {
        	next = it.getNext();
        }
        if (next <= until) {
        	// there is another recur, not the last instance.
        	return false;
        } else {
        	return true;
        }
		    
	}
}
