/*
 * Sets up one device's sync session against the database. checkCred decodes the header's Base64
 * credential, looks up the user by the target URI, then records or refreshes the device row.
 * handleAlert maps the alert's target path to a local data store, finds or creates the
 * device-sync-source row and picks the sync mode by comparing anchors. getDatastore then builds a
 * datastore for that path. All three share the instance fields, so they must run in that order on
 * one instance.
 */
package oms.ods.syncml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oms.ods.plugin.outlook.server.CalendarOutlookServerPimSync;
import oms.ods.plugin.outlook.server.ContactsOutlookServerPimSync;
import oms.ods.plugin.outlook.server.NotesOutlookServerPimSync;
import oms.ods.plugin.outlook.server.TasksOutlookServerPimSync;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.datastore.GeneralServerDatastore;
import oms.ods.syncml.datastore.IPimSyncInterface;
import oms.ods.syncml.datastore.IServerDatastore;
import oms.ods.syncml.datastore.SyncLogListener;
import oms.ods.syncml.datastore.bookmark.BookmarkInterface;
import oms.ods.syncml.datastore.calendar.EventInterface;
import oms.ods.syncml.datastore.contacts.ContactsPimSync;
import oms.ods.syncml.datastore.email.EmailInterface;
import oms.ods.syncml.datastore.email.account.EmailAccountInterface;
import oms.ods.syncml.datastore.email.folder.EmailFolderInterface;
import oms.ods.syncml.datastore.mms.MmsInterface;
import oms.ods.syncml.datastore.msgfolder.MsgFolderPimSync;
import oms.ods.syncml.datastore.notes.NotesInterface;
import oms.ods.syncml.datastore.sms.SmsPimSync;
import oms.ods.syncml.datastore.tasks.TasksInterface;
import oms.ods.ui.preferences.FolderPreference;
import oms.syncml.ds.imp.tag.TagAlert;
import oms.syncml.ds.imp.tag.TagAnchor;
import oms.syncml.ds.imp.tag.TagCred;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagSyncHdr;

import org.apache.commons.codec.binary.Base64;

/**
 * A zero in mDeviceId or mDeviceSyncSourceId means no row has been found or created yet, since int
 * fields start at zero.
 */
public class DeviceOperator {
	
	/** 连接 */
	private Connection mConn;
	
	/** 用户id */
	private int mUserId;
	
	/** 设备 id */
	private int mDeviceId;
	
	/** 数据源id */
	private int mDataStoreId;
	
	/** 设备同步源id */
	private int mDeviceSyncSourceId;
	
	/** 设备名称 */
	private String mDeviceName;
	
	/** 用户验证结果，值为同步状态码 */
	private int mCheckCredResult;
	
	/** 设备准备同步的下一个锚点 */
	private String mDeviceNextAnchor;
	
	/** 同步模式 */
	private int mSyncMode;
	
	/** 服务器同步路径 */
	private String mServerSyncDataPath;
	
	/** 设备同步路径 */
	private String mDeviceSyncDataPath;
	
	/** 本地取得的路径 */
	private String mLocalSyncDataPath;
	
	/** 是否成功处理同步警报 */
	private boolean mAlertPass;
	
	/** 同步日志监听者 */
	private IServerSyncLogListener mSyncLogListener;

	/**
	 * 构造函数
	 * @param conn 数据库连接
	 */
	public DeviceOperator(Connection conn) {
		mConn = conn;
	}
	
	/**
	 * 获得同步模型
	 * @return 同步模式 
	 */
	public int getSyncMode() {
		return mSyncMode;
	}
	
	/**
	 * 获得保存的同步日志id
	 * @return 日志 id 
	 */
	public int getSavedLogId() {
		// The listener is only set when getDatastore builds a datastore; before that this call
		// throws NullPointerException.
		return mSyncLogListener.getSavedLogId();
	}
	
