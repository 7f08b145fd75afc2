package oms.ods.syncml.datastore.calendar;

import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.Reminder;

/**
 * Reminders between the event and the SyncML Reminder_MinsBefore values (minutes as text).
 */
public class ReminderType {

	/**
	 * Never null; empty when the event has no alarm.
	 */
	public static List<String> toServer(EventStruct event) {
		List<String> result = new ArrayList<String>();
		if (Boolean.FALSE.equals(event.getHasAlarm()) || event.getReminderList() == null) {
			return result;
		}
		for (Reminder r : event.getReminderList()) {
			result.add(String.valueOf(r.getMinutes()));
		}
		return result;
	}

	/**
	 * Values that are no number are skipped.
	 */
	public static void toPhone(List<String> minutes, EventStruct event) {
		if (minutes != null) {
			for (String m : minutes) {
				try {
					event.addReminderList(new Reminder(1, Integer.parseInt(m.trim())));
				} catch (RuntimeException e) {
					// not a number of minutes
				}
			}
		}
		event.setHasAlarm(event.getReminderList() != null && !event.getReminderList().isEmpty());
	}
}
