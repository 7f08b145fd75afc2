/*
 * Adapts ContactsOutlookOperator to the IOutlookOperator interface used by the sync datastore.
 * CRUD, folder and sync-key calls are cast to OutlookContactItem where needed and delegated.
 * getSameObjId looks for an existing Outlook contact equal to an incoming one, skipping ids
 * already listed in the MAP table for the device sync source, and returns that id or null.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookContactItem;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.IdSyncKey;

public class OutlookContactsOperator implements IOutlookOperator {

	private ContactsOutlookOperator operator = null;
	
	/**
	 * When true, matching scans every current folder item instead of using the contact search.
	 */
	private boolean oneNameField = false;
	
	public OutlookContactsOperator(String storeName, String folderName, String password, boolean isOneNameField) {
		oneNameField = isOneNameField;
		operator = new ContactsOutlookOperator(storeName, folderName, password);
	}

	@Override
	public BaseOutlookItemData add(BaseOutlookItemData data) {
		// The passed object is returned, not a freshly loaded item, and addItemOutlook's return
		// value is ignored.
		operator.addItemOutlook((OutlookContactItem) data);

		return data;
	}

	@Override
	public boolean delete(String id) {
		return operator.deleteItemOutlook(id);
	}

	@Override
	public BaseOutlookItemData load(String id) {
		return operator.getItemOutlook(id);
	}

	@Override
	public BaseOutlookItemData update(String id, BaseOutlookItemData data) {
		OutlookContactItem nativeItem = (OutlookContactItem) data;
		// A failed modify makes update return null instead of the item.
		if (operator.modifyItemOutlook(id, nativeItem)) {
			return nativeItem;
		} else {
			return null;
		}
	}

	@Override
	public void deleteAll() {
		operator.deleteAllItemsInOutlook();
	}

	@Override
	public void init() {
		operator.initFolder();
	}

	@Override
	public void release() {
		operator.releaseFolder();
	}

	@Override
	public List<IdSyncKey> getCurSyncKeys() {
		return operator.getCurrentItemsInOutlook();
	}

	@Override
	public String getSyncKey(String id) {
		return operator.getItemSyncKey(id);
	}

	@Override
	public String getSameObjId(BaseOutlookItemData data, Connection conn, int deviceId) {
		String objId = null;

		OutlookContactItem nativeItem = (OutlookContactItem) data;
		ArrayList<String> outlookIds = null;

		// Candidate ids come either from the contact search or from the full list of current
		// items. A null from either source gives an empty list.
		if (!oneNameField) {
			String[] outlookEntries = operator.search(nativeItem);
			if (outlookEntries == null) {
				outlookIds = new ArrayList<String>(0);
			} else {
				outlookIds = new ArrayList<String>(outlookEntries.length);
				for (String id : outlookEntries) {
					outlookIds.add(id);
				}
			}
		} else {
			List<IdSyncKey> outlookEntries = operator.getCurrentItemsInOutlook();
			if (outlookEntries == null) {
				outlookIds = new ArrayList<String>(0);
			} else {
				outlookIds = new ArrayList<String>(outlookEntries.size());
				for (IdSyncKey entry : outlookEntries) {
					outlookIds.add(entry.id);
				}
			}
		}

		// Sorting fixes the order in which candidates are compared, so when several items match,
		// the smallest id in String order is returned.
		Collections.sort(outlookIds);

		// skip items that are already mapped to a server item
		String sql = "SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)";
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setInt(1, deviceId);
			ResultSet resultSet = stmt.executeQuery();
			while (resultSet.next()) {
				// remove(Object) drops one occurrence of each mapped id, and ids that are not
				// among the candidates are ignored.
				outlookIds.remove(resultSet.getString(1));
			}
			resultSet.close();
			stmt.close();

			for (String id : outlookIds) {
				OutlookContactItem anotherItem = operator.getItemOutlook(id);
				// Each remaining candidate is loaded and compared with compareTo, and the first
				// one that compares equal wins.
				if (anotherItem.compareTo(nativeItem) == 0) {
					objId = id;
					break;
				}
			}
		} catch (SQLException e) {
			// On a SQL failure the error is printed and null is returned, because the candidate
			// loop sits inside the same try.
			e.printStackTrace();
		}

		return objId;
	}
}
