/*
 * Ties the generic sync base to bookmarks by passing it the connection, a sync key name, the
 * bookmark store singleton, a vBookmark converter and the MIME type.
 */
package oms.ods.syncml.datastore.bookmark;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

public class BookmarkInterface extends GeneralPimSync{

	private final static String DATA_TYPE = "text/x_vbookmark";
	
	public BookmarkInterface(Connection conn){
		super(conn,"BOOKMARK_SYNC_KEY", BookmarkOperator.instance(),new VBookmarksOperator(),DATA_TYPE);
	}
}
