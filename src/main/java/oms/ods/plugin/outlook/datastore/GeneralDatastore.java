/*
 * Connects a SyncML client session to one Outlook data source. It tracks each item's sync key in
 * SYNC_RECORD and the source's anchor in SYNC_SOURCES, both through one JDBC connection.
 * setSyncMode and then prepareSync decide whether stored records are wiped and whether local
 * changes are computed. getNextSyncItem then hands out deletes, updates and adds found by diffing
 * the current items against the stored records. Sent items wait in putSentItem's map until
 * handleSyncingItemStatus applies the server status to the records. Incoming add, replace and
 * delete calls change Outlook and mirror the change in SYNC_RECORD, and syncEnd stores the next
 * anchor only after a clean finish.
 */
package oms.ods.plugin.outlook.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.syncml.IdSyncKey;
import oms.sync.OrderedObjectSelection;
import oms.sync.SelectionComparor;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.imp.tag.StatusValue;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

public class GeneralDatastore implements IDatastore {

	private static final String TAG = "GeneralDatastore";
	private IOutlookInterface pim;
	private RecordManager recordManager;
	/**
	 * Holds items sent to the server and waiting for a status, keyed by source URI. A later item
	 * with the same URI replaces the earlier one.
	 */
	private HashMap<String, ISyncClientItem> mPutItemsHash;
	/**
	 * Holds local-to-server id pairs collected by addItem. delMap and RecordManager.reset both
	 * clear it.
	 */
	private List<TagMapItem> mMaps;
	private int mSyncMode;
	private Connection mConn;
	private int mSyncSourceId;
	/**
	 * Taken from the clock once, at construction. syncEnd stores it as the last anchor when the
	 * exception code is 0.
	 */
	private long mNextAnchor;

	public GeneralDatastore(IOutlookInterface i, Connection conn,
			int syncSourceId) {
		pim = i;
		mConn = conn;
		mSyncSourceId = syncSourceId;
		recordManager = new RecordManager();
		mPutItemsHash = new HashMap<String, ISyncClientItem>();
		mMaps = new LinkedList<TagMapItem>();
		mNextAnchor = System.currentTimeMillis();
	}

	public int getSyncMode() {
		return mSyncMode;
	}

