package oms.android.vdata;

import android.syncml.pim.VDataBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.pim.vcard.exception.VCardException;
import oms.android.vdata.pim.vcard.exception.VCardInvalidLineException;

/**
 * The line grammar shared by the vData parsers (vCard, vBookmark, vCalendar, vNote). Lines end in
 * CRLF, LF or CR. A line starting with a space or tab continues the one before it (the first
 * blank is dropped); a quoted-printable value ending in '=' continues on the next line; a 2.1
 * BASE64 value runs until a blank line. Blank lines are skipped. Each property is
 * [group.]NAME[;params]:value, params being TYPE=X, TYPE=X,Y or bare X. BEGIN and END open and
 * close records (nested records come one after another). The value is handed on split at every
 * ';' not escaped with a backslash, still encoded.
 */
public class VDataParser {

	public void parse(InputStream is, String charset, VDataBuilder builder) throws IOException, VCardException {
		List<String> lines = readLogicalLines(new BufferedReader(new InputStreamReader(is, charset)));
		int depth = 0;
		builder.start();
		for (String line : lines) {
			int colon = indexOfUnquoted(line, ':', 0);
			if (colon <= 0) {
				throw new VCardInvalidLineException("invalid line: " + line);
			}
			String value = line.substring(colon + 1);
			List<String> head = splitUnquoted(line.substring(0, colon));
			String name = head.get(0).trim();
			String group = null;
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				group = name.substring(0, dot);
				name = name.substring(dot + 1);
			}
			name = name.toUpperCase();
			if (name.length() == 0) {
				throw new VCardInvalidLineException("invalid line: " + line);
			}

			if ("BEGIN".equals(name)) {
				builder.startRecord(value.trim().toUpperCase());
				depth++;
				continue;
			}
			if ("END".equals(name)) {
				if (depth == 0) {
					throw new VCardException("END without BEGIN: " + line);
				}
				builder.endRecord();
				depth--;
				continue;
			}
			if (depth == 0) {
				throw new VCardInvalidLineException("property outside BEGIN/END: " + line);
			}

			builder.startProperty();
			if (group != null) {
				builder.propertyGroup(group);
			}
			builder.propertyName(name);
			for (int i = 1; i < head.size(); i++) {
				String param = head.get(i).trim();
				if (param.length() == 0) {
					continue;
				}
				int eq = param.indexOf('=');
				if (eq < 0) {
					builder.propertyParamType(null);
					builder.propertyParamValue(param);
				} else {
					builder.propertyParamType(param.substring(0, eq));
					builder.propertyParamValue(param.substring(eq + 1).replace("\"", ""));
				}
			}
			builder.propertyValues(splitValue(value));
			builder.endProperty();
		}
		if (depth != 0) {
			throw new VCardException("record without END");
		}
		builder.end();
	}

	private static List<String> readLogicalLines(BufferedReader reader) throws IOException {
		List<String> lines = new ArrayList<String>();
		String current = null;
		boolean base64 = false;
		String raw;
		while ((raw = reader.readLine()) != null) {
			if (current != null) {
				boolean blank = raw.trim().length() == 0;
				if (base64 && !blank && raw.indexOf(':') < 0) {
					current += raw.trim();
					continue;
				}
				boolean softBreak = current.endsWith("=") && headOf(current).contains("QUOTED-PRINTABLE");
				if (!blank && (raw.charAt(0) == ' ' || raw.charAt(0) == '\t')) {
					current = (softBreak ? current.substring(0, current.length() - 1) : current) + raw.substring(1);
					continue;
				}
				if (softBreak) {
					current = current.substring(0, current.length() - 1) + raw;
					continue;
				}
				lines.add(current);
				current = null;
			}
			if (raw.trim().length() > 0) {
				current = raw;
				base64 = headOf(raw).contains("BASE64");
			}
		}
		if (current != null) {
			lines.add(current);
		}
		return lines;
	}

	private static String headOf(String line) {
		int colon = indexOfUnquoted(line, ':', 0);
		return (colon < 0 ? line : line.substring(0, colon)).toUpperCase();
	}

	private static int indexOfUnquoted(String text, char c, int from) {
		boolean quoted = false;
		for (int i = from; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '"') {
				quoted = !quoted;
			} else if (ch == c && !quoted) {
				return i;
			}
		}
		return -1;
	}

	private static List<String> splitUnquoted(String head) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int semi;
		while ((semi = indexOfUnquoted(head, ';', start)) >= 0) {
			parts.add(head.substring(start, semi));
			start = semi + 1;
		}
		parts.add(head.substring(start));
		return parts;
	}

	/**
	 * Splits at each ';' not escaped with a backslash, keeping empty parts and the escapes.
	 */
	public static List<String> splitValue(String value) {
		List<String> parts = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				sb.append(c).append(value.charAt(++i));
			} else if (c == ';') {
				parts.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		parts.add(sb.toString());
		return parts;
	}
}
