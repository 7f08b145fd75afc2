/*
 * Checks vTODO and vNote text made by the operators and parsed back, the vTODO parse rules,
 * duration parsing and formatting, and recurrence rules in both RRULE and vCalendar 1.0 form.
 */
package oms.android.vdata.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.note.NoteStructure;
import oms.ods.syncml.datastore.notes.VNotesOperator;
import oms.ods.syncml.datastore.tasks.VTaskOperator;

import org.junit.Test;

public class VCalendarTest {

	@Test
	public void vTodoRoundTrip() {
		TaskStruct ts = new TaskStruct();
		ts.setTitle("买菜;x");
		ts.setNotes("a\nb");
		ts.setDueStart(1262304000000L);
		ts.setDueEnd(1262390400000L);
		ts.setPriority(2);
		ts.setState(1);
		ts.setAlarm("1262300400000");
		VTaskOperator op = new VTaskOperator(true);
		String text = new String(op.compose(ts), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("BEGIN:VTODO\r\n"));
		assertTrue(text, text.contains("SUMMARY;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:"));
		assertTrue(text, text.contains("DTSTART:20100101T000000Z\r\n"));
		// Priority 2 appears as PRIORITY:1 in the text, and parse turns it back into 2.
		assertTrue(text, text.contains("PRIORITY:1\r\n"));
		assertTrue(text, text.contains("STATUS:COMPLETED\r\n"));
		// The alarm lies 3600000 ms (one hour) before the due start, which is why AALARM shows
		// 230000 of the day before DTSTART.
		assertTrue(text, text.contains("AALARM:20091231T230000Z"));

		TaskStruct back = (TaskStruct) op.parse(text.getBytes(StandardCharsets.UTF_8));
		assertEquals("买菜;x", back.getTitle());
		// The LF in the notes comes back as CRLF.
		assertEquals("a\r\nb", back.getNotes());
		assertEquals(Long.valueOf(1262304000000L), back.getDueStart());
		assertEquals(Long.valueOf(1262390400000L), back.getDueEnd());
		assertEquals(Integer.valueOf(2), back.getPriority());
		assertEquals(Integer.valueOf(1), back.getState());
		assertEquals("1262300400000", back.getAlarm());
	}

	@Test
	public void vNoteRoundTrip() {
		NoteStructure note = new NoteStructure();
		note.setSummary("t");
		note.setBody("x\r\ny");
		note.setCreated(1262304000000L);
		// Modified is one day and one second after created, so the seconds must survive the round
		// trip.
		note.setModified(1262390401000L);
		VNotesOperator op = new VNotesOperator();
		NoteStructure back = (NoteStructure) op.parse(op.compose(note));
		assertEquals("t", back.getSummary());
		assertEquals("x\r\ny", back.getBody());
		assertEquals(Long.valueOf(1262304000000L), back.getCreated());
		assertEquals(Long.valueOf(1262390401000L), back.getModified());
	}

