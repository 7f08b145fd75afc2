package oms.ods.syncml.datastore;

import java.sql.SQLException;
import java.util.List;

import oms.ods.syncml.ISyncServerItem;
import oms.ods.syncml.IdSyncKey;

/**
 * 处理他VDataOperator的动作，把本地格式的东西拆成VData等等
 */
public interface IPimSyncInterface {

	/**
	 * @return NULL if vData is empty
	 */
	public String add(byte[] vData);

	/**
	 * if have same obj in server use matchingScore to determine replace or add
	 */
	public SlowSyncAddResult slowSyncAdd(byte[] vData, int matchingScore);

	/**
	 * Item ids here are strings, unlike the int ids of IPimOperator.
	 */
	public boolean update(String itemId, byte[] vData);

	public boolean delete(String itemId);

	public ISyncServerItem genDeleteItem(String itemId);

	public ISyncServerItem genAddItem(String itemId);

	/**
	 * Takes the old key as well as the item id, unlike genAddItem and genDeleteItem.
	 */
	public ISyncServerItem genUpdateItem(String strOldKey, String itemId);

	public void deleteAll();

	/**
	 * @param commId
	 * @return null if not exist
	 */
	public String getSyncKey(String commId) throws SQLException;

	/**
	 * Throws SQLException on database errors instead of returning an empty list.
	 */
	public List<IdSyncKey> getCurSyncKeys() throws SQLException;

	public void init();

	public void release();

}
