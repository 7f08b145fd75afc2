/*
 * Builds one VCALENDAR block in memory. It holds VERSION, an optional TZ, then every event and
 * every task of the struct in list order, each as its own VEVENT or VTODO record. appendValue
 * skips null values, and appendText also skips empty text. Dates go through
 * CalendarStruct.formatDateTime, and the first recurrence rule goes through
 * Recurrence.createRecurrenceValue. Alarm.create adds whatever alarm lines an event carries.
 */
package oms.android.vdata.calendar;

import java.util.List;

import oms.android.vdata.VComposer;
import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.calendar.items.Priority;

/**
 * Writes the events and tasks of a CalendarStruct as vCalendar 1.0 text (CRLF lines). Text values
 * are quoted-printable in the given charset when isEncoding is set, else escaped plain text.
 */
public class VCalendarOperator {
	private static final String CRLF = "\r\n";

	private final String charset;
	private final boolean isEncoding;

	public VCalendarOperator(String charset, boolean isEncoding) {
		this.charset = charset;
		this.isEncoding = isEncoding;
	}

	public String create(CalendarStruct cs, CalendarStruct.VERSION version) throws VCalException {
		// Only version 1.0 is written; any other version throws before output begins.
		if (version != CalendarStruct.VERSION.VER_10) {
			throw new VCalException("Unsupported vCalendar version: " + version);
		}
		StringBuilder b = new StringBuilder();
		b.append("BEGIN:VCALENDAR").append(CRLF).append("VERSION:1.0").append(CRLF);
		if (cs.getTimezone() != null) {
			b.append("TZ:").append(cs.getTimezone()).append(CRLF);
		}
		List<EventStruct> events = cs.getEventList();
		if (events != null) {
			for (EventStruct ev : events) {
				appendEvent(b, ev);
			}
		}
		List<TaskStruct> tasks = cs.getTaskList();
		if (tasks != null) {
			for (TaskStruct ts : tasks) {
				appendTask(b, ts);
			}
		}
		b.append("END:VCALENDAR").append(CRLF);
		return b.toString();
	}

	private void appendEvent(StringBuilder b, EventStruct ev) {
		b.append("BEGIN:VEVENT").append(CRLF);
		appendValue(b, "UID", ev.getUid());
		appendText(b, "SUMMARY", ev.getTitle());
		appendText(b, "DESCRIPTION", ev.getDescription());
		appendText(b, "LOCATION", ev.getLocation());
		appendValue(b, "DTSTART", CalendarStruct.formatDateTime(ev.getDtStart()));
		appendValue(b, "DTEND", CalendarStruct.formatDateTime(ev.getDtEnd()));
		// Only the first rule is written; any others are left out.
		if (ev.getRrules() != null && ev.getRrules().length > 0) {
			appendValue(b, "RRULE", Recurrence.createRecurrenceValue(ev.getRrules()[0]));
		}
		Alarm.create(b, ev);
		b.append("END:VEVENT").append(CRLF);
	}

	private void appendTask(StringBuilder b, TaskStruct ts) {
		b.append("BEGIN:VTODO").append(CRLF);
		appendText(b, "SUMMARY", ts.getTitle());
		appendText(b, "DESCRIPTION", ts.getNotes());
		// an unset due time reads as 0 and is left out
		if (ts.getDueStart() != 0) {
			appendValue(b, "DTSTART", CalendarStruct.formatDateTime(ts.getDueStart()));
		}
		if (ts.getDueEnd() != 0) {
			appendValue(b, "DUE", CalendarStruct.formatDateTime(ts.getDueEnd()));
		}
		appendValue(b, "PRIORITY", Priority.compose(ts.getPriority()));
		// A null state writes no STATUS. State 1 is written as COMPLETED and any other number as
		// NEEDS-ACTION, matching how MyVCalendar reads STATUS back.
		if (ts.getState() != null) {
			appendValue(b, "STATUS", ts.getState() == 1 ? "COMPLETED" : "NEEDS-ACTION");
		}
		if (ts.getAlarm() != null && ts.getAlarm().length() > 0) {
			// The alarm is kept as text, so it passes through parseDateTime and then
			// formatDateTime before being written as a single time.
			appendValue(b, "AALARM", CalendarStruct.formatDateTime(CalendarStruct.parseDateTime(ts.getAlarm())));
		}
		appendValue(b, "DCREATED", CalendarStruct.formatDateTime(ts.getCreated()));
		appendValue(b, "LAST-MODIFIED", CalendarStruct.formatDateTime(ts.getModified()));
		b.append("END:VTODO").append(CRLF);
	}

	/**
	 * Writes nothing for null, so callers need no check of their own; an empty string is still
	 * written.
	 */
	private static void appendValue(StringBuilder b, String name, String value) {
		if (value != null) {
			b.append(name).append(':').append(value).append(CRLF);
		}
	}

	private void appendText(StringBuilder b, String name, String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		b.append(name);
		if (isEncoding) {
			// The encoded text is appended directly after the name, so it must bring its own
			// parameters and ':'.
			b.append(VComposer.qpUtf8Encode(value, charset));
		} else {
			// Backslashes are escaped before semicolons so the backslash added for ';' is not
			// doubled: a;b\c becomes a\;b\\c.
			b.append(";CHARSET=").append(charset).append(':')
					.append(value.replace("\\", "\\\\").replace(";", "\\;"));
		}
		b.append(CRLF);
	}
}
