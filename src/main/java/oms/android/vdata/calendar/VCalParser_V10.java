package oms.android.vdata.calendar;

import android.syncml.pim.VDataBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads vCalendar 1.0 text (VCALENDAR with VEVENT/VTODO children, or any other BEGIN..END record
 * such as VNOTE) line by line into a VDataBuilder. Folded lines and quoted-printable soft breaks
 * are joined; values are split on unescaped ';' and decoded by the builder.
 */
public class VCalParser_V10 {

	public VCalParser_V10() {
	}

	/**
	 * False when the text holds no record or its BEGIN and END lines do not pair up.
	 */
	public boolean parse(InputStream is, String charset, VDataBuilder builder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		String[] lines = new String(bytes.toByteArray(), charset == null ? "UTF-8" : charset)
				.split("\r\n|\r|\n", -1);

		int depth = 0;
		int records = 0;
		builder.start();
		for (int i = 0; i < lines.length; i++) {
			StringBuilder line = new StringBuilder(lines[i]);
			boolean qp = header(line.toString()).toUpperCase().contains("QUOTED-PRINTABLE");
			while (i + 1 < lines.length) {
				String next = lines[i + 1];
				if (qp && line.length() > 0 && line.charAt(line.length() - 1) == '=') {
					line.setLength(line.length() - 1);
				} else if (!next.startsWith(" ") && !next.startsWith("\t")) {
					break;
				}
				i++;
				line.append(next.startsWith(" ") || next.startsWith("\t") ? next.substring(1) : next);
			}
			String text = line.toString();
			if (text.trim().length() == 0) {
				continue;
			}
			String head = header(text);
			String value = head.length() < text.length() ? text.substring(head.length() + 1) : "";
			String upper = head.trim().toUpperCase();
			if (upper.equals("BEGIN")) {
				builder.startRecord(value.trim().toUpperCase());
				depth++;
				records++;
			} else if (upper.equals("END")) {
				if (--depth < 0) {
					return false;
				}
				builder.endRecord();
			} else if (depth > 0) {
				property(head, value, builder);
			}
		}
		builder.end();
		return records > 0 && depth == 0;
	}

	/**
	 * The part before the first ':' (name and parameters), or the whole line.
	 */
	private static String header(String line) {
		int colon = line.indexOf(':');
		return colon < 0 ? line : line.substring(0, colon);
	}

	private static void property(String head, String value, VDataBuilder builder) {
		String[] params = head.split(";");
		String name = params[0].trim();
		builder.startProperty();
		int dot = name.indexOf('.');
		if (dot > 0) {
			builder.propertyGroup(name.substring(0, dot));
			name = name.substring(dot + 1);
		}
		builder.propertyName(name.toUpperCase());
		for (int i = 1; i < params.length; i++) {
			int eq = params[i].indexOf('=');
			builder.propertyParamType(eq < 0 ? null : params[i].substring(0, eq));
			builder.propertyParamValue(eq < 0 ? params[i] : params[i].substring(eq + 1));
		}
		List<String> values = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == ';') {
				values.add(value.substring(start, i));
				start = i + 1;
			}
		}
		values.add(value.substring(start));
		builder.propertyValues(values);
		builder.endProperty();
	}
}
