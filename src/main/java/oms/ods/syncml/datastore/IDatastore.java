/*
 * Declares the contract for one sync datastore: it tracks the sync mode and last/next anchors,
 * produces server-side items one at a time through getNextSyncItem, and applies the client's add,
 * delete and replace commands. It also handles statuses and maps, and receives a final result code
 * in syncEnd.
 */
package oms.ods.syncml.datastore;

import oms.ods.syncml.ISyncServerItem;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

public interface IDatastore {

	/**
	 * These are the result codes passed to syncEnd to report how the session finished.
	 */
	public final static int END_SYNC_SUCCESSFULLY = 0;
	public final static int END_SYNC_USER_INTERRUT = 1;
	public final static int END_SYNC_FAILED = 2;

	public int getSyncMode();

	public String getServerUri();

	public long getLastAnchor();

	public String getName();

	public long getNextAnchor();

	public void updateLastAnchor(long newAnchor);

	public void setSyncMode(int syncMode);

	public void prepareSyncServer(TagDevInf devInf);

	public int getNoc();

	public void syncEnd(int syncResult);

	public ISyncServerItem getNextSyncItem();

	public int addItem(TagItem item);

	public int deleteItem(TagItem item);

	public int replaceItem(TagItem item);

	public void handleSyncingItemStatus(TagStatus status);

	public void prepareForSync();

	public void handleMap(TagMapItem item);
}
