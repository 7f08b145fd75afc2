/*
 * Converts between bookmark structures and vBookmark bytes. create composes the text and encodes
 * it as UTF-8. parse runs the parser into a VDataBuilder and copies TITLE and URL from the first
 * node it produced.
 */
package oms.android.vdata.bookmark;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;

import java.util.Iterator;

public class VBookmarkOperator {
	public byte[] create(BookmarkStruct bookmark) {
		try {
			return new VBookmarkComposer().createVBookmark(bookmark, 1).getBytes("UTF-8");
		} catch (Exception e) {
			// Any failure, composing errors included, returns null instead of throwing.
			return null;
		}
	}

    public BookmarkStruct parse(byte[] bookmark) {
    	VBookmarkParser parser = new VBookmarkParser();
		VDataBuilder builder = new VDataBuilder();
		BookmarkStruct st = new BookmarkStruct();

		try {
			parser.parse(bookmark, builder);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		
		// A parse that yields no nodes returns an empty struct, not null.
		Iterator<VNode> iterator = builder.vNodeList.iterator();
		if (iterator.hasNext()) {
			VNode vn = iterator.next();
			setBookmarkValue(vn, st);
		}

		return st;
    }	
	
	private static void setBookmarkValue(VNode vn, BookmarkStruct st) {
		for (PropertyNode pn : vn.propList) {
			// Names match case-insensitively, and a later duplicate overwrites an earlier value.
			if (pn.propName.equalsIgnoreCase("TITLE") && pn.propValue != null) {
				st.setTitle(pn.propValue);
			} else if (pn.propName.equalsIgnoreCase("URL") && pn.propValue != null) {
				st.setUrl(pn.propValue);
			}
		}
	}
}
