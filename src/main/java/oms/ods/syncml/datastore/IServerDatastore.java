package oms.ods.syncml.datastore;

import oms.ods.syncml.ISyncServerItem;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagStatus;

/**
 * Server-side counterpart of IDatastore. It has no anchor or sync mode methods but adds
 * putSentItem and release. Its END_SYNC codes have the same values as IDatastore's.
 */
public interface IServerDatastore {

	// end of sync
	public final static int END_SYNC_SUCCESSFULLY = 0;
	public final static int END_SYNC_USER_INTERRUT = 1;
	public final static int END_SYNC_FAILED = 2;

	/**
	 * 
	 * @return Datastore name
	 */
	public String getName();

	/**
	 * prepare for sync, maybe the data source server store changes information
	 * every time change, so create a set of sync items.
	 */
	public void prepareSyncServer();

	public int getNoc();

	public void syncEnd(int syncResult);

	/**
	 * items need to be send to client.
	 * 
	 * @return null if there are no items to be send.
	 */
	public ISyncServerItem getNextSyncItem();

	public void putSentItem(ISyncServerItem serverItem);

	public int addItem(TagItem item);

	public int deleteItem(TagItem item);

	public int replaceItem(TagItem item);

	public void handleSyncingItemStatus(TagStatus statusTag);

	public void prepareForSync();

	public void handleMap(TagMapItem item);

	public void release();
}