	/**
	 * 检查用户，如果用户存在，将用户id保存入内部变量。
	 * @param uuid 用户的UUID
	 * @param username 用户名
	 * @param password 密码
	 * @return true如果用户存在
	 */
	private boolean checkUser(String uuid, String username, String password) 
		throws SQLException {

		boolean found = false;
		// The query matches on the UUID alone; on a hit the user id is kept in mUserId for
		// deviceConnect to use.
		PreparedStatement select = mConn.prepareStatement
			("SELECT ID FROM USERS WHERE (UUID=?)");
		try {
			select.setString(1, uuid);
			ResultSet rs = select.executeQuery();
			if (rs.next()) {
				mUserId = rs.getInt(1);
				found = true;
			}
		} finally  {
			select.close();
		}
		return found;
	}
	

	/**
	 * 检查验证信息
	 * @param hdr 同步头标签
	 * @return 验证结果
	 */
	public int checkCred(TagSyncHdr hdr) throws SQLException {
		TagCred cred = hdr.Cred;
		if (cred != null) {
			String username=null, password=null;
			if (cred.Data != null) {
				// The credential is taken as Base64 text of "name:password".
				TagDataBinary db = (TagDataBinary)cred.Data.PcData;
				// 取得凭证数据
				String username_password = new String(db.data());
				
				// base64解码
				username_password = new String(
					Base64.decodeBase64(username_password));
				
				// 取得用户名和密码
				int index = username_password.indexOf(':');
				// The string is split at the first colon, so "bob:a:b" gives name "bob" and
				// password "a:b". With no colon the whole string is the name and password stays
				// null.
				if (index >= 0) {
					username = username_password.substring(0, index);
					password = username_password.substring(index + 1);
				} else {
					username = username_password;
				}
			}
			// The target LocURI serves as the user UUID passed to checkUser.
			if (checkUser(hdr.Target.LocURI, username, password)) {
				// 验证通过
				mCheckCredResult = 212;
				// The device name must be set before deviceConnect, which queries DEVICES by it.
				mDeviceName = hdr.Source.LocURI;
				
				// 连接设备
				deviceConnect();
			} else {
				// 凭证无效
				mCheckCredResult = 401;
			}
		} else {
			// 缺少凭证
			mCheckCredResult = 407;
		}
		// The result is also kept in mCheckCredResult, which handleAlert and passInit read later.
		return mCheckCredResult;
	}
	
	/**
	 * 把设备放入数据库中
	 */
	private void deviceConnect() throws SQLException {
		PreparedStatement	sql = mConn.prepareStatement
			("SELECT ID FROM DEVICES WHERE (DEVICE_NAME=? AND USER_ID=?)");
		try {
			sql.setString(1, mDeviceName);
			sql.setInt(2, mUserId);
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				mDeviceId = rs.getInt(1);
			} else {
				// Zero marks "no existing row" and sends control to the insert branch below.
				mDeviceId = 0;
			}
			rs.close();
		} finally {
			sql.close();
		}
		
