/*
 * Holds a server id, a client id and a sync key; instances are ordered by serverId alone.
 */
package oms.ods.syncml;

public class ServerIdSyncKey implements Comparable<Object> {
	public String serverId;
	public String clientId;
	public String syncKey;

	public ServerIdSyncKey(String serverId, String clientId, String syncKey) {
		this.serverId = serverId;
		this.clientId = clientId;
		this.syncKey = syncKey;
	}

	@Override
	public int compareTo(Object o) {
		// o must be a ServerIdSyncKey and both serverIds must be non-null, or this throws.
		ServerIdSyncKey oo = (ServerIdSyncKey) o;
		return this.serverId.compareTo(oo.serverId);
	}

}
