/*
 * Outcome of a sync. result starts at 2, the value the sync loop uses for failure.
 */
package oms.ods.syncml;

public class SyncEndResult {
	public int result = 2;
	public int logId;
	public String path;
}
