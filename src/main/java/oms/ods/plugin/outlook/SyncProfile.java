/*
 * Supplies a sync client with the settings of one profile and builds the Outlook-backed datastore
 * for each data type. getDatastore reads the profile key, plus each folder's store and entry id,
 * from FolderPreference. It pairs them with the shared connection from OutlookDatabaseOperator.
 * cancelSync and stopSync both shut down the transport agent when one is set, but only cancelSync
 * also raises the flag that isCanceled reports.
 */
package oms.ods.plugin.outlook;

import oms.ods.plugin.outlook.datastore.calendar.OutlookCalendarInterface;
import oms.ods.plugin.outlook.datastore.contacts.OutlookContactsInterface;
import oms.ods.plugin.outlook.datastore.notes.OutlookNotesInterface;
import oms.ods.plugin.outlook.datastore.tasks.OutlookTasksInterface;
import oms.ods.ui.preferences.FolderPreference;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IDeviceInfo;
import oms.syncml.ds.client.IProfile;
import oms.syncml.ds.client.ISyncListener;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.client.imp.DsException;

class SyncProfile implements IProfile {
	private long id;
	private String device_name, user, passwd, url, apn, proxyName;
	private int proxyPort;

	private ITransportAgent mTransportAgent;
	private IDeviceInfo mDeviceInfo;
	private boolean mCancelSync, mInBackground;
	private static final int COLUMN_INDEX_PROFILE_ACCOUNT_USER = 1;
	private static final int COLUMN_INDEX_PROFILE_ACCOUNT_PASSWD = 2;
	private static final int COLUMN_INDEX_PROFILE_SERVER_URL = 3;
	private static final int COLUMN_INDEX_PROFILE_APN = 4;
	private static final int COLUMN_INDEX_SOURCE_ID = 0;
	private static final int COLUMN_INDEX_SOURCE_SYNC_ITEM = 1;

	private String mAccountId;

	/**
	 * Only the device name and account id are set here. The id and proxy port stay 0, and apn and
	 * proxyName stay null, so their getters return those defaults.
	 */
	public SyncProfile(String deviceName, String accountId) {
		device_name = deviceName;
		this.mAccountId = accountId;
	}

	public String getUserName() {
		return "a";
	}

	public String getPassword() {
		return "a";
	}

	public String getServerUrl() {
		return device_name;
	}

	public String getApn() {
		return apn;
	}

	public long getId() {
		return id;
	}

	/**
	 * Type 0 selects contacts, 1 calendar, 2 tasks and 3 notes. Their store and entry id come from
	 * folder slots 5, 4, 8 and 7 in that order, and any other type returns null. A new
	 * FolderPreference is created on each call, so nothing read here is kept between calls.
	 */
	public IDatastore getDatastore(int dstype, ISyncListener listener) {
		FolderPreference sp = new FolderPreference();
		String profileKey = sp.loadProfileKey();

		switch (dstype) {
		case 0:
			return OutlookContactsInterface.datastore(profileKey,
					sp.loadStore(5),
					sp.loadEntryId(5),
					OutlookDatabaseOperator.instance().getConn());
		case 1:
			return OutlookCalendarInterface.datastore(profileKey,
					sp.loadStore(4),
					sp.loadEntryId(4),
					OutlookDatabaseOperator.instance().getConn());
		case 2:
			return OutlookTasksInterface.datastore(profileKey,
					sp.loadStore(8),
					sp.loadEntryId(8),
					OutlookDatabaseOperator.instance().getConn());
		case 3:
			return OutlookNotesInterface.datastore(profileKey,
					sp.loadStore(7),
					sp.loadEntryId(7),
					OutlookDatabaseOperator.instance().getConn());
		default:
			return null;
		}
	}

	public ITransportAgent getTransport() throws DsException {
		return null;
	}

	public void stopSync() {
		if (mTransportAgent != null) {
			mTransportAgent.shutDown();
		}
	}

	/**
	 * The flag is set before the shutdown, so isCanceled already reports true while the transport
	 * is stopping.
	 */
	public void cancelSync() {
		mCancelSync = true;
		if (mTransportAgent != null) {
			mTransportAgent.shutDown();
		}
	}

	public boolean isCanceled() {
		return mCancelSync;
	}

	public void setInBackground(boolean inBackGround) {
		mInBackground = inBackGround;
	}

	public String proxyName() {
		return proxyName;
	}

	public int proxyPort() {
		return proxyPort;
	}

	/**
	 * Each call builds a new DeviceInfo rather than returning a shared one.
	 */
	public IDeviceInfo getDeviceInfo() {
		return new DeviceInfo();
	}
}
