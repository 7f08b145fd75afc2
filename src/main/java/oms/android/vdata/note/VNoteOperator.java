/*
 * Composes one note into vNote bytes and reads the first VNOTE record back into a NoteStructure.
 * create builds the text line by line with CRLF endings, encoding the summary and body through
 * VComposer and the times through CalendarStruct. parse runs the vCalendar 1.0 parser into a
 * VDataBuilder, then maps four property names onto a new note.
 */
package oms.android.vdata.note;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import oms.android.vdata.VComposer;
import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.VCalParser_V10;

/**
 * A note as vNote 1.1 text in UTF-8: SUMMARY and BODY quoted-printable, DCREATED and
 * LAST-MODIFIED in UTC.
 */
public class VNoteOperator {
	private static final String CHARSET = "UTF-8";
	private static final String CRLF = "\r\n";

	public VNoteOperator() {
	}

	public byte[] create(NoteStructure note) {
		StringBuilder b = new StringBuilder();
		b.append("BEGIN:VNOTE").append(CRLF).append("VERSION:1.1").append(CRLF);
		// A null or empty summary gives no SUMMARY line, while a BODY line is written for every
		// note.
		if (note.getSummary() != null && note.getSummary().length() > 0) {
			b.append("SUMMARY").append(VComposer.qpUtf8Encode(note.getSummary(), CHARSET)).append(CRLF);
		}
		b.append("BODY").append(VComposer.qpUtf8Encode(note.getBody(), CHARSET)).append(CRLF);
		if (note.getCreated() != null) {
			b.append("DCREATED:").append(CalendarStruct.formatDateTime(note.getCreated())).append(CRLF);
		}
		if (note.getModified() != null) {
			b.append("LAST-MODIFIED:").append(CalendarStruct.formatDateTime(note.getModified())).append(CRLF);
		}
		b.append("END:VNOTE").append(CRLF);
		// UTF-8, the same charset handed to the encoder and used by parse.
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The first VNOTE of the data; null when there is none or the text cannot be read.
	 */
	public NoteStructure parse(byte[] data) {
		VDataBuilder builder = new VDataBuilder(CHARSET, false);
		try {
			// Null data and a parser that reports failure both give null, as an IOException does
			// below.
			if (data == null || !new VCalParser_V10().parse(new ByteArrayInputStream(data), CHARSET, builder)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		// Records other than VNOTE are skipped, and only the first VNOTE is returned; other
		// properties are ignored, and a repeated property keeps its last value.
		for (VNode node : builder.vNodeList) {
			if (!"VNOTE".equals(node.VName)) {
				continue;
			}
			NoteStructure note = new NoteStructure();
			for (PropertyNode pn : node.propList) {
				if ("SUMMARY".equals(pn.propName)) {
					note.setSummary(pn.propValue);
				} else if ("BODY".equals(pn.propName)) {
					note.setBody(pn.propValue);
				} else if ("DCREATED".equals(pn.propName)) {
					note.setCreated(CalendarStruct.parseDateTime(pn.propValue));
				} else if ("LAST-MODIFIED".equals(pn.propName)) {
					note.setModified(CalendarStruct.parseDateTime(pn.propValue));
				}
			}
			return note;
		}
		return null;
	}
}
