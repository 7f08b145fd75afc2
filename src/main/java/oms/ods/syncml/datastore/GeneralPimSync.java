/*
 * Adapts a record store (IPimOperator) and a payload codec (IVDataOperator) into the sync-side
 * interface. Incoming byte payloads are parsed into objects before being stored, and stored
 * objects are composed back into bytes for outgoing items. Record ids are ints in the store but
 * strings to callers, with 0 turned into null. Sync keys are read with plain SQL from the table
 * named at construction. SQLExceptions are printed and become null, false or default results
 * instead of propagating; init and release do nothing.
 */
package oms.ods.syncml.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oms.ods.syncml.ISyncServerItem;
import oms.ods.syncml.IdSyncKey;

public abstract class GeneralPimSync implements IPimSyncInterface {

	/**
	 * Its name is concatenated into the SQL text of getSyncKey and getCurSyncKeys, which expect
	 * columns ID and SYNC_KEY.
	 */
	private String mSyncKeyTableName;
	private IVDataOperator mVdataOperator;
	private IPimOperator pim;
	private Connection mConn;
	private String mDataType;
	
	public GeneralPimSync(Connection conn, String syncKeyTableName, 
			IPimOperator pim, IVDataOperator vdataOperator,	String dataType) {
		mConn = conn;
		this.mSyncKeyTableName = syncKeyTableName;
		this.pim = pim;
		this.mDataType = dataType;
		this.mVdataOperator = vdataOperator;
	}
	
	public void init() {
	}
	
	public void release() {
	}

	/**
	 * Returns null when parsing yields null, when the store returns id 0, or when a SQLException
	 * is printed.
	 */
	public String add(byte[] data) {
		int id = 0 ;
		try {
			Object obj = mVdataOperator.parse(data);
			if (obj != null)
				id = pim.add(obj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toStringId(id);
	}
	
	private static String toStringId(int id) {
		return id == 0 ? null : Integer.toString(id);
	}

	/**
	 * action stays 3 if parsing yields null or a SQLException occurs. Match status 1 updates the
	 * found record (action 1), status 2 only reports it (action 4), and any other status reports
	 * it (action 2). With no match a new record is added (action 0). In the three match cases the
	 * id is taken from sameId.toString().
	 */
	public SlowSyncAddResult slowSyncAdd(byte[] data, int id) {
		SlowSyncAddResult result = new SlowSyncAddResult(); 
		result.action = 3; 
		try {
			Object obj = mVdataOperator.parse(data);
			if (obj != null) {
				SameObjId sameId = pim.getSameObjId(obj, id);
				if (sameId != null) {
					switch(sameId.Status) {
					case 1 :
						result.action = 1;
						pim.update(sameId.Id, obj);
						result.id = sameId.toString();
						break;
					case 2 :
						result.action = 4;
						result.id = sameId.toString();
						break;
					default :
						result.action = 2;
						result.id = sameId.toString();
					    break;
					
					}
				} else {
					int newId = pim.add(obj);
					result.id = toStringId(newId);
					result.action = 0;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns false when parsing yields null or the store throws; otherwise returns the store's
	 * own result.
	 */
	public boolean update(String id, byte[] data) {
		try {
			Object obj = mVdataOperator.parse(data);
			if (obj == null) return false;
			return pim.update(Integer.parseInt(id), obj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean delete(String id) {
		// A null id counts as already deleted; a SQLException is printed and the result is
		// false.
		if (id == null) return true;
		try {
			pim.delete(Integer.parseInt(id));
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void deleteAll() {
		try {
			pim.deleteAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public ISyncServerItem genAddItem(String id) {
		return addReplaceItem(id, null, true);
	}

	public ISyncServerItem genDeleteItem(String id) {
		return new SyncServerItem(null, id, mDataType, 2, null);
	}

	public ISyncServerItem genUpdateItem(String serverId, String clientId) {
		
		return addReplaceItem(serverId, clientId, false);
	}
	
	/**
	 * data stays null if the record is missing or loading fails. The server id is passed as the
	 * first URI only for adds; replaces pass null there and pass clientId as the second URI.
	 */
	private ISyncServerItem addReplaceItem(String serverId, String clientId, boolean isAdd) {
		byte[] data = null;
		try {
			Object obj = pim.load(Integer.parseInt(serverId));
			if (obj != null)
				data = mVdataOperator.compose(obj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String uri = null;
		if (isAdd) {
			uri = serverId;
		}
		
		// command 0 is add, 1 is replace
		return new SyncServerItem(uri, clientId, mDataType, 
				isAdd?0:1, data);
	}
	
	/**
	 * Returns "0" when the table has no row for the id, because key starts at 0.
	 */
	public String getSyncKey(String id)throws SQLException {
		int key = 0;
		PreparedStatement stmt = mConn.prepareStatement("SELECT SYNC_KEY FROM " + mSyncKeyTableName + " WHERE (ID=?)");
		try {
			stmt.setInt(1, Integer.parseInt(id));
			ResultSet rs = stmt.executeQuery();
			try {
				if (rs.next()) {
					key = rs.getInt(1);
				}
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
		return Integer.toString(key);
	}

	/**
	 * Every row is returned with both id and sync key converted to strings; the fetch size only
	 * sets the list's starting capacity.
	 */
	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException {
		Statement smt = mConn.createStatement();
		try {
			ResultSet rs = smt.executeQuery("SELECT ID,SYNC_KEY FROM " + mSyncKeyTableName );
			try {
				ArrayList<IdSyncKey> curKeys = new ArrayList<IdSyncKey>(rs.getFetchSize());
				while(rs.next()) {
					curKeys.add(new IdSyncKey(Integer.toString(rs.getInt(1)),
							Integer.toString(rs.getInt(2))));
				}
				return curKeys;
			} finally {
				rs.close();
			}
		} finally {
			smt.close();
		}
	}

}
