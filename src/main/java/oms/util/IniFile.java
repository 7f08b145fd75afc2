/*
 * Keeps an INI file in memory as its raw lines, so the order of use is load, then get and set,
 * then save, which writes every kept line back with the line ending found on load. get and set
 * both find a key through findKey, a top-down scan that tracks whether the current line lies under
 * the wanted section. Text is read and written as ISO-8859-1, which maps each byte to one char and
 * back.
 */
package oms.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * [section] / key=value files. Lookups ignore case; save keeps every other line, comments, order
 * and the file's line ending.
 */
public class IniFile {

	private List<String> mLines = new ArrayList<String>();

	private String mLineEnd = "\r\n";

	public IniFile() {
	}

	public void load(String path) throws IOException {
		mLines.clear();
		mLineEnd = "\r\n";
		String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
		// A file with any CRLF keeps CRLF, so mixed endings are all written back as CRLF;
		// splitting on "\r?\n" accepts both kinds.
		if (!text.contains("\r\n") && text.contains("\n")) {
			mLineEnd = "\n";
		}
		// "".split would give one empty line; split also drops trailing empty strings, so blank
		// lines at the end of the file are not kept.
		if (text.length() > 0) {
			mLines.addAll(Arrays.asList(text.split("\r?\n")));
		}
	}

	public String get(String section, String key) {
		int i = findKey(section, key);
		if (i < 0) {
			return null;
		}
		String line = mLines.get(i);
		// Returns the text after the first '=', trimmed: "Name = a=b " gives "a=b".
		return line.substring(line.indexOf('=') + 1).trim();
	}

	public void set(String section, String key, String value) {
		int i = findKey(section, key);
		if (i >= 0) {
			String line = mLines.get(i);
			// Keeps the key's spelling but drops the spaces round '=': " Key = old" becomes
			// "Key=new".
			mLines.set(i, line.substring(0, line.indexOf('=')).trim() + "=" + value);
			return;
		}
		// Otherwise the key goes right after the last non-blank line of the last block with that
		// section name, so it lands before any blank lines that precede the next header.
		int last = -1;
		boolean in = false;
		for (int n = 0; n < mLines.size(); n++) {
			String name = sectionName(mLines.get(n));
			if (name != null) {
				in = name.equalsIgnoreCase(section);
				if (in) {
					last = n;
				}
			} else if (in && mLines.get(n).trim().length() > 0) {
				last = n;
			}
		}
		// A missing section is appended as a new header at the end, with the key right below it.
		if (last < 0) {
			mLines.add("[" + section + "]");
			last = mLines.size() - 1;
		}
		mLines.add(last + 1, key + "=" + value);
	}

	public void save(String path) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String line : mLines) {
			sb.append(line).append(mLineEnd);
		}
		Files.write(new File(path).toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private int findKey(String section, String key) {
		if (section == null || key == null) {
			return -1;
		}
		boolean in = false;
		for (int n = 0; n < mLines.size(); n++) {
			String line = mLines.get(n);
			String name = sectionName(line);
			if (name != null) {
				in = name.equalsIgnoreCase(section);
				continue;
			}
			String t = line.trim();
			int eq = t.indexOf('=');
			// Keys before any header never match, nor ';' or '#' comments or lines starting with
			// '='; the first match wins.
			if (in && eq > 0 && !t.startsWith(";") && !t.startsWith("#")
					&& t.substring(0, eq).trim().equalsIgnoreCase(key)) {
				return n;
			}
		}
		return -1;
	}

	private static String sectionName(String line) {
		String t = line.trim();
		if (t.startsWith("[") && t.endsWith("]")) {
			return t.substring(1, t.length() - 1).trim();
		}
		return null;
	}
}
