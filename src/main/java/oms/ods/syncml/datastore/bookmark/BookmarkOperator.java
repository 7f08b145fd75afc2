/*
 * Stores bookmarks, as a title and a URL, in the BOOKMARK table over one JDBC connection, through
 * a lazily created singleton. add, update, delete and deleteAll each run one prepared statement
 * and then notify every registered observer. load and loadAll only read. getSameObjId looks for an
 * existing bookmark with the same URL that has no MAP entry for the given device sync source.
 */
package oms.ods.syncml.datastore.bookmark;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.ods.syncml.datastore.IDataChangeObserver;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;

public class BookmarkOperator implements IPimOperator {

	private Connection mConn;

	private static final String RULE_SEPARATOR = "\n";
	/**
	 * Created on the first instance() call; later calls return the same object.
	 */
	private static BookmarkOperator mInstance;

	/**
	 * Every observer is notified after each write, in the order it was registered.
	 */
	private List<IDataChangeObserver> mObserver;

	public void registerObserver(IDataChangeObserver observer) {
		mObserver.add(observer);
	}

	public void unregisterObserver(IDataChangeObserver observer) {
		mObserver.remove(observer);
	}

	/**
	 * Runs only after the statement has executed, so a write that throws never notifies observers.
	 */
	private void dataChanged() {

		for (IDataChangeObserver observer : mObserver) {

			observer.changed();
		}
	}

	private BookmarkOperator(Connection conn) {

		this.mConn = conn;
		this.mObserver = new ArrayList<IDataChangeObserver>();
	}

	public static BookmarkOperator instance() {

		if (mInstance == null) {

			// The connection is taken once here, so every later operation uses the connection that
			// DatabaseOperator held at the first call.
			mInstance = new BookmarkOperator(DatabaseOperator.instance()
					.getConn());
		}

		return mInstance;
	}

	public int add(Object o) throws SQLException {

		BookmarkStruct bookmark = (BookmarkStruct) o;
		// This stays 0 if the driver returns no generated key.
		int newId = 0;
		PreparedStatement ps = mConn
				.prepareStatement("INSERT INTO BOOKMARK(TITLE,URL) VALUES(?,?)",
						Statement.RETURN_GENERATED_KEYS);

		ps.setString(1, bookmark.getTitle());
		ps.setString(2, bookmark.getUrl());
		ps.executeUpdate();
		ResultSet rs = ps.getGeneratedKeys();

		if (rs.next()) {

			newId = rs.getInt(1);
		}
		ps.close();
		ps = null;

		dataChanged();
		return newId;
	}

	public boolean delete(int id) throws SQLException {

		PreparedStatement ps = mConn
				.prepareStatement("DELETE FROM BOOKMARK WHERE (ID=?)");
		ps.setInt(1, id);
		ps.executeUpdate();
		ps.close();

		dataChanged();
		// Returns true even when no row had this id.
		return true;
	}

	public Object load(int id) throws SQLException {

		// Stays null when no row has this id.
		BookmarkStruct bookmark = null;
		PreparedStatement ps = mConn
				.prepareStatement("SELECT TITLE,URL FROM BOOKMARK WHERE (ID=?)");

		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			bookmark = new BookmarkStruct();
			bookmark.setTitle(rs.getString(1));
			bookmark.setUrl(rs.getString(2));
			bookmark.setId(id);
		}
		rs.close();
		rs = null;
		ps.close();
		ps = null;

		return bookmark;
	}

	public boolean update(int id, Object o) throws SQLException {

		BookmarkStruct bookmark = (BookmarkStruct) o;

		PreparedStatement ps = mConn
				.prepareStatement(
						"UPDATE BOOKMARK SET TITLE =?,URL =? WHERE ID =?",
						Statement.RETURN_GENERATED_KEYS);
		ps.setString(1, bookmark.getTitle());
		ps.setString(2, bookmark.getUrl());
		ps.setInt(3, id);
		ps.executeUpdate();

		ps.close();
		ps = null;

		dataChanged();
		// Like delete, this returns true whether or not any row matched.
		return true;
	}

	@Override
	public SameObjId getSameObjId(Object obj, int deviceSyncSourceId)
			throws SQLException {

		BookmarkStruct bookmark = (BookmarkStruct) obj;
		// The SameObjId constructor leaves Status at OBJ_SAME; the method returns null when
		// nothing matches.
		SameObjId cId = null;// 0(相同记录);1(客户端记录较新);2（服务器记录较新）
		// CHAR(ID) lets the numeric id be compared with the SERVER_ITEM_ID values in MAP, so
		// bookmarks already mapped for this source cannot match again.
		PreparedStatement ps = mConn
				.prepareStatement(
						"SELECT ID FROM BOOKMARK WHERE ( URL=? AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
		ps.setString(1, bookmark.getUrl());
		ps.setInt(2, deviceSyncSourceId);
		ResultSet rs = ps.executeQuery();
		// Only the first matching row is used, even if several bookmarks share the URL.
		if (rs.next()) {
			cId = new SameObjId(rs.getInt(1));
		}

		rs.close();
		rs = null;
		ps.close();
		ps = null;
		return cId;
	}

	/**
	 * Returns every row with its id set, or an empty list when the table is empty.
	 */
	public List<BookmarkStruct> loadAll() throws SQLException {

		List<BookmarkStruct> bookmarkList = new ArrayList<BookmarkStruct>();
		PreparedStatement ps = mConn
				.prepareStatement("SELECT ID,TITLE,URL FROM BOOKMARK");
		BookmarkStruct bookmark;
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			bookmark = new BookmarkStruct();
			bookmark.setId(rs.getInt(1));
			bookmark.setTitle(rs.getString(2));
			bookmark.setUrl(rs.getString(3));
			bookmarkList.add(bookmark);
		}

		rs.close();
		rs = null;
		ps.close();
		ps = null;
		return bookmarkList;
	}
	
	@Override
	public void deleteAll() throws SQLException {

		// Removes every bookmark, then notifies observers like the single-row writes do.
		PreparedStatement ps = mConn.prepareStatement("DELETE FROM BOOKMARK");
		ps.executeUpdate();
		ps.close();
		dataChanged();
	}

}
