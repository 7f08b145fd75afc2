/*
 * Writes a bookmark as vBookmark 1.0 text, ending every line with CRLF: the BEGIN and VERSION
 * lines, then a TITLE line and a URL line for each field that is not blank, then END. Each value
 * is passed through the quoted-printable helper and then through foldingString.
 */
package oms.android.vdata.bookmark;

import oms.android.vdata.VComposer;

public class VBookmarkComposer {
	public static final int VERSION_VBOOKMARK_INT = 1;
	
	private String mCharset = "UTF-8";
	private String mNewline;
	private StringBuilder mResult;

	public String createVBookmark(BookmarkStruct data, int requestedVersion) throws VBookmarkException {
		// Only vBookmark 1.0 is produced, whatever version is requested.
		int version = VERSION_VBOOKMARK_INT;
		// The result buffer and newline are instance fields, reset on each call.
		mResult = new StringBuilder();
		switch (version) {
		case VERSION_VBOOKMARK_INT: {
			mNewline = "\r\n";
			mResult.append("BEGIN:VBKM").append(mNewline);
			mResult.append("VERSION:1.0").append(mNewline);
			
			// Null, empty or whitespace-only fields are left out entirely.
			if (!isNull(data.getTitle())) {
				mResult.append("TITLE").append(foldingString(VComposer.qpUtf8Encode(data.getTitle(), mCharset), version)).append(mNewline);
			}
			if (!isNull(data.getUrl())) {
				mResult.append("URL").append(foldingString(VComposer.qpUtf8Encode(data.getUrl(), mCharset), version)).append(mNewline);
			}
			mResult.append("END:VBKM").append(mNewline);
			break;
		}
		default: {
			// The version is fixed to 1 above, so this branch is not reached.
			throw new VBookmarkException("version not match VERSION_VBOOKMARK10");
		}
		}
		
		return mResult.toString();
	}
	
	/**
	 * Folding string according to specification. 
	 */
	public static String foldingString(String line, int version) {
		String cleanLine;
		String newline;
		
		// Only text ending in a newline is folded; any other text is returned unchanged.
		if (line.endsWith("\r\n")) {
			cleanLine = line.substring(0, line.length() - 2);
		}
		else if (line.endsWith("\n")) {
			cleanLine = line.substring(0, line.length() - 1);
		}
		else {
			return line;
		}
		newline = cleanLine.replaceAll("\r\n", "\n");
		
		switch (version) {
		case VERSION_VBOOKMARK_INT: {
			// Each inner line break gets a leading space on the next line, e.g. "a\r\nb\n" becomes
			// "a\r\n b".
			return newline.replaceAll("\n", "\r\n ");
		}
		}
		
		// Any version other than 1 yields null.
		return null;
	}
	
	private static boolean isNull(String s) {
		return s == null || s.trim().equals("") ? true : false;
	}
}
