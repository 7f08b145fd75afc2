/*
 * Implements IServerSyncListener with callbacks that do nothing, so a subclass can override just
 * the ones it needs.
 */
package oms.ods.syncml;

public class DefaultSyncListener implements IServerSyncListener {

	@Override
	public void deletedOneItemOfAll() {

	}

	@Override
	public void pleaseWaiting() {

	}

	@Override
	public void setCurrentServerSize(int size) {

	}

	@Override
	public void setDeleteAllCount(int size) {

	}

	@Override
	public void setLocalNoc(int noc) {

	}

	@Override
	public void setPhoneNoc(int noc) {

	}

	@Override
	public int getPhoneNoc() {
		// Reports a phone count of zero, because no value is ever stored.
		return 0;
	}

	@Override
	public void setPhase(int phase) {

	}

	@Override
	public void handlePhone(int msgID) {

	}

	@Override
	public void sendToClient(int length) {

	}

	@Override
	public void checkingLocalData() {

	}

	@Override
	public void endSync(int reason) {

	}

}
