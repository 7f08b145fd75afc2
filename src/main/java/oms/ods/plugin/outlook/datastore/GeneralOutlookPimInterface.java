/*
 * Adapts an Outlook operator and a data composer to the datastore's item interface. Incoming bytes
 * are parsed into item data before being added or updated. Outgoing items are built by loading an
 * item and composing it back into bytes. The remaining calls pass straight through to the
 * operator. Subclasses supply the operator, the composer and the data type string, and can look up
 * a source id with getSyncSourceId.
 */
package oms.ods.plugin.outlook.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.syncml.IdSyncKey;
import oms.syncml.ds.client.ISyncClientItem;

public abstract class GeneralOutlookPimInterface implements IOutlookInterface {

	private IOutlookOperator pim;
	private String mDataType;
	private IOutlookDataComposer vdata;

	public GeneralOutlookPimInterface(IOutlookOperator pm,
			IOutlookDataComposer vdata, String dt) {
		pim = pm;
		this.vdata = vdata;
		mDataType = dt;
	}

	/**
	 * Returns null without touching Outlook when the bytes do not parse.
	 */
	public BaseOutlookItemData add(byte[] vcard) {
		BaseOutlookItemData result = null;
		BaseOutlookItemData itemData = vdata.parse(vcard);
		if (itemData != null) {
			result = pim.add(itemData);
		}
		return result;
	}

	public BaseOutlookItemData update(String id, byte[] vcard) {
		BaseOutlookItemData data = vdata.parse(vcard);
		if (data != null) {
			return pim.update(id, data);
		}
		return null;
	}

	public boolean delete(String id) {
		return pim.delete(id);
	}

	public String getItemHash(String luid) {
		return pim.getSyncKey(luid);
	}

	public ISyncClientItem genAddItem(String luid) {
		return addReplaceItem(luid, true);
	}

	/**
	 * Carries no data and a zero key, so only the id and command code 2 identify the change.
	 */
	public ISyncClientItem genDeleteItem(String luid) {
		return new OutlookSyncItem(luid, null, mDataType, 2,
				null, 0L);
	}

	public ISyncClientItem genUpdateItem(String luid) {
		return addReplaceItem(luid, false);
	}

	/**
	 * If the item no longer loads, the result still names the id but carries null data and key 0.
	 */
	private ISyncClientItem addReplaceItem(String luid, boolean isAdd) {
		BaseOutlookItemData c = pim.load(luid);
		long l = 0l;
		byte[] data = null;
		if (c != null) {
			l = c.getSyncKey();
			data = vdata.compose(c);
		}

		// command 0 is an add, 1 a replace
		return new OutlookSyncItem(luid, null, mDataType, (isAdd) ? 0
				: 1, data, l);
	}

	/**
	 * Returns the ID of the first row with that source type, or 0 when no row matches or the query
	 * fails.
	 */
	protected static int getSyncSourceId(Connection conn, int type) {
		try {
			PreparedStatement ps = conn
					.prepareStatement("SELECT ID FROM SYNC_SOURCES WHERE (SYNC_SOURCE_TYPE=?)");
			ps.setInt(1, type);
			ResultSet rs = ps.executeQuery();
			int id = 0;
			if (rs.next()) {
				id = rs.getInt(1);
			}
			rs.close();
			ps.close();
			return id;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void deleteAll() {
		pim.deleteAll();
	}

	public void init() {
		pim.init();
	}

	public void release() {
		pim.release();
	}

	public List<IdSyncKey> getCurrentItems() {
		return pim.getCurSyncKeys();
	}
}
