/*
 * Pairs an item id with its sync key and orders pairs by id alone, so sorting ignores the key.
 */
package oms.ods.syncml;

/**
 * id /sync key对，按 id 比较
 */
public class IdSyncKey implements Comparable<Object> {
	
	/** id */
	public String id;
	public String syncKey;
	
	public IdSyncKey(String id, String syncKey) {
		this.id = id;
		this.syncKey = syncKey;
	}
	
	public IdSyncKey(int i, int k) {
		id = Integer.toString(i);
		syncKey = Integer.toString(k);
	}

	/**
	 * Ids compare as strings, so "10" sorts before "9".
	 */
	public int compareTo(Object o) {
		IdSyncKey  keyPair = (IdSyncKey)o;
		return id.compareTo(keyPair.id);
	}
	
	/**
	 * 取得id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * 取得同步key
	 */
	public String getSyncKey() {
		return syncKey;
	}
}
