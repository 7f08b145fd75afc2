/*
 * Runs the shared vData line parser over a vBookmark stream, then checks only the records that
 * this call added to the builder. The input is accepted when at least one VBKM record is present
 * and no VBKM record carries a VERSION other than 1.0.
 */
package oms.android.vdata.bookmark;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import oms.android.vdata.VDataParser;
import oms.android.vdata.pim.vcard.exception.VCardException;

/**
 * Parses vBookmark 1.0 (BEGIN:VBKM .. END:VBKM) into the builder.
 */
public class VBookmarkParser_V10 {
	private static final String TAG = "VBookmarkParser_V10";

	public VBookmarkParser_V10() {
	}

	/**
	 * False when the text breaks the line grammar, holds no VBKM record or a VERSION other than
	 * 1.0.
	 */
	public boolean parse(InputStream is, String charset, VDataBuilder builder) throws IOException {
		// Marks where this call's nodes begin, so records left in the builder by earlier parses
		// are not judged. One bad VERSION in any new VBKM record fails the whole call.
		int first = builder.vNodeList.size();
		try {
			new VDataParser().parse(is, charset, builder);
		} catch (VCardException e) {
			Log.e(TAG, "parse failed: " + e.getMessage());
			return false;
		}
		boolean found = false;
		for (VNode node : builder.vNodeList.subList(first, builder.vNodeList.size())) {
			if (!"VBKM".equals(node.VName)) {
				continue;
			}
			for (PropertyNode pn : node.propList) {
				if ("VERSION".equals(pn.propName) && !"1.0".equals(pn.propValue.trim())) {
					Log.e(TAG, "unsupported version " + pn.propValue);
					return false;
				}
			}
			found = true;
		}
		return found;
	}
}
