package oms.syncml.ds.client;

import java.util.List;

import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

/**
 * Client side of one sync source: anchors, mode, local changes to send and the server's
 * commands to apply.
 */
public interface IDatastore {
	// end of sync
	public final static int END_SYNC_SUCCESSFULLY = 0;
	public final static int END_SYNC_USER_INTERRUT = 1;
	public final static int END_SYNC_FAILED = 2;

	public int getSyncMode();

	public void setSyncMode(int mode);

	public long getLastAnchor();

	public long getNextAnchor();

	public void updateLastAnchor(long lastAnchor);

	/**
	 * @return local source URI
	 */
	public String getName();

	/**
	 * @return the server's source URI
	 */
	public String getServerUri();

	/**
	 * Called after the sync mode is settled, before getNoc and getNextSyncItem.
	 */
	public void prepareSync(TagDevInf remoteDevinf);

	public int getNoc();

	/**
	 * @return null when no local changes remain
	 */
	public ISyncClientItem getNextSyncItem();

	public void putSentItem(ISyncClientItem item);

	public void handleSyncingItemStatus(TagStatus status);

	public int addItem(TagItem item);

	public int replaceItem(TagItem item);

	public int deleteItem(TagItem item);

	public List<TagMapItem> mappings();

	public void delMap();

	public void syncEnd(int exceptionCode);
}