	/**
	 * Returns 0 when no row has this source id or when the query fails. setSyncMode reads 0 as
	 * having no stored anchor.
	 */
	public long getLastAnchor() {

		try {
			PreparedStatement ps = mConn
					.prepareStatement("SELECT ANCHOR_LAST FROM SYNC_SOURCES WHERE (ID=?)");
			ps.setInt(1, mSyncSourceId);
			ResultSet rs = ps.executeQuery();
			long anchor = 0l;
			if (rs.next()) {
				anchor = rs.getLong(1);
			}
			rs.close();
			ps.close();
			return anchor;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0l;
	}

	/**
	 * Returns null when no row matches or when the query fails.
	 */
	public String getName() {
		try {
			PreparedStatement ps = mConn
					.prepareStatement("SELECT NAME FROM SYNC_SOURCES WHERE (ID=?)");
			ps.setInt(1, mSyncSourceId);
			ResultSet rs = ps.executeQuery();
			String anchor = null;
			if (rs.next()) {
				anchor = rs.getString(1);
			}
			rs.close();
			ps.close();
			return anchor;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public long getNextAnchor() {
		return mNextAnchor;
	}

	public String getServerUri() {
		try {
			PreparedStatement ps = mConn
					.prepareStatement("SELECT REMOTE_URI FROM SYNC_SOURCES WHERE (ID=?)");
			ps.setInt(1, mSyncSourceId);
			ResultSet rs = ps.executeQuery();
			String uri = null;
			if (rs.next()) {
				uri = rs.getString(1);
			}
			rs.close();
			ps.close();
			return uri;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void updateLastAnchor(long lastAnchor) {
		try {
			PreparedStatement ps = mConn
					.prepareStatement("UPDATE SYNC_SOURCES SET ANCHOR_LAST=? WHERE (ID=?)");
			ps.setLong(1, lastAnchor);
			ps.setInt(2, mSyncSourceId);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before prepareSync, which reads mSyncMode to choose both the wipe and the change
	 * list.
	 */
	public void setSyncMode(int mode) {
		// a two-way sync without a stored anchor falls back to a slow sync
		if (200 == mode && getLastAnchor() == 0) {
			mSyncMode = 201;
		} else {
			mSyncMode = mode;
		}
	}

	/**
	 * Needs prepareSync to have run first, since the change list is built there.
	 */
	public int getNoc() {

		return recordManager.getNoc();
	}

	/**
	 * Supplies outgoing changes. getNext yields one item per call and null once the list is used
	 * up, while getNumberOfChange gives the total in advance.
	 */
	private interface IFillModified {

		public ISyncClientItem getNext();

		public int getNumberOfChange();

	}

	/**
	 * Owns this source's SYNC_RECORD rows, each a record id with the sync key last agreed with the
	 * server. It also holds the change list chosen for the current sync.
	 */
	private class RecordManager {
		private IFillModified fillModified;

		public RecordManager() {

		}

		/**
		 * Drops every stored record for this source together with the pending maps, so the next
		 * diff compares against an empty record set.
		 */
		public void reset() throws SQLException {
			PreparedStatement ps = mConn
					.prepareStatement("DELETE FROM SYNC_RECORD WHERE (SYNC_SOURCE_ID=?)");
			ps.setInt(1, mSyncSourceId);
			ps.executeUpdate();
			ps.close();
			mMaps.clear();
		}

		/**
		 * Failures are printed, not thrown, so the caller cannot tell whether the row was written.
		 */
		public void insert(String recordId, long lastModify) {
			PreparedStatement ps = null;
			try {
				ps = mConn
						.prepareStatement("INSERT INTO SYNC_RECORD (SYNC_SOURCE_ID,RECORD_ID,LAST_MODIFY) VALUES (?,?,?)");
				ps.setInt(1, mSyncSourceId);
				ps.setString(2, recordId);
				ps.setLong(3, lastModify);
				ps.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		}

		public void delete(String recordId) {
			PreparedStatement ps = null;
			try {
				ps = mConn
						.prepareStatement("DELETE FROM SYNC_RECORD WHERE (SYNC_SOURCE_ID=? AND RECORD_ID=?)");
				ps.setInt(1, mSyncSourceId);
				ps.setString(2, recordId);
				ps.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Unlike insert and delete, this throws SQLException to the caller. A record id with no
		 * row updates nothing and raises no error.
		 */
		public void update(String recordId, long lastModify)
				throws SQLException {
			PreparedStatement ps = mConn
					.prepareStatement("UPDATE SYNC_RECORD SET LAST_MODIFY=? WHERE (SYNC_SOURCE_ID=? AND RECORD_ID=?)");
			ps.setLong(1, lastModify);
			ps.setInt(2, mSyncSourceId);
			ps.setString(3, recordId);
			ps.executeUpdate();
			ps.close();
		}

		public ISyncClientItem getNextSync() {

			return fillModified.getNext();
		}

		public int getNoc() {

			return fillModified.getNumberOfChange();
		}

		/**
		 * Modes 201, 203 and 205 clear the stored records first. Modes 204 and 205 send no local
		 * changes, and every other mode builds the diff. For example, 205 wipes and sends nothing,
		 * while 201 wipes and then diffs the current items against no records.
		 */
		public void prepareSync(int syncMode) {

			switch (syncMode) {
			case 201:
			case 203:
			case 205:
				try {
					reset();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
			switch (syncMode) {
			case 204:
			case 205:
				fillModified = new SuperNoFillModified();
				break;
			default:
				fillModified = new SuperFillModified();
			}
		}

		private class SuperNoFillModified implements IFillModified {

			public ISyncClientItem getNext() {

				return null;
			}

			public int getNumberOfChange() {

				return 0;
			}

		}

		/**
		 * Computes the changes once, at construction, so later Outlook edits appear only after the
		 * next prepareSync.
		 */
		private class SuperFillModified implements IFillModified {

			private List<IdSyncKey> mDeletedItems = new ArrayList<IdSyncKey>();
			private List<IdSyncKey> mAddedItems = new ArrayList<IdSyncKey>();
			private List<AbstractMap.SimpleEntry> mUpdatedItems = new ArrayList<AbstractMap.SimpleEntry>();
			private int mDeletedPos;
			private int mAddedPos;
			private int mUpdatedPos;

			/**
			 * Rows are ordered by RECORD_ID, the same id that ClientSelectionComparor.compareKey
			 * compares. LAST_MODIFY is read as a string into the sync key. If the query fails, the
			 * list comes back empty or partial.
			 */
			private List<IdSyncKey> getPreItmes() {

				List<IdSyncKey> items = new LinkedList<IdSyncKey>();
				PreparedStatement ps = null;
				try {
					ps = mConn
							.prepareStatement("SELECT RECORD_ID,LAST_MODIFY FROM SYNC_RECORD WHERE (SYNC_SOURCE_ID=?) ORDER BY RECORD_ID");
					ps.setInt(1, mSyncSourceId);

					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						items.add(new IdSyncKey(rs.getString(1), rs.getString(2)));
					}
					rs.close();
					ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return (List) items;
			}

			/**
			 * The comparor orders and pairs entries by id and compares their sync keys, separating
			 * Outlook's current items from the stored records into deleted, added and modified
			 * lists.
			 */
			SuperFillModified() {
				List<IdSyncKey> current = pim.getCurrentItems();
				List<IdSyncKey> pre = getPreItmes();

				OrderedObjectSelection os = new OrderedObjectSelection(
						new ClientSelectionComparor());

				os.selection((List) current, (List) pre);

				mDeletedItems = os.getDeleted();
				mAddedItems = os.getAdded();
				mUpdatedItems = os.getModified();
			}

			/**
			 * Hands out deletes first, then updates, then adds, moving one cursor per call, and
			 * returns null once all three lists are used. For example, 1 delete, 2 updates and 0
			 * adds give delete, update, update, then null.
			 */
			public ISyncClientItem getNext() {

				ISyncClientItem r = null;

				if (mDeletedPos < mDeletedItems.size()) {
					r = pim.genDeleteItem(mDeletedItems.get(mDeletedPos).id);
					mDeletedPos++;
				} else if (mUpdatedPos < mUpdatedItems.size()) {
					// Each modified entry is a pair, and the id comes from its value side.
					r = pim.genUpdateItem(((IdSyncKey) mUpdatedItems.get(mUpdatedPos)
							.getValue()).id);
					mUpdatedPos++;
				} else if (mAddedPos < mAddedItems.size()) {
					r = pim.genAddItem(mAddedItems.get(mAddedPos).id);
					mAddedPos++;
				}

				return r;
			}

			/**
			 * The count includes changes that getNextSyncItem may later skip as invalid.
			 */
			public int getNumberOfChange() {

				return mDeletedItems.size() + mAddedItems.size()
						+ mUpdatedItems.size();
			}

		}

	}

	/**
	 * compareHash is true when the two sync key strings are equal, and compareKey orders by id
	 * string. Both cast to IdSyncKey, so any other type throws ClassCastException.
	 */
	private static class ClientSelectionComparor implements SelectionComparor {
		public boolean compareHash(Object right, Object left) {
			IdSyncKey lm = (IdSyncKey) right;
			IdSyncKey rm = (IdSyncKey) left;
			return lm.syncKey.compareTo(rm.syncKey) == 0;
		}

		public int compareKey(Object left, Object right) {
			IdSyncKey lm = (IdSyncKey) left;
			IdSyncKey rm = (IdSyncKey) right;
			return lm.id.compareTo(rm.id);
		}

	}

	/**
	 * Skips items that report themselves invalid. Returns null once the change list is used up.
	 */
	public ISyncClientItem getNextSyncItem() {
		ISyncClientItem item;
		while ((item = recordManager.getNextSync()) != null) {
			if (item.isValid()) {
				break;
			}
		}
		return item;
	}

	/**
	 * Finds the sent items a status refers to in one of three ways. It uses the explicit source
	 * references first, then each listed item's source URI, and otherwise every pending item whose
	 * command name matches.
	 */
	public void handleSyncingItemStatus(TagStatus status) {

		if (status.getSrcRef() != null && status.getSrcRef().size() != 0) {
			if (status.getSrcRef() != null) {
				for (String srcRef : status.getSrcRef()) {
					setSyncingItemStatus(status.getCmd(), srcRef,
							status.getStatus());
				}
			}
		} else if (status.getItems() != null && status.getItems().size() != 0) {
			for (TagItem tagItem : status.getItems()) {
				setSyncingItemStatus(status.getCmd(), tagItem.getSrcLocUri(),
						status.getStatus());
			}
		} else {
			// no references given: apply the status to every sent item with the same command
			boolean res;
			// The loop restarts after each match because setSyncingItemStatus removes from
			// mPutItemsHash, and a HashMap iterator fails once its map is changed. It ends when a
			// full pass finds no match.
			do {
				res = false;
				for (ISyncClientItem clientItem : mPutItemsHash.values()) {
					if (ISyncClientItem.CMD_STRING[clientItem.getCmd()].equals(status
							.getCmd())) {
						res = setSyncingItemStatus(status.getCmd(),
								clientItem.getSrcLocUri(), status.getStatus());
						if (res) {
							break;
						}
					}
				}
			} while (res);
		}
	}

	/**
	 * Returns true only if the key is a pending sent item. That item is removed whatever the
	 * command. An Add or Replace records its hash only when the status is a success.
	 */
	private boolean setSyncingItemStatus(String cmd, String key,
			int resultStatus) {
		ISyncClientItem item = mPutItemsHash.get(key);

		if (item != null) {
			if ("Add".equals(cmd)) {

				// Besides anything StatusValue.isSuccess accepts, an Add also counts 201 as a
				// success.
				if (resultStatus == 201
						|| StatusValue.isSuccess(resultStatus)) {
					insertRecord(key, item.getHash());
				}

			} else if ("Replace".equals(cmd)) {
				if (StatusValue.isSuccess(resultStatus)) {
					try {
						updateRecord(key, item.getHash());
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} else if ("Delete".equals(cmd)) {
				deleteRecord(key);
			}
			mPutItemsHash.remove(key);

			return true;
		}

		return false;
	}

	@Override
	public void syncEnd(int exceptionCode) {
		if (exceptionCode == 0) {
			updateLastAnchor(mNextAnchor);
		}
		pim.release();
	}

	private void insertRecord(String srcLocUri, long hash) {
		recordManager.insert(srcLocUri, hash);
	}

	private void updateRecord(String tarLocUri, long hash) throws SQLException {
		recordManager.update(tarLocUri, hash);
	}

	private void deleteRecord(String tarLocUri) {
		recordManager.delete(tarLocUri);
	}

	/**
	 * Needs setSyncMode first. pim.init runs before any Outlook access. In mode 205, the Outlook
	 * content is deleted before the records are reset and the empty change list is chosen.
	 */
	public void prepareSync(TagDevInf remoteDevinf) {
		pim.init();
		if (mSyncMode == 205) {
			deleteAllContent();
		}
		recordManager.prepareSync(mSyncMode);

	}

	public void putSentItem(ISyncClientItem item) {
		mPutItemsHash.put(item.getSrcLocUri(), item);
	}

	/**
	 * Returns 201 after recording the new Outlook id with its sync key and queuing a mapping to
	 * the server's source URI. Returns 500 for missing or non-binary data, for a parse or add
	 * failure, and for a result without an id.
	 */
	public int addItem(TagItem item) {
		int result = 500;
		BaseOutlookItemData data = null;
		try {
			if (item.getData() != null
					&& item.getData() instanceof TagDataBinary) {
				TagDataBinary tagDataBinary = (TagDataBinary) item.getData();
				byte[] ba = tagDataBinary.data();
				data = pim.add(ba);
			}
		} catch (Exception e) {
			result = 500;
			e.printStackTrace();
		}
		if (data == null || data.getId() == null) {
			result = 500;
		} else {
			result = 201;
			insertRecord(data.getId(), data.getSyncKey());
			addMap(data.getId(), item.getSrcLocUri());
		}
		return result;

	}

	/**
	 * The source is the local id and the target is the server's id, the form in which mappings()
	 * hands them back.
	 */
	private void addMap(String luid, String guid) {
		TagMapItem mi = new TagMapItem();
		mi.Source = new TagSource(luid, null);
		mi.Target = new TagTarget(guid, null);
		mMaps.add(mi);
	}

	public List<TagMapItem> mappings() {
		return mMaps;
	}

	public void delMap() {
		mMaps.clear();
	}

	/**
	 * Returns 200 when the pim deleted the item and its record was dropped, and 404 when the pim
	 * reports nothing deleted. An exception leaves the result at 500.
	 */
	public int deleteItem(TagItem item) {
		int result = 500;
		try {
			String tarLocUir = item.getTarLocUri();
			boolean res = pim.delete(tarLocUir);

			if (res) {
				recordManager.delete(tarLocUir);
				result = 200;
			} else {
				result = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns 200 only when the update gives data and the record's sync key is updated. Non-binary
	 * data, a null update result or any exception, including an SQLException from the record
	 * update, leave the result at 500.
	 */
	public int replaceItem(TagItem item) {
		int result = 500;
		BaseOutlookItemData data = null;
		try {
			if (item.getData() != null
					&& item.getData() instanceof TagDataBinary) {

				String tarLocUir = item.getTarLocUri();
				data = pim.update(tarLocUir,
						((TagDataBinary) item.getData()).data());

				if (data != null) {
					recordManager.update(tarLocUir, data.getSyncKey());
					result = 200;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	private void deleteAllContent() {
		pim.deleteAll();
	}
}
