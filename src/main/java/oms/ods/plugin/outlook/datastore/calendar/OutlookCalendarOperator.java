/*
 * Adapts the sync engine's IOutlookOperator calls to a CalendarOutlookOperator, mostly by
 * forwarding and casting items to OutlookCalendarItem. init and release open and close the folder
 * on the wrapped object. getSameObjId looks for an existing Outlook item equal to an incoming one
 * whose id is not yet mapped for this sync source, and returns its id or null.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import android.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookCalendarItem;
import oms.ods.OdsLog;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.IdSyncKey;

public class OutlookCalendarOperator implements IOutlookOperator {
	
	private CalendarOutlookOperator op;
	
	public OutlookCalendarOperator(String profile, String subfolder, String id) {
		this.op = new CalendarOutlookOperator(profile, subfolder, id);
	}

	@Override
	public BaseOutlookItemData add(BaseOutlookItemData item) {
		this.op.addItemToOutlook((OutlookCalendarItem) item);
		return item;
	}

	@Override
	public boolean delete(String id) {
		return this.op.deleteItemOutlook(id);
	}

	@Override
	public BaseOutlookItemData load(String id) {
		return this.op.getOutlookItemById(id);
	}

	@Override
	public BaseOutlookItemData update(String syncKey, BaseOutlookItemData item) {
		OutlookCalendarItem calendarItem = (OutlookCalendarItem) item;
		if (this.op.modifyItemInOutlook(syncKey, calendarItem)) {
			return calendarItem;
		} else {
			OdsLog.w("OutlookCalendarOperator", "Update Calendar failed.");
			return null;
		}
	}

	@Override
	public void deleteAll() {
		this.op.deleteAllItemsInOutlook();
	}

	@Override
	public void init() {
		this.op.initFolder();
	}
	
	@Override
	public void release(){
		this.op.releaseFolder();
	}

	@Override
	public List<IdSyncKey> getCurSyncKeys() {
		return this.op.getCurrentItemsInOutlook();
	}

	@Override
	public String getSyncKey(String id) {
		return this.op.getItemSyncKey(id);
	}

	@Override
	public String getSameObjId(BaseOutlookItemData item, Connection conn,
			int sourceId) {
		String objId = null;
		OutlookCalendarItem calendar = (OutlookCalendarItem) item;

		String[] linkCandidates = op.search(calendar);
		Log.d("MAPI Search: ", linkCandidates == null ? "NULL" : ("found " + linkCandidates.length));
		if (linkCandidates != null && linkCandidates.length > 0) {
			ArrayList<String> candCache = new ArrayList<String>(
					linkCandidates.length);
			for (String id : linkCandidates) {
				candCache.add(id);
			}
			Collections.sort(candCache);

			String sql = "SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)";
			PreparedStatement st = null;
			try {
				st = conn.prepareStatement(sql);
				st.setInt(1, sourceId);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					String serverItemId = rs.getString(1);
					// remove drops only the first equal entry, so a duplicate candidate id would
					// survive.
					candCache.remove(serverItemId);
				}
				rs.close();
				st.close();
				for (String cand : candCache) {
					OutlookCalendarItem candCalendar = (OutlookCalendarItem) (this
							.load(cand));
					if (candCalendar.compareTo(calendar) == 0) {
						objId = cand;
						break;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Runs after the close in the try as well; closing an already closed JDBC
				// statement has no effect.
				if (st != null) {
					try {
						st.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return objId;
	}
}
