package oms.ods.plugin.outlook.datastore;

import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.syncml.IdSyncKey;
import oms.syncml.ds.client.ISyncClientItem;

/**
 * Interface used to operate MAPI
 */
public interface IOutlookInterface
{
	/**
	 * Add data to MAPI
	 * 
	 * @param data
	 * @return
	 */
	public BaseOutlookItemData add(byte[] data);

	/**
	 * Modify data in MAPI
	 * 
	 * @param key
	 * @param data
	 * @return
	 */
	public BaseOutlookItemData update(String key, byte[] data);

	/**
	 * Delete data from MAPI
	 * 
	 * @param key
	 * @return
	 */
	public boolean delete(String key);

	/**
	 * Get all of the data from MAPI
	 * 
	 * @return
	 */
	public List<IdSyncKey> getCurrentItems();

	/**
	 * Create the sync item that deletes an item
	 * 
	 * @param key
	 * @return
	 */
	public ISyncClientItem genDeleteItem(String key);

	/**
	 * Create the sync item that adds an item
	 * 
	 * @param key
	 * @return
	 */
	public ISyncClientItem genAddItem(String key);

	/**
	 * Create the sync item that updates an item
	 * 
	 * @param key
	 * @return
	 */
	public ISyncClientItem genUpdateItem(String key);

	/**
	 * Removes every item of this store from MAPI.
	 */
	public void deleteAll();

	/**
	 * Sets up the store for the calls above.
	 */
	public void init();

	/**
	 * Counterpart of init; it frees what init set up.
	 */
	public void release();
}
