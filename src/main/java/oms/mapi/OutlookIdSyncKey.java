/*
 * Pairs an item id with its sync key as two public fields.
 */
package oms.mapi;

public class OutlookIdSyncKey {
	public String id;
	public long key;

}
