/*
 * Serves one device sync source by writing client changes into the store and sending store changes
 * back to the client. Incoming commands (addItem, replaceItem, deleteItem, handleMap) go through
 * IPimSyncInterface and keep MAP rows linking server ids, client ids and sync keys. For the
 * outgoing side, prepareSyncServer compares the store's current sync keys with the MAP rows,
 * getNextSyncItem drains the result, and putSentItem holds each sent item until
 * handleSyncingItemStatus applies the client's status to MAP and the log. Calls must run in order:
 * prepareForSync first, then prepareSyncServer before getNoc or getNextSyncItem, and syncEnd last,
 * which stores the next anchor only on success.
 */
package oms.ods.syncml.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.ods.syncml.IServerSyncListener;
import oms.ods.syncml.IServerSyncLogListener;
import oms.ods.syncml.ISyncServerItem;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.ServerIdSyncKey;
import oms.sync.OrderedObjectSelection;
import oms.sync.SelectionComparor;
import oms.syncml.ds.imp.tag.StatusValue;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagStatus;

public class GeneralServerDatastore implements IServerDatastore {
	private final static String TAG = "GeneralDatastore";
	
	private IPimSyncInterface mPimSync;
	private int mSyncSourceId;
	private RecordManager mRecordManager;
	private Connection mConn;
	/**
	 * Mode 203 empties the store in prepareForSync. Modes 201, 203 and 205 clear this source's MAP
	 * rows. Modes 202 and 203 send no server changes.
	 */
	private int mSyncMode;
	private String mDeviceNextAnchor;
	/**
	 * These three maps hold items sent to the client that still await a status. Adds are keyed by
	 * source URI, and deletes and replaces by target URI, as putSentItem fills them. Entries are
	 * removed once a status is applied.
	 */
	private HashMap<String, ISyncServerItem> mAddPutItemsHash;
	private HashMap<String, ISyncServerItem> mDelPutItemsHash;
	private HashMap<String, ISyncServerItem> mUpdatePutItemsHash;
	private IServerSyncLogListener mSyncLog;
	private IServerSyncListener mListener;
	
	public GeneralServerDatastore(
			IPimSyncInterface pimOperator, 
			Connection conn,
			int deviceSyncSourceId, 
			String nextAnchor, 
			int syncMode,
			IServerSyncListener listener,
			boolean b,
			IServerSyncLogListener syncLog) {
		mPimSync = pimOperator;
		mConn = conn;
		mSyncSourceId = deviceSyncSourceId;
		mDeviceNextAnchor = nextAnchor;
		mSyncMode = syncMode;
		mRecordManager = new RecordManager();
		mAddPutItemsHash = new HashMap<String, ISyncServerItem>();
		mDelPutItemsHash = new HashMap<String, ISyncServerItem>();
		mUpdatePutItemsHash = new HashMap<String, ISyncServerItem>();
		mListener = listener;
		mSyncLog = syncLog;
	}
	
	public String getName() {
		return null;
	}

	public int getNoc() {
		return mRecordManager.getNoc();
	}

