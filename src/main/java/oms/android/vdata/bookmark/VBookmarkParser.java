package oms.android.vdata.bookmark;

import android.syncml.pim.VDataBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The API for parsing vBookmark.
 */
public class VBookmarkParser {
    /**
     * Parser object specified to the vBookmark version.
     */
    VBookmarkParser_V10 mParser = null;
    /**
     * vBookmark version.
     */
    String mVersion = null;

    /**
     * Normalizes line breaks to CRLF and turns lines without a colon into
     * continuation lines by prefixing a space.
     *
     * @param text the raw text.
     * @return the normalized text.
     */
    private String verifyVCard(String text) {
        // mParser is created only here, so parse() must call this before using it.
        mParser = new VBookmarkParser_V10();

        
        // Unified to LF so one split handles both styles; every line is written back ending in
        // CRLF.
        text = text.replaceAll("\r\n", "\n");
        String[] line_array = text.split("\n");
        StringBuilder validText = new StringBuilder("");
        for (int i = 0; i < line_array.length; i++) {
            if (line_array[i].indexOf(":") < 0) {
                // An empty line stays unindented only when the next line has a colon after its
                // first character; otherwise it becomes a continuation line.
                if ((line_array[i].length() == 0)
                        && (line_array[i + 1].indexOf(":") > 0)) {
                    validText.append(line_array[i]).append("\r\n");
                } else {
                    validText.append(" ").append(line_array[i]).append("\r\n");
                }
            } else {
                validText.append(line_array[i]).append("\r\n");
            }
        }

        return validText.toString();
    }

    /**
     * Parse the vBookmark given by data using the builder.
     *
     * @param data the vBookmark content data.
     * @param handler the parsing action.
     * @return result.
     * @throws VBookmarkException Exception.
     * @throws IOException IOException.
     */
    public boolean parse(byte[] data, VDataBuilder handler)
            throws VBookmarkException, IOException {
        // Decoded and re-encoded as GB2312, so the bytes given to the parser match the charset it
        // is told.
        String tempData = new String(data, "GB2312");
        tempData = verifyVCard(tempData);

        // A false result becomes an exception, so this method only ever returns true.
        if (mParser.parse(new ByteArrayInputStream(tempData.getBytes("GB2312")), "GB2312", handler) == false) {
            throw new VBookmarkException("parse failed");
        }
        return true;
    }

    private static final String TAG = "VBookmarkParser";
}
