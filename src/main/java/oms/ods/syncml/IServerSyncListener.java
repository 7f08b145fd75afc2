package oms.ods.syncml;

/**
 * Progress callbacks of a server sync session. Phases: 1 start, 2 alert sent, 4 client sync,
 * 5 server sending; handlePhone: 0 add, 1 modify, 2 delete, 3 unchanged.
 */
public interface IServerSyncListener {
	public void deletedOneItemOfAll();

	public void pleaseWaiting();

	public void setCurrentServerSize(int size);

	public void setDeleteAllCount(int size);

	public void setLocalNoc(int noc);

	public void setPhoneNoc(int noc);

	public int getPhoneNoc();

	public void setPhase(int phase);

	public void handlePhone(int msgID);

	public void sendToClient(int length);

	public void checkingLocalData();

	public void endSync(int reason);
}