	/**
	 * In mode 203 the store content is deleted before MAP is reset. A SQLException from the reset
	 * is only printed, so syncing continues.
	 */
	public void prepareForSync() {
		mSyncLog.syncBegin(mSyncMode);
		mPimSync.init();
		switch(mSyncMode) {
		case 203 :
			deleteAllContent();
			break;
		default :
			break;
		}
		try {
			mRecordManager.prepareSyncClient(mSyncMode);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Until this runs the change source in RecordManager is unset, so getNoc and getNextSyncItem
	 * depend on it.
	 */
	public void prepareSyncServer() {
		try {
			mRecordManager.prepareSync(mSyncMode);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void deleteAllContent() {
		mPimSync.deleteAll();
	}

	/**
	 * Add statuses name the client's item ids in source refs and items; other commands use target
	 * refs and items. With no refs and no items, the status applies to every pending item of that
	 * command. With items but no refs, it applies to each listed item. Any refs present are
	 * applied afterwards.
	 */
	public void handleSyncingItemStatus(TagStatus status) {
		String TagName = status.getCmd();
		boolean client_is_tar = "Add".equals(TagName);
		if ((status.getSrcRef() == null || status.getSrcRef().size() == 0)
				&& (status.getTgtRef() == null || status.getTgtRef().size() == 0)) {
			if (status.getItems() == null || status.getItems().size() == 0) {
				boolean sign;
				HashMap<String, ISyncServerItem> putItemHash = null;
				if ("Add".equals(TagName)) {
					putItemHash = mAddPutItemsHash;
				} else if ("Delete".equals(TagName)) {
					putItemHash = mDelPutItemsHash;
				} else if ("Replace".equals(TagName)) {
					putItemHash = mUpdatePutItemsHash;
				}
				// setSyncingItemStatus removes entries from the map being iterated, so the loop
				// stops after each match and starts a fresh pass. It ends when a pass matches
				// nothing.
				do {
					sign = false;
					for (ISyncServerItem item : putItemHash.values()) {
						String locUri = item.getTarLocUri();
						if (client_is_tar) {
							locUri = item.getSrcLocUri();
						}
						if (setSyncingItemStatus(status.getCmd(), locUri, status.getStatus())) {
							sign = true;
							break;
						}
					}
				} while (sign);
			} else {
				for (TagItem item : status.getItems()) {
					String id;
					if (client_is_tar)
						id = item.getSrcLocUri();
					else
						id = item.getTarLocUri();
					setSyncingItemStatus(status.getCmd(), id, status.getStatus());
				}
			}
		}
		// This also runs after the block above, but only when both ref lists were null or empty,
		// so nothing is applied twice.
		List<String> refStr = status.getSrcRef();
		if (!client_is_tar)
			refStr = status.getTgtRef();
		if (refStr != null) {
			for (String reference : refStr) {
				setSyncingItemStatus(TagName, reference, status.getStatus());
			}
		}
	}

	/**
	 * Returns false only for an Add id with no pending item, or for an unknown command. Replace
	 * and Delete are applied even when the id was not pending. Replace refreshes the MAP sync key,
	 * so compareHash sees the item as unchanged. Delete drops the MAP row for the client id.
	 */
	private boolean setSyncingItemStatus(String cmd, String id, int status) {
		if ("Add".equals(cmd)) {
			ISyncServerItem item = mAddPutItemsHash.get(id);
			if (item != null) {
				// Status 201 logs a successful client add and any non-success status logs a failed
				// one; other success codes leave the log untouched.
				if (status == 201) {
					mSyncLog.clientAdd(true);
				} else if (!StatusValue.isSuccess(status)) {
					mSyncLog.clientAdd(false);
				}
				mAddPutItemsHash.remove(id);
			} else {
				return false;
			}
			
		} else if ("Replace".equals(cmd)) {
			try {
				// id is the client's id and is mapped back to the server id before the key is
				// refreshed; an unmapped id skips the refresh.
				String onPhone = getServerId(id);
				if (onPhone != null)
					mRecordManager.update(onPhone, getSyncKey(onPhone));
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mUpdatePutItemsHash.remove(id);
			mSyncLog.clientModify(StatusValue.isSuccess(status));
		} else if ("Delete".equals(cmd)) {
			mDelPutItemsHash.remove(id);
			mRecordManager.delete(id);
			mSyncLog.clientDel(StatusValue.isSuccess(status));
		} else {
			return false;
		}
		return true;
	}

	private void updateLastAnchor() throws SQLException {
		  PreparedStatement stmt = mConn.prepareStatement(
		    "UPDATE DEVICE_SYNC_SOURCES SET ARCHOR=? WHERE (ID=?)");
			try {  
				stmt.setString(1, mDeviceNextAnchor);
				stmt.setInt(2, mSyncSourceId);
				stmt.executeUpdate();
			} finally {
		  stmt.close();
			}
		 }

	/**
	 * The next anchor is stored only when result is 0; the log is told the result in every case.
	 */
	public void syncEnd(int result) {
		if (result == 0) {
			try {
				updateLastAnchor();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (mSyncLog != null) {
			mSyncLog.syncEnd(result);
		}
	}

	private String getSyncKey(String id) throws SQLException {
		return mPimSync.getSyncKey(id);
	}

	/**
	 * Skips items whose isValid is false and returns null once the change list is exhausted.
	 */
	public ISyncServerItem getNextSyncItem() {
		ISyncServerItem item = null;
		while(true) {
			item = mRecordManager.getNextSync();
			if (item == null)
				break;
			if (item.isValid())
				break;
			item = null;
		}
		return item;
	}

	/**
	 * Keys match the lookups in setSyncingItemStatus: command 0 by source URI, commands 2 and 1 by
	 * target URI. Other commands are not tracked.
	 */
	public void putSentItem(ISyncServerItem item) {
		switch(item.getCmd()) {
		case 0 :
			mAddPutItemsHash.put(item.getSrcLocUri(), item);
			break;
		case 2:
			mDelPutItemsHash.put(item.getTarLocUri(), item);
			break;
		case 1:
			mUpdatePutItemsHash.put(item.getTarLocUri(), item);
			break;
		}
	
	}

	/**
	 * The result stays 500 unless the data is binary. An unmapped client id goes through
	 * slowSyncAdd with the sync source id, and a MAP row is then added for actions 0, 1, 2 and 4.
	 * A mapped id updates the existing record instead. Action 0 gives 201, actions 1, 2 and 4 give
	 * 200, and action 3 gives 500. Any exception, including a failed MAP insert, also gives 500.
	 */
	public int addItem(TagItem item) {
		int code = 500;
		String idOnPhone = null;
		try {
			{
				if (item.getData() instanceof TagDataBinary) {
					String clientId = getServerId(item.getSrcLocUri());
					if (clientId == null) {
					    SlowSyncAddResult result = mPimSync.slowSyncAdd(((TagDataBinary)item.getData()).data(), mSyncSourceId);
					    
					    if (result != null) {
					    	switch(result.action) {
					    	case 0 :
					    		mListener.handlePhone(0);
					    		idOnPhone = result.id;
					    		mRecordManager.add(idOnPhone,
										item.getSrcLocUri(), getSyncKey(idOnPhone));
							    code = 201;
							    break;
					    	case 2 :
					    		idOnPhone = result.id;
					    		mRecordManager.add(idOnPhone,
										item.getSrcLocUri(), getSyncKey(idOnPhone));
								code = 200;
								mListener.handlePhone(3);
							    break;
					    	case 1 :
					    		mListener.handlePhone(1);
					    		idOnPhone = result.id;
					    		mRecordManager.add(idOnPhone,
										item.getSrcLocUri(), getSyncKey(idOnPhone));
								code = 200;
					    		break;
					    	case 3:
					    		code = 500;
					    		break;
					    	case 4:
					    		// Stores "0" as the sync key instead of reading the record's key
					    		// from the store.
					    		mRecordManager.add(result.id,
										item.getSrcLocUri(), "0");
						    	code = 200;
					    		break;
					    	}
					    }
					    // idOnPhone stays null when result is null, for action 3, and for action
					    // 4, so those cases take the first branch.
					    if (idOnPhone == null) {
					    	mSyncLog.serverAdd(false);
					    } else if (code == 201) {
							mSyncLog.serverAdd(true);
					    } else if (code == 200 && result.action == 1) {
					    	mSyncLog.serverModify(true);
					    }
					} else {
						boolean ret = mPimSync.update(clientId, ((TagDataBinary)item.getData()).data());
						if (ret) {
							code = 200;
							mRecordManager.update(clientId, getSyncKey(clientId));
							mSyncLog.serverModify(true);
						} else {
							mSyncLog.serverModify(false);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			code = 500;
		}
		return code;
	}

	/**
	 * Records the mapping that the client reports for an item the server sent. The target URI is
	 * the server id and the source URI is the client id. Errors are only printed.
	 */
	public void handleMap(TagMapItem item) {
		String idOnPhone = item.Target.LocURI;
		try {
			mRecordManager.add(idOnPhone, item.Source.LocURI, getSyncKey(idOnPhone));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when this sync source has no MAP row for the client id.
	 */
	private String getServerId(String clientId)throws SQLException {
		String id = null;
		PreparedStatement stmt = mConn.prepareStatement("SELECT SERVER_ITEM_ID FROM MAP WHERE " +
				"(DEVICE_SYNC_SOURCE_ID=? AND CLIENT_ITEM_ID=?)");
		stmt.setInt(1, mSyncSourceId);
		stmt.setString(2, clientId);
		ResultSet rs = stmt.executeQuery();
		if (rs.next())
			id = rs.getString(1);
		rs.close();
		stmt.close();
		return id;
	}
	
	/**
	 * A client id with no MAP row counts as already deleted and returns 200. A failed store delete
	 * returns 500 and keeps the MAP row.
	 */
	public int deleteItem(TagItem item) {
		mListener.handlePhone(2);
		int code = 500;
		boolean result = false;
				 try {
				    String clientId = item.getSrcLocUri();
				    String serverId = getServerId(clientId);
				    if (serverId != null) {
				    	result = mPimSync.delete(serverId);
				    } else {
				    	result = true;
				    }
				     if (result) {
				       mRecordManager.delete(clientId);
					   code = 200;
					   mSyncLog.serverDel(true);
				     } else {
				    	 mSyncLog.serverDel(false);
				     }
		        } catch(Exception e) {
		        	e.printStackTrace();
		        }
		return code;
	}

	/**
	 * Returns 200 only for binary data whose client id is mapped and whose update succeeds; the
	 * MAP sync key is then refreshed. An unmapped id or a non-binary payload leaves 500.
	 */
	public int replaceItem(TagItem item) {
		mListener.handlePhone(1);
		int code = 500;
		boolean result = false;
		try {
			if (item.getData() instanceof TagDataBinary) {
				String clientId = item.getSrcLocUri();
				String serverId = getServerId(clientId);
				if (serverId != null) {
					result = mPimSync.update(serverId, ((TagDataBinary)item.getData()).data());
				}
				if (result) {
					code = 200;
					mRecordManager.update(serverId, getSyncKey(serverId));
					mSyncLog.serverModify(true);
				} else {
					mSyncLog.serverModify(false);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	public void release() {
		mPimSync.release();
	}
	
	/**
	 * Each row becomes a ServerIdSyncKey made of server id, client id and sync key, all read as
	 * strings.
	 */
	List<ServerIdSyncKey> getPrevious() throws SQLException {
		List<ServerIdSyncKey> keys = new ArrayList<ServerIdSyncKey>();
		PreparedStatement stmt = mConn.prepareStatement(
		"SELECT SERVER_ITEM_ID,CLIENT_ITEM_ID,SYNC_KEY FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)");
		stmt.setInt(1, mSyncSourceId);
		ResultSet rs = stmt.executeQuery();
		while(rs.next()) {
			ServerIdSyncKey s = new ServerIdSyncKey(rs.getString(1),
					rs.getString(2), rs.getString(3));
			keys.add(s);
		}
		rs.close();
		stmt.close();
		return keys;
	}
	
	/**
	 * Keeps MAP in step with store changes and holds the change source that prepareSync chooses.
	 */
	private class RecordManager {
		private IFillModified fillModified;

		
		public RecordManager() {
		}
		
		public void prepareSyncClient(int syncMode) throws SQLException {
			if (syncMode == 201 ||
					syncMode == 203 ||
					syncMode == 205) {
				reset();
			}
		}
		
		private void reset() throws SQLException  {
			// delete all items from MAP
			PreparedStatement stmt = mConn.prepareStatement("DELETE FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)");
			stmt.setInt(1, mSyncSourceId);
			stmt.executeUpdate();
			stmt.close();

		}
		
		/**
		 * A SQLException is rethrown unchecked, so addItem turns it into 500 and handleMap prints
		 * it.
		 */
		public void add(String serverId, String clientId, String syncKey) {
			PreparedStatement stmt = null;
			try {
				stmt = mConn.prepareStatement("INSERT INTO MAP " +
						"(DEVICE_SYNC_SOURCE_ID,SERVER_ITEM_ID,CLIENT_ITEM_ID,SYNC_KEY)" +
						" VALUES (?,?,?,?)");
				stmt.setInt(1, mSyncSourceId);
				stmt.setString(2, serverId);
				stmt.setString(3, clientId);
				stmt.setString(4, syncKey);
				stmt.executeUpdate();	
			} catch (SQLException e) {
				throw new RuntimeException(e);
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					stmt = null;
				}
			}
		}
		
		/**
		 * Errors are printed, not thrown, so callers continue even if the row remains.
		 */
		public void delete(String clientId) {
			PreparedStatement stmt = null;
			try {
				stmt = mConn.prepareStatement("DELETE FROM MAP " +
						"WHERE (DEVICE_SYNC_SOURCE_ID=? AND CLIENT_ITEM_ID=?)");
				stmt.setInt(1, mSyncSourceId);
				stmt.setString(2, clientId);
				stmt.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					stmt = null;
				}
			}
		}
		
		/**
		 * Rows are matched by server id here, while delete matches by client id.
		 */
		public void update(String serverId, String syncKey) throws SQLException {
			PreparedStatement stmt = mConn.prepareStatement("UPDATE MAP SET " +
					"SYNC_KEY=? WHERE (DEVICE_SYNC_SOURCE_ID=? AND SERVER_ITEM_ID=?)");
			stmt.setString(1, syncKey);
			stmt.setInt(2, mSyncSourceId);
			stmt.setString(3, serverId);
			stmt.executeUpdate();		
			stmt.close();
		}
		
		public ISyncServerItem getNextSync() {
			return fillModified.getNext();
		}
		
		public int getNoc() {
			return fillModified.getNumberOfChange();
		}
		
		/**
		 * Modes 202 and 203 get a source with no changes; every other mode computes changes from
		 * sync keys.
		 */
		public void prepareSync(int syncMode) throws SQLException {
			IFillModified fillModified = null;
			switch(syncMode) {
			case 202:
			case 203:
				fillModified = new SuperNoFillModified();
				break;
			default :
				fillModified = new SuperFillModified();
			}
			this.fillModified = fillModified;
			fillModified.init();
		}
		
		
		/**
		 * Three cursors walk the deleted, modified and added lists that init produces.
		 */
		private class SuperFillModified implements IFillModified {
			
			private int mDeletedPos, mAddedPos, mUpdatedPos;
			private List<ServerIdSyncKey> mDeletedItems = new ArrayList<ServerIdSyncKey>();
			private List<IdSyncKey> mAddedItems = new ArrayList<IdSyncKey>();
			private List<AbstractMap.SimpleEntry> mUpdatedItems = new ArrayList<AbstractMap.SimpleEntry>();
			
			public int getNumberOfChange() {
				return mDeletedItems.size() + mAddedItems.size() + mUpdatedItems.size();
			}
			
			/**
			 * Hands out deletions first, then updates, then additions, and returns null once all
			 * are exhausted. Example: one deletion, two updates and one addition come out as
			 * delete, update, update, add. Deletions need only the client id, updates need both
			 * ids, and additions need only the server id.
			 */
			public ISyncServerItem getNext() {
				ISyncServerItem item = null;
				if (mDeletedPos < mDeletedItems.size()) {
					ServerIdSyncKey id = mDeletedItems.get(mDeletedPos);
					item = mPimSync.genDeleteItem(id.clientId);
					mDeletedPos++;
				} else if (mUpdatedPos < mUpdatedItems.size()) {
					AbstractMap.SimpleEntry e = mUpdatedItems.get(mUpdatedPos);
					ServerIdSyncKey id = (ServerIdSyncKey)e.getValue();
					item = mPimSync.genUpdateItem(id.serverId, id.clientId);
					mUpdatedPos++;
				} else if (mAddedPos < mAddedItems.size()) {
					IdSyncKey id = mAddedItems.get(mAddedPos);
					item = mPimSync.genAddItem(id.id);
					mAddedPos++;
				}
				return item;
			}
			
			/**
			 * The current store size is reported to the listener before comparing. Current keys
			 * are passed first and MAP rows second.
			 */
			public void init() throws SQLException {
				List<IdSyncKey> curKeys = mPimSync.getCurSyncKeys();
				mListener.setCurrentServerSize(curKeys.size());
				List<ServerIdSyncKey> pre = getPrevious();
				OrderedObjectSelection os = new OrderedObjectSelection(new ServerSelectionComparor());
				os.selection(curKeys, pre);
				mDeletedItems = os.getDeleted();
				mAddedItems = os.getAdded();
				mUpdatedItems = os.getModified();
			}
			
		}
		
		private class SuperNoFillModified implements IFillModified {

			public int getNumberOfChange() {
				return 0;
			}

			public ISyncServerItem getNext() {
				return null;
			}
			
			public void init() {
			}
		}
	}
	
	/**
	 * The first argument is cast to a current IdSyncKey and the second to a MAP ServerIdSyncKey,
	 * whatever the parameter names say.
	 */
	private static class ServerSelectionComparor implements SelectionComparor {

		/**
		 * Equal sync keys mean the item is unchanged. Example: keys "5" and "5" match, while "5"
		 * and "6" do not.
		 */
		public boolean compareHash(Object preKeyObj, Object curKeyObj) {
			String syncKey = ((IdSyncKey)preKeyObj).syncKey;
			String preSyncKey = ((ServerIdSyncKey)curKeyObj).syncKey;
			return syncKey.compareTo(preSyncKey) == 0;
		}

		/**
		 * Compares ids as strings, so "10" sorts before "9".
		 */
		public int compareKey(Object preKeyObj, Object curKeyObj) {
			String id = ((IdSyncKey)preKeyObj).id;
			String pid = ((ServerIdSyncKey)curKeyObj).serverId;
			return id.compareTo(pid);
		}
		
	}
	
	/**
	 * init must run before the other two methods, because SuperFillModified fills its lists there.
	 */
	private interface IFillModified {
		int getNumberOfChange();
		ISyncServerItem getNext();
		void init() throws SQLException;
	}

}
