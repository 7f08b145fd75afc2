/*
 * Collects the statistics of one sync session in a single LogData record. Each server or client
 * add, delete or modify call raises either a success or a failure counter. syncBegin stamps the
 * mode and start time. syncEnd stamps the result and end time, then inserts the record through the
 * shared database connection. getSavedLogId exposes the id returned by that insert.
 */
package oms.ods.syncml.datastore;

import java.sql.SQLException;
import java.util.Calendar;

import oms.ods.syncml.IServerSyncLogListener;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.SyncTables;

public class SyncLogListener implements IServerSyncLogListener {

	SyncTables.LogData mLog = new SyncTables.LogData();

	private int logId;

	public SyncLogListener(int source_id) {
		mLog.syncSourceId = source_id;
		// -1 means no log has been stored yet; it stays -1 until an addLog call in syncEnd
		// returns.
		this.logId = -1;
	}

	public void serverAdd(boolean succeeded) {

		if (succeeded) {

			++mLog.serverAdd;

		} else {

			++mLog.serverAddFail;
		}
	}

	public void serverDel(boolean succeeded) {

		if (succeeded) {

			++mLog.serverDel;

		} else {

			++mLog.serverDelFail;
		}
	}

	public void serverModify(boolean succeeded) {

		if (succeeded) {

			++mLog.serverModify;

		} else {

			++mLog.serverModifyFail;
		}
	}

	public void clientAdd(boolean succeeded) {

		if (succeeded) {

			++mLog.clientAdd;

		} else {

			++mLog.clientAddFail;
		}
	}

	public void clientDel(boolean succeeded) {

		if (succeeded) {

			++mLog.clientDel;

		} else {

			++mLog.clientDelFail;
		}
	}

	public void clientModify(boolean succeeded) {

		if (succeeded) {

			++mLog.clientModify;

		} else {

			++mLog.clientModifyFail;
		}
	}

	public void syncBegin(int syncMode) {

		mLog.syncMode = syncMode;

		Calendar now = Calendar.getInstance();
		mLog.startTime = now.getTimeInMillis();
	}

	public void syncEnd(int syncResult) {

		mLog.result = syncResult;

		Calendar now = Calendar.getInstance();
		mLog.endTime = now.getTimeInMillis();

		try {

			logId = SyncTables.Logs.addLog(mLog, DatabaseOperator.instance()
					.getConn());

		} catch (SQLException ex) {

			// A failed insert is only printed, and logId keeps whatever value it held before.
			ex.printStackTrace();
		}
	}

	public int getSavedLogId() {

		return logId;
	}
}
