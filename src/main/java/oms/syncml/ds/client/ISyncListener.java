/*
 * Declares the progress callbacks of a client sync: local checking, counts from server and device,
 * local and delete-all work, phase and status changes, and the end. Only the signatures are given,
 * so implementers and callers decide when each one fires.
 */
package oms.syncml.ds.client;

/**
 * Progress callbacks of a client sync.
 */
public interface ISyncListener {
	public void checkingLocalData();

	public void pleaseWaiting();

	public void analyzeDeviceItem();

	public void setCurrentDeviceSize(int deviceSize);

	public void setServerNoc(int noc);

	public void setDeleteAllCount(int deleteAllCount);

	public void setLocalNoc(int ADDUpdateCount);

	public void handleLocal();

	public void setPhase(int phase);

	public void handleServer(int status);

	public void deletedOneItemOfAll();

	public void endSync(int status);
}
