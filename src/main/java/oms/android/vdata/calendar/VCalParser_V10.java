package oms.android.vdata.calendar;

import android.syncml.pim.VDataBuilder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import oms.android.vdata.VDataParser;
import oms.android.vdata.pim.vcard.exception.VCardException;

/**
 * Reads vCalendar 1.0 text (VCALENDAR with VEVENT/VTODO children, or another record such as
 * VNOTE) into a VDataBuilder through the shared vData line grammar.
 */
public class VCalParser_V10 {
	private static final String TAG = "VCalParser_V10";

	public VCalParser_V10() {
	}

	/**
	 * False when the text breaks the line grammar or holds no record.
	 */
	public boolean parse(InputStream is, String charset, VDataBuilder builder) throws IOException {
		int first = builder.vNodeList.size();
		try {
			new VDataParser().parse(is, charset == null ? "UTF-8" : charset, builder);
		} catch (VCardException e) {
			Log.e(TAG, "parse failed: " + e.getMessage());
			return false;
		}
		return builder.vNodeList.size() > first;
	}
}
