/*
 * Stores message folders for sync: add, delete, update and load pass the shared connection to
 * MessageTables.Folder, and getSameObjId finds a folder not yet paired to a device item so an
 * incoming folder can reuse it. The single instance is built on the first instance() call with the
 * connection DatabaseOperator holds at that time.
 */
package oms.ods.syncml.datastore.msgfolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;

public class MsgFolderOperator implements IPimOperator {
	private Connection mConn;

	private static MsgFolderOperator mInstance;

	public static MsgFolderOperator instance() {
		if (mInstance == null) {
			mInstance = new MsgFolderOperator(DatabaseOperator.instance().getConn());
		}
		return mInstance;
	}

	private MsgFolderOperator(Connection conn) {
		mConn = conn;
	}

	@Override
	public int add(Object obj) throws SQLException {
		return MessageTables.Folder.add((MsgFolderStruct) obj, mConn);
	}

	@Override
	public boolean delete(int id) throws SQLException {
		return MessageTables.Folder.delete(id, mConn);
	}

	@Override
	public boolean update(int id, Object obj) throws SQLException {
		return MessageTables.Folder.update(id, (MsgFolderStruct) obj, mConn);
	}

	@Override
	public Object load(int id) throws SQLException {
		return MessageTables.Folder.load(id, mConn);
	}

	/**
	 * A system folder matches by type alone, a user folder by type and name; folders already
	 * mapped for this device source are skipped.
	 */
	@Override
	public SameObjId getSameObjId(Object obj, int deviceSyncSourceId) throws SQLException {
		SameObjId sameObj = null;
		MsgFolderStruct folder = (MsgFolderStruct) obj;
		// Types from FOLDER_TYPE_INBOX to FOLDER_TYPE_SECURITY, both included, count as system
		// folders.
		boolean system = folder.type >= MessageTables.Folder.FOLDER_TYPE_INBOX
				&& folder.type <= MessageTables.Folder.FOLDER_TYPE_SECURITY;
		// For a system folder the parameters are type and device source id; for a user folder the
		// name goes between them, which is why the index i advances. CHAR(ID) turns the numeric ID
		// into text so it can be compared with SERVER_ITEM_ID.
		PreparedStatement stmt = mConn.prepareStatement("SELECT ID FROM FOLDER WHERE (TYPE=?"
				+ (system ? "" : " AND NAME=?")
				+ " AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
		int i = 1;
		stmt.setInt(i++, folder.type);
		if (!system) {
			stmt.setString(i++, folder.name);
		}
		stmt.setInt(i++, deviceSyncSourceId);
		ResultSet rs = stmt.executeQuery();
		// Only the first matching folder is used; with no match the result stays null.
		if (rs.next()) {
			sameObj = new SameObjId(rs.getInt(1));
		}
		rs.close();
		stmt.close();
		return sameObj;
	}

	@Override
	public void deleteAll() throws SQLException {
		// Removes every folder row with no filter.
		Statement stmt = mConn.createStatement();
		stmt.executeUpdate("DELETE FROM FOLDER");
		stmt.close();
	}
}
