/*
 * Adapts the vBookmark codec to IVDataOperator, making a fresh codec for each call. compose casts
 * the object to BookmarkStruct and serializes it, and parse passes the bytes to the codec's parse.
 */
package oms.ods.syncml.datastore.bookmark;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.android.vdata.bookmark.VBookmarkOperator;
import oms.ods.syncml.datastore.IVDataOperator;

public class VBookmarksOperator implements IVDataOperator {

	public byte[] compose(Object obj) {

		BookmarkStruct bookmark = (BookmarkStruct) obj;

		VBookmarkOperator vBookmarkoperator = new VBookmarkOperator();

		return vBookmarkoperator.create(bookmark);
	}

	public Object parse(byte[] bookmarkData) {

		VBookmarkOperator vBookmarkoperator = new VBookmarkOperator();

		return vBookmarkoperator.parse(bookmarkData);
	}

}