		// 看设备是否存在
		if (mDeviceId != 0) {
			sql = mConn.prepareStatement
				("UPDATE DEVICES SET LAST_CONNECT=? WHERE (ID=?)");
			try {
				// LAST_CONNECT holds epoch milliseconds.
				sql.setLong(1, System.currentTimeMillis());
				sql.setInt(2, mDeviceId);
				sql.executeUpdate();
			} finally {
				sql.close();
			}
		} else {
			sql = mConn.prepareStatement
				("INSERT INTO DEVICES (DEVICE_NAME,USER_ID,LAST_CONNECT) VALUES (?,?,?)", 
					Statement.RETURN_GENERATED_KEYS);
			try {
				sql.setString(1, mDeviceName);
				sql.setInt(2, mUserId);
				sql.setLong(3, System.currentTimeMillis());
				sql.executeUpdate();
				ResultSet rs = sql.getGeneratedKeys();
				if (rs.next()) {
					// The generated key becomes the device id; if the driver returns no key, the
					// id stays 0.
					mDeviceId = Integer.parseInt(rs.getString(1));
				}
				rs.close();
			}
			finally {
				sql.close();
			}
		}
	}
	

	/**
	 * 转换服务器的路径为本地路径。
	 * 
	 * @param serverPath 服务器路径。
	 * @return 本地路径。
	 */
	private String convertServerPath(String serverPath) throws SQLException {
		// The "./email_folder" and "./email_account" checks must come before "./email", because
		// both strings start with "./email" and would otherwise be routed to EmailInterface.
		if (serverPath.startsWith("./email_folder")) {
			// 邮件文件夹
			return EmailFolderInterface.convertServerPath
				(mDeviceName, serverPath, mConn);
		} else if (serverPath.startsWith("./email_account")){
			// 邮件账户
			return serverPath;			
		} else if (serverPath.startsWith("./email")) {
			// 邮件
			
			return EmailInterface.convertServerPath(
				mDeviceName, serverPath, mConn);
		} else if (serverPath.startsWith("./sms")) {
			// 短信
			return SmsPimSync.convertServerPath(mDeviceName, serverPath, mConn);
		} else if (serverPath.startsWith("./mms")) {
			// 彩信
			return MmsInterface.convertServerPath(mDeviceName, serverPath, mConn);
		} else {
			// Other paths, such as "./contacts", pass through unchanged.
			return serverPath;
		}
	}
	
	/**
	 * 处理设备的同步警报
	 * @param alert 警报
	 * @param ignoreAnchor 忽略比较锚点
	 * @return 警报的处理状态码
	 */
	public int handleAlert(TagAlert alert, boolean ignoreAnchor) {
		// 取得第一个项目
		TagItem item = alert.Item.get(0);
		// Only accepted credentials proceed. Otherwise the stored result is returned: 401, 407, or
		// 0 if checkCred never ran.
		if (authAccepted()) {
			String deviceLastAnchor = null;
			try {
				// The converted local path drives both the DATA_STORE lookup and the later
				// datastore choice in getDatastore.
				mServerSyncDataPath = item.getTarLocUri();
				
				// 转换为本地数据源
				mLocalSyncDataPath = convertServerPath(mServerSyncDataPath);
				
				//取得设备端数据源
				mDeviceSyncDataPath = item.getSrcLocUri();

				// 取得数据源id
				PreparedStatement sql = mConn.prepareStatement
					("SELECT ID FROM DATA_STORE WHERE (NAME=?)");
				try {
					sql.setString(1, mLocalSyncDataPath);
					ResultSet rs = sql.executeQuery();
					if (rs.next()) {
						// With no matching row, mDataStoreId keeps its earlier value (0 on a fresh
						// instance).
						mDataStoreId = rs.getInt(1);
					}
					rs.close();
				} finally {
					sql.close();
				}
				
				// 取得设备同步源id
				sql = mConn.prepareStatement
					("SELECT ID,ARCHOR FROM DEVICE_SYNC_SOURCES WHERE" +
						"(device_id = ? and" + 
						" data_store_id=? )");
				try {
					sql.setInt(1, mDeviceId);
					sql.setInt(2, mDataStoreId);
					ResultSet rs = sql.executeQuery();
					if (rs.next()) {
						mDeviceSyncSourceId = rs.getInt(1);
						// This is the anchor saved for this device and store; it stays null when
						// no row exists.
						deviceLastAnchor = rs.getString(2);
					}
					rs.close();
				} finally {
					sql.close();
				}
				
				// 创建设备同步源
				if (mDeviceSyncSourceId == 0) {
					// A newly created source has no stored anchor, so the match test below fails
					// and the mode falls to the else branches.
					sql = mConn.prepareStatement
						("INSERT INTO DEVICE_SYNC_SOURCES (DEVICE_ID,DATA_STORE_ID,LAST_TRY_SYNC) VALUES (?,?,?)",
							Statement.RETURN_GENERATED_KEYS);
					try {
						sql.setInt(1, mDeviceId);
						sql.setInt(2, mDataStoreId);
						sql.setLong(3, System.currentTimeMillis());
						sql.executeUpdate();
						ResultSet rs = sql.getGeneratedKeys();
						if (rs.next()) {
							mDeviceSyncSourceId = Integer.parseInt(rs.getString(1));
						}
						rs.close();
					}
					finally {
						sql.close();
					}
				}
				
				// 取得锚点
				TagAnchor anchor = item.Meta.Anchor;
				// The device's Next anchor is later handed to GeneralServerDatastore.
				mDeviceNextAnchor = anchor.Next;
				
				// A non-numeric alert code throws NumberFormatException, which the SQLException
				// handler below does not catch.
				int alertMode = Integer.parseInt(alert.Data);
				// If anchors match and ignoreAnchor is false, the requested mode is kept.
				// Otherwise 203 and 205 are also kept, and any other mode becomes 201 (slow sync).
				// For example, alert 200 with last anchor "5" against a stored "4" gives mode 201
				// and status 508.
				int status = 200;
				
				// 开始比较锚点
				if (!ignoreAnchor && anchor.Last != null && deviceLastAnchor != null
					&& deviceLastAnchor.equals(anchor.Last)) {
					// 锚点相同，采用设备请求的模式
					mSyncMode = alertMode;
				} else if (alertMode != 203 && alertMode != 205) {
					// 锚点不同，改为慢同步
					mSyncMode = 201;
					// A device that already asked for 201 gets status 200 instead of 508.
					if (alertMode != 201) {
						// 需要刷新
						status = 508;
					}
				} else {
					mSyncMode = alertMode;
				}
				// This is set only on this success path, and passInit requires it.
				mAlertPass = true;
				return status;
			} catch (SQLException e) {
				// Any database failure is reported as 511, and mAlertPass keeps its earlier value.
				e.printStackTrace();
				// 抛出异常，设备和服务器错误
				return 511;
			}
		} 
		return mCheckCredResult;
	}
	
	/**
	 * 判断用户是否被允许
	 * @return 如果验证通过返回true
	 */
	private boolean authAccepted() {
		// 212 is the only value checkCred stores when the user is found.
		return mCheckCredResult == 212;
	}
	
	/**
	 * 取得Outlook数据源
	 */
	private IServerDatastore getOutlookDatastore(boolean	pa, 
		IServerSyncListener listener) {
		
		IServerDatastore ret = null;
		IPimSyncInterface ods = null;
		FolderPreference folderPrefs = new FolderPreference();
		// The profile key and each folder's store and entry id come from saved preferences; the
		// integer argument picks the preference slot per data type.
		String provileKey = folderPrefs.loadProfileKey();
		if ("./contacts".equals(
			mLocalSyncDataPath)) {
			// 联系人
			ods = ContactsOutlookServerPimSync.pimSync
				(provileKey, 
				 folderPrefs.loadStore(5),
				 folderPrefs.loadEntryId(5),
				 pa,
				 mConn);
			 
		} else 	if ("./tasks".equals(
			mLocalSyncDataPath)) {
			// Task
			ods = TasksOutlookServerPimSync.pimSync
				(provileKey, 
				 folderPrefs.loadStore(8),
				 folderPrefs.loadEntryId(8),
				 mConn);
		} else 	if ("./event".equals(
			mLocalSyncDataPath)) {
			// Calendar
			ods = CalendarOutlookServerPimSync.pimSync
				(provileKey, 
				 folderPrefs.loadStore(4),
				 folderPrefs.loadEntryId(4),
				 mConn);
		} else 	if ("./notes".equals(
			mLocalSyncDataPath)) {
			// Notes
			ods = NotesOutlookServerPimSync.pimSync
				(provileKey, 
				 folderPrefs.loadStore(7),
				 folderPrefs.loadEntryId(7),
				 mConn);
		}
		// Paths other than contacts, tasks, event and notes leave ods null, so the method returns
		// null.
		if (ods != null) {
			// Each built datastore replaces the previous log listener, keyed by the sync-source
			// id; getSavedLogId reads this one.
			mSyncLogListener = new SyncLogListener(mDeviceSyncSourceId);
			ret = new GeneralServerDatastore(ods, 
					mConn, 
					mDeviceSyncSourceId, 
					mDeviceNextAnchor, 
					mSyncMode, 
					listener,
					false,
					mSyncLogListener);
		}
		return ret;
	}
	
	/**
	 * 取得数据记录
	 * @param pa 传给联系人数据源的标志
	 * @param ds 数据源类型：1 为 ODS，2 为 Outlook
	 * @param listener 同步监听者 
	 * @return 同步数据源 
	 */
	public IServerDatastore getDatastore(boolean pa, int ds, 
		IServerSyncListener listener) {
		// For example, ds 2 with local path "./tasks" yields the Outlook tasks datastore; unknown
		// ds values yield null.
		switch(ds) {
			case 1:
				return getOdsDatastore(pa, listener);
			case 2:
				return getOutlookDatastore(pa, listener);
			default:
				return null;
		}
	}
	
	/**
	 * 取得ods的数据记录
	 */
	private IServerDatastore getOdsDatastore(boolean pa, 
			IServerSyncListener listener) {
		IServerDatastore ret = null;
		GeneralPimSync ods = null;
		// As in convertServerPath, "./email_folder" is tested before "./email". The sms, mms and
		// email branches match by prefix and pass the full converted path on.
		if ("./contacts".equals(
			mLocalSyncDataPath)) {
			// 联系人
			ods = ContactsPimSync.pimSync(pa, mConn);			
		} else 	if ("./tasks".equals(
			mLocalSyncDataPath)) {
			// Task
			ods = new TasksInterface(mConn);
		} else 	if (mLocalSyncDataPath.startsWith("./sms")) {
			// 短信
			ods = SmsPimSync.pimSync(mConn, mLocalSyncDataPath);
		} else  if ("./event".equals(
			mLocalSyncDataPath)) {
			// Calendar			
			ods = new EventInterface(mConn);
		} else 	if (mLocalSyncDataPath.startsWith("./mms")) {
			// 彩信
			ods = MmsInterface.pimSync(mConn, mLocalSyncDataPath);
		} else 	if ("./msg_folders".equals(
				mLocalSyncDataPath)) {
			// 信息文件夹
			ods = new MsgFolderPimSync(mConn);
		} else 	if ("./email_account".equals(
			mLocalSyncDataPath)) {
			// 邮件账户
			ods = new EmailAccountInterface(mConn);
		} else 	if (mLocalSyncDataPath.startsWith("./email_folder")) {
			// 邮件文件夹
			ods = EmailFolderInterface.pimSync(mConn, mLocalSyncDataPath);
		} else 	if (mLocalSyncDataPath.startsWith("./email")) {
			// 邮件
			ods = EmailInterface.pimSync(mConn, mLocalSyncDataPath);
		} else 	if ("./notes".equals(
			mLocalSyncDataPath)) {
			// 备忘录
			ods = new NotesInterface(mConn);
		} else 	if ("./bookmark".equals(
			mLocalSyncDataPath)) {
			// 书签
			ods = new BookmarkInterface(mConn);
		}
		// Null is returned when the local path matches no branch.
		if (ods != null) {
			mSyncLogListener = new SyncLogListener(mDeviceSyncSourceId);
			ret = new GeneralServerDatastore(ods, 
					mConn, 
					mDeviceSyncSourceId, 
					mDeviceNextAnchor, 
					mSyncMode, 
					listener,
					true,
					mSyncLogListener);
		}
		return ret;
	}	
	
	/**
	 * 是否成功处理同步警报
	 */
	public boolean isAlertPass() {
		return mAlertPass;
	}
	
	/**
	 * 是否通过初始设定:alert, cred
	 */
	public boolean passInit() {
		// Both the credential check and the alert must have passed before syncing can start.
		return (mCheckCredResult == 212 
			|| mCheckCredResult == 200)
			&& mAlertPass;
	}
	
	/**
	 * 取得设备数据源路径
	 */
	public String getDeviceSyncDataPath() {
		return mDeviceSyncDataPath;
	}
	
	/**
	 * 取得服务器数据源路径
	 */
	public String getSererSyncDataPath() {
		// The stored target URI as received, before conversion to a local path.
		return mServerSyncDataPath;
	}
	
	/**
	 * 取得本地存放位置
	 */
	public String getLocalDataPath() {
		// The converted path set by handleAlert; it is null before that.
		return mLocalSyncDataPath;
	}
}
