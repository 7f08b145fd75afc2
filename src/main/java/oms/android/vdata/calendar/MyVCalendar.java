/*
 * Walks every record the builder holds, including any left from earlier parses, and copies the
 * properties it recognizes into the CalendarStruct. The VCALENDAR TZ sets the time zone, each
 * VTODO becomes one task and each VEVENT becomes one event, all in record order. Date values go
 * through CalendarStruct.parseDateTime and text values through text. VEVENT properties not mapped
 * here are handed to an Alarm. Other record names and unrecognized VTODO properties are ignored.
 */
package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.calendar.items.Priority;

/**
 * Moves the records a VDataBuilder collected into a CalendarStruct: VTODO as TaskStruct, VEVENT as
 * EventStruct, the VCALENDAR TZ as the time zone.
 */
public class MyVCalendar {

	public static void setData(VDataBuilder builder, CalendarStruct cs) {
		for (VNode node : builder.vNodeList) {
			if ("VCALENDAR".equals(node.VName)) {
				for (PropertyNode pn : node.propList) {
					// With several TZ lines or several calendars, the last one read wins.
					if ("TZ".equals(pn.propName)) {
						cs.setTimezone(pn.propValue);
					}
				}
			} else if ("VTODO".equals(node.VName)) {
				cs.addTaskList(toTask(node));
			} else if ("VEVENT".equals(node.VName)) {
				cs.addEventList(toEvent(node));
			}
		}
	}

	private static TaskStruct toTask(VNode node) {
		TaskStruct ts = new TaskStruct();
		// Defaults are set first, so a VTODO without PRIORITY or STATUS still has them; later
		// lines override these defaults.
		ts.setPriority(Priority.parsePriority(null));
		ts.setState(0);
		for (PropertyNode pn : node.propList) {
			String name = pn.propName;
			if ("SUMMARY".equals(name)) {
				ts.setTitle(text(pn));
			} else if ("DESCRIPTION".equals(name)) {
				ts.setNotes(text(pn));
			} else if ("DTSTART".equals(name)) {
				ts.setDueStart(CalendarStruct.parseDateTime(pn.propValue));
			} else if ("DUE".equals(name)) {
				ts.setDueEnd(CalendarStruct.parseDateTime(pn.propValue));
			} else if ("PRIORITY".equals(name)) {
				ts.setPriority(Priority.parsePriority(pn.propValue == null ? null : pn.propValue.trim()));
			} else if ("STATUS".equals(name)) {
				// Any status other than COMPLETED, in any letter case, counts as state 0.
				ts.setState("COMPLETED".equalsIgnoreCase(pn.propValue) ? 1 : 0);
			} else if ("AALARM".equals(name) && pn.propValue != null) {
				// Only the text before the first ';' is read as the alarm time, and the rest of
				// the AALARM value is dropped. The time is stored as its decimal millisecond
				// string. A time that parseDateTime cannot read leaves the alarm unset.
				Long alarm = CalendarStruct.parseDateTime(pn.propValue.split(";")[0]);
				if (alarm != null) {
					ts.setAlarm(String.valueOf(alarm));
				}
			} else if ("DCREATED".equals(name)) {
				ts.setCreated(CalendarStruct.parseDateTime(pn.propValue));
			} else if ("LAST-MODIFIED".equals(name)) {
				ts.setModified(CalendarStruct.parseDateTime(pn.propValue));
			}
		}
		return ts;
	}

	private static EventStruct toEvent(VNode node) {
		EventStruct es = new EventStruct();
		Alarm alarm = new Alarm();
		for (PropertyNode pn : node.propList) {
			String name = pn.propName;
			if ("DTSTART".equals(name)) {
				es.setDtStart(CalendarStruct.parseDateTime(pn.propValue));
			} else if ("DTEND".equals(name)) {
				es.setDtEnd(CalendarStruct.parseDateTime(pn.propValue));
			} else if ("SUMMARY".equals(name)) {
				es.setTitle(text(pn));
			} else if ("DESCRIPTION".equals(name)) {
				es.setDescription(text(pn));
			} else if ("LOCATION".equals(name)) {
				es.setLocation(text(pn));
			} else if ("UID".equals(name)) {
				es.setUid(pn.propValue);
			} else if ("RRULE".equals(name)) {
				// Each readable RRULE replaces the one before it, so the last readable rule is
				// kept. Text that parseRecurrenceValue rejects is skipped.
				EventRecurrence r = Recurrence.parseRecurrenceValue(pn.propValue);
				if (r != null) {
					es.setRrules(new EventRecurrence[] { r });
				}
			} else {
				// Every other VEVENT property is passed to the single Alarm object. That object is
				// handed the event again once all properties are read.
				alarm.parse(pn, es);
			}
		}
		alarm.put(es);
		return es;
	}

	/**
	 * Quoted-printable text comes decoded as written; plain text is unescaped.
	 */
	static String text(PropertyNode pn) {
		if (pn.paramMap.getAsString("ENCODING") != null) {
			return pn.propValue;
		}
		return String.join(";", pn.propValue_vector);
	}
}