	@Test
	public void vTodoParseRules() {
		VTaskOperator op = new VTaskOperator(true);
		// no PRIORITY reads as low; a folded line and a QP soft break are joined
		String text = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\nSUMMARY:plain\r\n  text\r\n"
				+ "DESCRIPTION;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:a=0Ab=\r\n c\r\n"
				+ "STATUS:NEEDS-ACTION\r\nEND:VTODO\r\nEND:VCALENDAR\r\n";
		TaskStruct ts = (TaskStruct) op.parse(text.getBytes(StandardCharsets.UTF_8));
		// The continuation line starts with two spaces; unfolding drops the line break and one
		// space, which leaves "plain text".
		assertEquals("plain text", ts.getTitle());
		// "=0A" decodes to LF, which is returned as CRLF; the soft break "=" and the folded line
		// break together join "b" and "c".
		assertEquals("a\r\nbc", ts.getNotes());
		assertEquals(Integer.valueOf(0), ts.getPriority());
		assertEquals(Integer.valueOf(0), ts.getState());
		// A calendar with no VTODO parses to null.
		assertNull(op.parse("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nEND:VCALENDAR\r\n".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void durations() throws DateException {
		Duration d = new Duration();
		d.parse("P1DT2H");
		// One day plus two hours is 86400000 + 7200000 = 93600000 ms; minus 15 minutes is -900000.
		assertEquals(93600000L, d.getMillis());
		d.parse("-PT15M");
		assertEquals(-900000L, d.getMillis());
		// getTime adds the duration to the given date: 1000 + 93600000.
		assertEquals(new Date(1000 + 93600000L), new Dur("P1DT2H").getTime(new Date(1000)));
		// Each of these is rejected, null included; "P" and "PT" name no amount.
		for (String bad : new String[] { "x", "P", "PT", "P1X", "1D", null }) {
			try {
				d.parse(bad);
				fail(bad);
			} catch (DateException e) {
				// expected
			}
		}
		// 5400000 ms is 90 minutes, written as PT1H30M; eight days stay "P8D" rather than becoming
		// weeks.
		assertEquals("PT1H30M", new Dur(new Date(0), new Date(5400000)).toString());
		assertEquals("P8D", new Dur(new Date(0), new Date(8 * 86400000L)).toString());
		Dur before = new Dur(0, 0, -15, 0);
		assertEquals("-PT15M", before.toString());
		assertTrue(before.isNegative());
		// getMinutes gives 15 for the negative duration, so the sign is not carried in the
		// minutes.
		assertEquals(15, new Dur("-PT15M").getMinutes());
		assertEquals(1, new Dur("P1W").getWeeks());
	}

	@Test
	public void recurrenceRules() {
		EventRecurrence r = new EventRecurrence();
		r.parse("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR");
		assertTrue(r.repeatsOnEveryWeekDay());
		assertEquals("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR", r.toString());
		// BYDAY=-1FR means the last Friday: bydayNum keeps -1 and byday keeps the day.
		r.parse("FREQ=MONTHLY;UNTIL=20101231T000000Z;INTERVAL=2;BYDAY=-1FR");
		assertTrue(r.repeatsMonthlyOnDayCount());
		assertEquals(-1, r.bydayNum[0]);
		assertEquals(EventRecurrence.FR, r.byday[0]);
		assertEquals("FREQ=MONTHLY;UNTIL=20101231T000000Z;INTERVAL=2;BYDAY=-1FR", r.toString());
		try {
			// HOURLY is not accepted.
			r.parse("FREQ=HOURLY");
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}

		// vCalendar 1.0 form, as EventComparor compares it, and back
		r.parse("FREQ=WEEKLY;UNTIL=20101231T000000Z;BYDAY=MO,FR");
		assertEquals("W1 MO FR 20101231T000000Z", Recurrence.createRecurrenceValue(r));
		r.parse("FREQ=MONTHLY;COUNT=10;BYDAY=2TU");
		// Monthly by position: the second Tuesday is written "2+", and COUNT=10 becomes "#10".
		assertEquals("MP1 2+ TU #10", Recurrence.createRecurrenceValue(r));
		r.parse("FREQ=MONTHLY;BYMONTHDAY=15");
		// Without COUNT or UNTIL the count is written as "#0".
		assertEquals("MD1 15 #0", Recurrence.createRecurrenceValue(r));
		assertEquals("YM1 6 #0", new VersitRecurrenceYearlyByMonth(1, 0, null, Arrays.asList(6)).toString());
		EventRecurrence p = Recurrence.parseRecurrenceValue("MP2 1- FR #5");
		// "1-" reads back as -1FR, the interval becomes 2 and the count 5.
		assertEquals("FREQ=MONTHLY;COUNT=5;INTERVAL=2;BYDAY=-1FR", p.toString());
		// An unknown frequency letter gives null rather than an exception.
		assertNull(Recurrence.parseRecurrenceValue("Q1 #2"));
	}
}
