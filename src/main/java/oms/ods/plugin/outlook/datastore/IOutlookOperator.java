package oms.ods.plugin.outlook.datastore;

import java.sql.Connection;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.syncml.IdSyncKey;

/**
 * Interface used to operate MAPI
 */
public interface IOutlookOperator
{
	/**
	 * Add data to MAPI
	 * 
	 * @param item
	 * @return
	 */
	BaseOutlookItemData add(BaseOutlookItemData item);

	/**
	 * Modify data in MAPI
	 * 
	 * @param key
	 * @param item
	 * @return
	 */
	BaseOutlookItemData update(String key, BaseOutlookItemData item);

	/**
	 * Delete data from MAPI
	 * 
	 * @param key
	 * @return
	 */
	boolean delete(String key);

	/**
	 * Load data from MAPI
	 * 
	 * @param key
	 * @return
	 */
	BaseOutlookItemData load(String key);

	/**
	 * Sets up the operator before the other calls.
	 */
	void init();

	/**
	 * Counterpart of init.
	 */
	void release();

	/**
	 * Delete all data from local MAPI
	 */
	void deleteAll();

	/**
	 * Get the current local id and the sync key list
	 * 
	 * @return
	 */
	List<IdSyncKey> getCurSyncKeys();

	/**
	 * Get the sync key according to local id
	 * 
	 * @param objId
	 * @return
	 */
	String getSyncKey(String objId);

	/**
	 * Returns the local id of an object that matches item, looked up through dbConn for accountId.
	 */
	String getSameObjId(BaseOutlookItemData item, Connection dbConn,
			int accountId);
}
