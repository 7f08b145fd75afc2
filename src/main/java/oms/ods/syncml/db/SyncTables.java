/*
 * Defines and maintains the relational schema for sync bookkeeping: users, registered devices,
 * per-device sync sources, data stores, item id maps and sync logs. createSyncTables builds every
 * table, installs two cascade-delete triggers and seeds two users and seven data store names.
 * updateSyncTables migrates an older schema in place, dropping the triggers before any ALTER and
 * recreating them afterwards. The nested classes hold the column-name constants that the SQL
 * strings are assembled from, and Logs adds insert and lookup helpers that move rows through
 * LogData. Every method works on a Connection that the caller supplies.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import oms.ods.database.DbOpenHelper;

public class SyncTables {
	/**
	 * Schema version that updateSyncTables migrates toward; an oldVersion above this value is
	 * rejected with a RuntimeException.
	 */
	public final static int VERSION = 6; // 版本号
	public final static String TABLE_USERS = "Users";// 用于设备同步时指定数据同步的设备
	public final static String TABLE_DEVICES = "DEVICES";// 连接设备
	public final static String TABLE_LOGS = "SYNC_LOGS";
	public final static String TABLE_DATA_STORE = "DATA_STORE";// 数据源

	/**
	 * Stored as USERS.name for the two seeded users; getServerId picks one of them so User.getUuid
	 * can find that user's row.
	 */
	private final static String SERVER_ID_PC_SYNC = "PcSync";// PcSync
	private final static String SERVER_ID_OUTLOOK = "Outlook";// Outlook

	/**
	 * Store types read by getServerId; only SERVER_STORE_TYPE_OUTLOOK selects the Outlook user,
	 * and every other int falls back to PcSync.
	 */
	public final static int SERVER_STORE_TYPE_TOOL = 1;// 其他工具接入同步(如手机)
	public final static int SERVER_STORE_TYPE_OUTLOOK = 2;// Outlook接入同步

	/**
	 * 创建用于同步的表
	 * 
	 * @param conection
	 * @throws SQLException
	 */
	public static void createSyncTables(Connection conection) throws SQLException {
		// One Statement runs every DDL and seed statement, and the finally block closes it even
		// when a statement fails partway; the tables created before the failure are left in place.
		Statement state = conection.createStatement();
		try {
		// 创建用户表存放用户名密码
		String sql = "CREATE TABLE USERS (id INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, name VARCHAR(50)  NOT NULL, password VARCHAR(50), UUID VARCHAR(100), UNIQUE(name))";
		state.executeUpdate(sql);
		// 创建设备表记录已注册的设备
		sql = "CREATE TABLE " + TABLE_DEVICES + " (" + Devices.ID + " INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " + Devices.DEVICE_NAME
				+ " VARCHAR(50) NOT NULL, " + Devices.USER_ID + " INT NOT NULL, " + Devices.LAST_CONNECT + " BIGINT, " + Devices.DISPLAY_NAME
				+ " VARCHAR(50),  UNIQUE(" + Devices.DEVICE_NAME + ", " + Devices.USER_ID + "))";
		// DEVICES rows are unique per (device name, user id) pair, so the same device name can be
		// registered once under each user.
		state.executeUpdate(sql);
		// 创建一个设备不同类型药建立的同步源表；用于支持多种同步源；如联系人，日历等
		sql = "CREATE TABLE DEVICE_SYNC_SOURCES (id INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
				+ "device_id INT  NOT NULL," + "data_store_id INT  NOT NULL, archor VARCHAR(50), "
				+ "LAST_TRY_SYNC BIGINT, LAST_SYNC BIGINT, UNIQUE(device_id, data_store_id))";
		// One row per device and data store pair, enforced by the unique constraint; archor,
		// LAST_TRY_SYNC and LAST_SYNC are nullable.
		state.executeUpdate(sql);
		// 创建数据源表
		sql = "CREATE TABLE DATA_STORE (id INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, name VARCHAR(50)  NOT NULL, UNIQUE(name))";
		// DATA_STORE names are unique, so the seed inserts below must each use a distinct name or
		// the insert throws SQLException.
		state.executeUpdate(sql);
		// 创建guid的映射表
		sql = "CREATE TABLE MAP (" + Map.DEVICE_SYNC_SOURCE_ID + " INT  NOT NULL, " + Map.SERVER_ITEM_ID + " VARCHAR(512) NOT NULL, "
				+ Map.CLIENT_ITEM_ID + " VARCHAR(512) NOT NULL, " + Map.SYNC_KEY + " VARCHAR(50), UNIQUE(" + Map.DEVICE_SYNC_SOURCE_ID + ","
				+ Map.SERVER_ITEM_ID + "," + Map.CLIENT_ITEM_ID + "))";
		// MAP has no primary key; uniqueness covers the whole (sync source, server item, client
		// item) triple, so one server item may map to several client ids within the same source.
		state.executeUpdate(sql);

		// Each log row holds the sync mode, result, start and end times as BIGINT, and add, modify
		// and delete counts with their failure counts on both server and client side; addLog and
		// getLog name every column, so the order here does not affect them.
		sql = "CREATE TABLE " + SyncTables.TABLE_LOGS + " (" + Logs.ID + " INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " + Logs.DEVICE_SYNC_SOURCE_ID
				+ " INT, " + Logs.SYNC_MODE + " INT," + Logs.RESULT + " INT," + Logs.START_TIME + " BIGINT," + Logs.END_TIME + " BIGINT,"
				+ Logs.SERVER_ADD + " INT," + Logs.SERVER_ADD_FAIL + " INT," + Logs.SERVER_MODIFY + " INT," + Logs.SERVER_MODIFY_FAIL + " INT,"
				+ Logs.SERVER_DEL + " INT," + Logs.SERVER_DEL_FAIL + " INT," + Logs.CLIENT_ADD + " INT," + Logs.CLIENT_ADD_FAIL + " INT,"
				+ Logs.CLIENT_MODIFY + " INT," + Logs.CLIENT_MODIFY_FAIL + " INT," + Logs.CLIENT_DEL + " INT," + Logs.CLIENT_DEL_FAIL + " INT"
				+ ")";
		state.executeUpdate(sql);

		// Triggers are created only after all tables exist because their bodies reference
		// DEVICE_SYNC_SOURCES and MAP.
		createSyncTriggers(conection);

		// 创建默认用户
		sql = "INSERT INTO USERS (name, password, UUID) VALUES(" + "'" + SERVER_ID_PC_SYNC + "','a','"
				+ UUID.randomUUID().toString() + " '" + ")";
		// Each seeded user gets a fresh random UUID, so the value User.getUuid returns differs
		// between installations; it is kept across upgrades except the one from version 2, which
		// rebuilds these tables.
		state.executeUpdate(sql);
		sql = "INSERT INTO USERS (name, password, UUID) VALUES(" + "'" + SERVER_ID_OUTLOOK + "','a','"
				+ UUID.randomUUID().toString() + " '" + ")";
		state.executeUpdate(sql);
		// add data source table
		sql = "INSERT INTO " + TABLE_DATA_STORE + " (" + DataStore.NAME + ") VALUES('./contacts')";
		// These names are what Logs.getLog(String, Connection) matches against DATA_STORE.NAME;
		// their ids come from the identity column.
		state.executeUpdate(sql);
		sql = "INSERT INTO " + TABLE_DATA_STORE + " (" + DataStore.NAME + ") VALUES('./event')";
		state.executeUpdate(sql);
		sql = "INSERT INTO " + TABLE_DATA_STORE + " (" + DataStore.NAME + ")" + "VALUES('./bookmark')";
		state.executeUpdate(sql);
		sql = "INSERT INTO " + TABLE_DATA_STORE + " (" + DataStore.NAME + ")" + "VALUES('./notes')";
		state.executeUpdate(sql);
		sql = "INSERT INTO " + TABLE_DATA_STORE + " (" + DataStore.NAME + ")" + "VALUES('./email_account')";
		state.executeUpdate(sql);
		sql = "INSERT INTO " + TABLE_DATA_STORE + " (" + DataStore.NAME + ")" + "VALUES('./msg_folders')";
		state.executeUpdate(sql);
		sql = "INSERT INTO " + TABLE_DATA_STORE + " (" + DataStore.NAME + ") VALUES('./tasks')";
		state.executeUpdate(sql);

		} finally {
			state.close();
		}
	}

	/**
	 * 从2升级到3，以前的同步数据完全丢失
	 * 
	 * @param conection
	 * @throws SQLException
	 */
	private static void updateFrom2To3(Connection conection) throws SQLException {
		// Discards all sync data: each sync table, plus DEVICE_MARK, is dropped and
		// createSyncTables then rebuilds and reseeds the current schema. If any DROP throws, the
		// upgrade stops with the remaining tables still present.
		Statement state = conection.createStatement();
		String sql = "DROP TABLE " + SyncTables.TABLE_USERS;
		state.executeUpdate(sql);
		sql = "DROP TABLE " + SyncTables.TABLE_DEVICES;
		state.executeUpdate(sql);
		sql = "DROP TABLE " + "Device_sync_sources";
		state.executeUpdate(sql);
		sql = "DROP TABLE " + SyncTables.TABLE_DATA_STORE;
		state.executeUpdate(sql);
		sql = "DROP TABLE " + "MAP";
		state.executeUpdate(sql);
		sql = "DROP TABLE " + SyncTables.TABLE_LOGS;
		state.executeUpdate(sql);
		sql = "DROP TABLE " + "DEVICE_MARK";
		state.executeUpdate(sql);

		state.close();
		// The rebuilt schema already has VARCHAR(512) item id columns and freshly created
		// triggers.
		createSyncTables(conection);
	}

	/**
	 * Deleting a DATA_STORE row deletes its DEVICE_SYNC_SOURCES rows, and that delete fires the
	 * second trigger, which removes the MAP rows of each deleted source. updateSyncTables drops
	 * both triggers before calling this again.
	 */
	private static void createSyncTriggers(Connection conection) throws SQLException {
		Statement state = conection.createStatement();

		// 删除数据源时删除对应的同步源
		String sql = "CREATE TRIGGER DATA_STORE_DELETE AFTER DELETE ON DATA_STORE"
				+ " REFERENCING OLD AS OLD   FOR EACH ROW MODE DB2SQL " + " DELETE FROM Device_SYNC_SOURCES WHERE data_store_id=OLD.ID";
		state.executeUpdate(sql);

		// 删除同步源时删除对应的映射
		sql = "CREATE TRIGGER DEVICE_SYNC_SOURCES_DELETE AFTER DELETE ON Device_SYNC_SOURCES"
				+ " REFERENCING OLD AS OLD" + "   FOR EACH ROW MODE DB2SQL " + " DELETE FROM MAP WHERE " + Map.DEVICE_SYNC_SOURCE_ID
				+ "=OLD.ID";
		state.executeUpdate(sql);
		state.close();
	}

	/**
	 * Removes both triggers by name through DbOpenHelper; updateSyncTables calls it before
	 * altering MAP and before recreating the triggers.
	 */
	private static void dropSyncTriggers(Connection connection) throws SQLException {
		DbOpenHelper.dropTriggers(new String[] {
				"DATA_STORE_DELETE", "DEVICE_SYNC_SOURCES_DELETE",
		}, connection);
	}

	/**
	 * 从旧的数据库开始更新
	 * 
	 * @param oldVersion
	 *            当前版本
	 * @param newVersion
	 *            最新版本，不超过VERSION
	 */
	public static void updateSyncTables(Connection connection, int oldVersion, int newVersion) throws SQLException {
		// Example: with VERSION 6, oldVersion 7 throws, while oldVersion 6 passes through and only
		// has its triggers dropped and recreated.
		if (oldVersion > VERSION) {
			throw new RuntimeException("Cannot downgrade database version." + "Older version:" + oldVersion + "Current Version:" + VERSION);
		}
		// Version 2 is not migrated in place: its tables are dropped and rebuilt, losing stored
		// users, devices, maps and logs.
		if (oldVersion == 2) {
			dropSyncTriggers(connection);
			updateFrom2To3(connection);
			// After the rebuild the schema is treated as version 3, so the code below drops the
			// new triggers again and reapplies the VARCHAR(512) column changes to the rebuilt MAP
			// table.
			oldVersion = 3;
		}
		// >=3 use the same table
		Statement state = connection.createStatement();
		// drop triggers
		dropSyncTriggers(connection);
		// Cases 3 to 5 share one body, so oldVersion 4 widens both item id columns; version 6 and
		// lower values such as 1 go straight to default and only get their triggers rebuilt.
		switch (oldVersion) {
		case 3:
		case 4:
		case 5:
			// version 6 set variable size to VARCHAR(512)
			String sql = "ALTER TABLE MAP ALTER COLUMN " + Map.SERVER_ITEM_ID + " SET DATA TYPE VARCHAR(512)";
			state.executeUpdate(sql);
			sql = "ALTER TABLE MAP ALTER COLUMN " + Map.CLIENT_ITEM_ID + " SET DATA TYPE VARCHAR(512)";
			state.executeUpdate(sql);
		default:
			break;
		}
		state.close();
		// recreate triggers
		createSyncTriggers(connection);
	}

	/**
	 * Example: 2 yields "Outlook"; 1, 0 or any other value yields "PcSync".
	 */
	public static String getServerId(int serverStoreType) {
		if (SyncTables.SERVER_STORE_TYPE_OUTLOOK == serverStoreType) {
			return SERVER_ID_OUTLOOK;
		}
		return SERVER_ID_PC_SYNC;
	}

	public static class User {
		public static final String ID = "ID";// 用户ID
		public static final String NAME = "NAME";// 用户名：标识用户同步场景
		public static final String PASSWORD = "PASSWORD";// 密码
		public static final String UUID = "UUID";// 唯一的UUID

		/**
		 * Looks up the UUID of the seeded user that getServerId picks for the store type; returns
		 * an empty string when no such user row exists and null when the stored UUID is SQL NULL.
		 */
		public static String getUuid(int serverStoreType, Connection conection) throws SQLException {
			String uuid = "";
			PreparedStatement ps = conection.prepareStatement("SELECT " + User.UUID + " FROM USERS WHERE " + User.NAME
					+ "=?");
			ps.setString(1, SyncTables.getServerId(serverStoreType));// type
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				uuid = rs.getString(1);
			}
			rs.close();
			ps.close();
			return uuid;
		}
	}

	public static class Devices {
		public static final String ID = "ID";// 设备ID
		public static final String DEVICE_NAME = "DEVICE_NAME";// 设备名称
		public static final String USER_ID = "USER_ID";// 所属用户id
		public static final String LAST_CONNECT = "LAST_CONNECT";// 最后连接时间
		public static final String DISPLAY_NAME = "DISPLAY_NAME";// 显示名称
	}

	public static class DataStore {
		public static final String ID = "ID";
		public static final String NAME = "NAME";
	}

	public static class Map {
		public static final String DEVICE_SYNC_SOURCE_ID = "DEVICE_SYNC_SOURCE_ID";
		public static final String SERVER_ITEM_ID = "SERVER_ITEM_ID";
		public static final String CLIENT_ITEM_ID = "CLIENT_ITEM_ID";
		public static final String SYNC_KEY = "SYNC_KEY";
	}

	/**
	 * Mirrors one SYNC_LOGS row; deviceName is filled only by the data store query, and
	 * syncSourceId is read only by addLog, since neither getLog selects DEVICE_SYNC_SOURCE_ID.
	 */
	public static class LogData {
		public int id;
		public String deviceName; // for query data store logs
		public int syncSourceId;
		public int syncMode, result;
		public long startTime, endTime;
		public int serverAdd, serverAddFail,
				serverModify, serverModifyFail, serverDel, serverDelFail, clientAdd, clientAddFail, clientModify, clientModifyFail, clientDel,
				clientDelFail;
	}

	public static class Logs {
		public static final String ID = "ID";
		public static final String DEVICE_SYNC_SOURCE_ID = "DEVICE_SYNC_SOURCE_ID";
		public static final String SYNC_MODE = "SYNC_MODE";
		public static final String RESULT = "RESULT";
		public static final String START_TIME = "START_TIME";
		public static final String END_TIME = "END_TIME";
		public static final String SERVER_ADD = "SERVER_ADD";
		public static final String SERVER_ADD_FAIL = "SERVER_ADD_FAIL";
		public static final String SERVER_MODIFY = "SERVER_MODIFY";
		public static final String SERVER_MODIFY_FAIL = "SERVER_MODIFY_FAIL";
		public static final String SERVER_DEL = "SERVER_DEL";
		public static final String SERVER_DEL_FAIL = "SERVER_DEL_FAIL";
		public static final String CLIENT_ADD = "CLIENT_ADD";
		public static final String CLIENT_ADD_FAIL = "CLIENT_ADD_FAIL";
		public static final String CLIENT_MODIFY = "CLIENT_MODIFY";
		public static final String CLIENT_MODIFY_FAIL = "CLIENT_MODIFY_FAIL";
		public static final String CLIENT_DEL = "CLIENT_DEL";
		public static final String CLIENT_DEL_FAIL = "CLIENT_DEL_FAIL";

		/**
		 * Inserts one log row from every LogData field except id and deviceName, and returns the
		 * identity value the database generated, or -1 if no generated key row comes back.
		 * Parameter positions 1 to 17 follow the column list in the INSERT text, so adding a
		 * column means updating both together.
		 */
		public static int addLog(LogData data, Connection conection) throws SQLException {
			// 插入日志并返回生成的ID
			PreparedStatement ps = conection.prepareStatement("INSERT INTO " + SyncTables.TABLE_LOGS + " (" + Logs.DEVICE_SYNC_SOURCE_ID + ","
					+ Logs.SYNC_MODE + "," + Logs.RESULT + "," + Logs.START_TIME + "," + Logs.END_TIME + "," + Logs.SERVER_ADD + ","
					+ Logs.SERVER_ADD_FAIL + "," + Logs.SERVER_MODIFY + "," + Logs.SERVER_MODIFY_FAIL + "," + Logs.SERVER_DEL + ","
					+ Logs.SERVER_DEL_FAIL + "," + Logs.CLIENT_ADD + "," + Logs.CLIENT_ADD_FAIL + "," + Logs.CLIENT_MODIFY + ","
					+ Logs.CLIENT_MODIFY_FAIL + "," + Logs.CLIENT_DEL + "," + Logs.CLIENT_DEL_FAIL + ")" + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, data.syncSourceId);
			ps.setInt(2, data.syncMode);
			ps.setInt(3, data.result);
			ps.setLong(4, data.startTime);
			ps.setLong(5, data.endTime);
			ps.setInt(6, data.serverAdd);
			ps.setInt(7, data.serverAddFail);
			ps.setInt(8, data.serverModify);
			ps.setInt(9, data.serverModifyFail);
			ps.setInt(10, data.serverDel);
			ps.setInt(11, data.serverDelFail);
			ps.setInt(12, data.clientAdd);
			ps.setInt(13, data.clientAddFail);
			ps.setInt(14, data.clientModify);
			ps.setInt(15, data.clientModifyFail);
			ps.setInt(16, data.clientDel);
			ps.setInt(17, data.clientDelFail);
			ps.executeUpdate();
			int id = -1;
			ResultSet rs = ps.getGeneratedKeys();
			if (rs.next()) {
				id = rs.getInt(1);
			}
			rs.close();
			ps.close();
			return id;
		}

		/**
		 * Reads one log row by primary key and returns null when no row has that id. The id is
		 * copied from the argument rather than selected, so the result begins with SYNC_MODE at
		 * index 1 and the getter order must match the SELECT list exactly; syncSourceId and
		 * deviceName keep their default values.
		 */
		public static LogData getLog(int id, Connection conection) throws SQLException {
			PreparedStatement ps = conection.prepareStatement("select " + SyncTables.TABLE_LOGS + "." + Logs.SYNC_MODE + "," + SyncTables.TABLE_LOGS
					+ "." + Logs.RESULT + "," + SyncTables.TABLE_LOGS + "." + Logs.START_TIME + "," + SyncTables.TABLE_LOGS + "." + Logs.END_TIME + ","
					+ SyncTables.TABLE_LOGS + "." + Logs.SERVER_ADD + "," + SyncTables.TABLE_LOGS + "." + Logs.SERVER_ADD_FAIL + ","
					+ SyncTables.TABLE_LOGS + "." + Logs.SERVER_MODIFY + "," + SyncTables.TABLE_LOGS + "." + Logs.SERVER_MODIFY_FAIL + ","
					+ SyncTables.TABLE_LOGS + "." + Logs.SERVER_DEL + "," + SyncTables.TABLE_LOGS + "." + Logs.SERVER_DEL_FAIL + ","
					+ SyncTables.TABLE_LOGS + "." + Logs.CLIENT_ADD + "," + SyncTables.TABLE_LOGS + "." + Logs.CLIENT_ADD_FAIL + ","
					+ SyncTables.TABLE_LOGS + "." + Logs.CLIENT_MODIFY + "," + SyncTables.TABLE_LOGS + "." + Logs.CLIENT_MODIFY_FAIL + ","
					+ SyncTables.TABLE_LOGS + "." + Logs.CLIENT_DEL + "," + SyncTables.TABLE_LOGS + "." + Logs.CLIENT_DEL_FAIL + " FROM "
					+ SyncTables.TABLE_LOGS + " WHERE " + SyncTables.TABLE_LOGS + "." + Logs.ID + "=?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			LogData data = null;
			if (rs.next()) {
				int logIdx = 1;
				data = new LogData();
				data.id = id;
				data.syncMode = rs.getInt(logIdx++);
				data.result = rs.getInt(logIdx++);
				data.startTime = rs.getLong(logIdx++);
				data.endTime = rs.getLong(logIdx++);
				data.serverAdd = rs.getInt(logIdx++);
				data.serverAddFail = rs.getInt(logIdx++);
				data.serverModify = rs.getInt(logIdx++);
				data.serverModifyFail = rs.getInt(logIdx++);
				data.serverDel = rs.getInt(logIdx++);
				data.serverDelFail = rs.getInt(logIdx++);
				data.clientAdd = rs.getInt(logIdx++);
				data.clientAddFail = rs.getInt(logIdx++);
				data.clientModify = rs.getInt(logIdx++);
				data.clientModifyFail = rs.getInt(logIdx++);
				data.clientDel = rs.getInt(logIdx++);
				data.clientDelFail = rs.getInt(logIdx++);
			}
			rs.close();
			ps.close();
			return data;
		}

		/**
		 * Returns every log whose sync source belongs to the named data store, such as
		 * "./contacts", ordered by log id, with the device name joined in from DEVICES. The inner
		 * joins leave out logs whose source or device row no longer exists. SQL errors are printed
		 * and null is returned instead of thrown, so null means failure while an empty array means
		 * no logs.
		 */
		public static LogData[] getLog(String dataStoreName, Connection conection) {
			LogData[] logs = null;
			PreparedStatement ps = null;
			try {
				ps = conection.prepareStatement("select " + SyncTables.TABLE_LOGS + "." + Logs.ID + "," + SyncTables.TABLE_LOGS + "."
						+ Logs.SYNC_MODE + "," + SyncTables.TABLE_LOGS + "." + Logs.RESULT + "," + SyncTables.TABLE_LOGS + "." + Logs.START_TIME + ","
						+ SyncTables.TABLE_LOGS + "." + Logs.END_TIME + "," + SyncTables.TABLE_LOGS + "." + Logs.SERVER_ADD + ","
						+ SyncTables.TABLE_LOGS + "." + Logs.SERVER_ADD_FAIL + "," + SyncTables.TABLE_LOGS + "." + Logs.SERVER_MODIFY + ","
						+ SyncTables.TABLE_LOGS + "." + Logs.SERVER_MODIFY_FAIL + "," + SyncTables.TABLE_LOGS + "." + Logs.SERVER_DEL + ","
						+ SyncTables.TABLE_LOGS + "." + Logs.SERVER_DEL_FAIL + "," + SyncTables.TABLE_LOGS + "." + Logs.CLIENT_ADD + ","
						+ SyncTables.TABLE_LOGS + "." + Logs.CLIENT_ADD_FAIL + "," + SyncTables.TABLE_LOGS + "." + Logs.CLIENT_MODIFY + ","
						+ SyncTables.TABLE_LOGS + "." + Logs.CLIENT_MODIFY_FAIL + "," + SyncTables.TABLE_LOGS + "." + Logs.CLIENT_DEL + ","
						+ SyncTables.TABLE_LOGS + "." + Logs.CLIENT_DEL_FAIL + "," + SyncTables.TABLE_DEVICES + "." + Devices.DEVICE_NAME + " " + "from "
						+ SyncTables.TABLE_LOGS + " " + "inner join DEVICE_SYNC_SOURCES on " + SyncTables.TABLE_LOGS + "."
						+ Logs.DEVICE_SYNC_SOURCE_ID + " = DEVICE_SYNC_SOURCES.ID " + "inner join "
						+ SyncTables.TABLE_DATA_STORE + " on DEVICE_SYNC_SOURCES.DATA_STORE_ID = "
						+ SyncTables.TABLE_DATA_STORE + "." + DataStore.ID + " and " + SyncTables.TABLE_DATA_STORE + "." + DataStore.NAME + " = ? "
						+ "inner join " + SyncTables.TABLE_DEVICES + " on DEVICE_SYNC_SOURCES.DEVICE_ID"
						+ " = " + SyncTables.TABLE_DEVICES + "." + Devices.ID + " " + "order by " + SyncTables.TABLE_LOGS + "." + Logs.ID);
				ps.setString(1, dataStoreName);
				ResultSet rs = ps.executeQuery();
				List<LogData> list = new LinkedList<LogData>();
				while (rs.next()) {
					int logIdx = 1;
					LogData data = new LogData();
					data.id = rs.getInt(logIdx++);
					data.syncMode = rs.getInt(logIdx++);
					data.result = rs.getInt(logIdx++);
					data.startTime = rs.getLong(logIdx++);
					data.endTime = rs.getLong(logIdx++);
					data.serverAdd = rs.getInt(logIdx++);
					data.serverAddFail = rs.getInt(logIdx++);
					data.serverModify = rs.getInt(logIdx++);
					data.serverModifyFail = rs.getInt(logIdx++);
					data.serverDel = rs.getInt(logIdx++);
					data.serverDelFail = rs.getInt(logIdx++);
					data.clientAdd = rs.getInt(logIdx++);
					data.clientAddFail = rs.getInt(logIdx++);
					data.clientModify = rs.getInt(logIdx++);
					data.clientModifyFail = rs.getInt(logIdx++);
					data.clientDel = rs.getInt(logIdx++);
					data.clientDelFail = rs.getInt(logIdx++);
					// Device name is the 18th and last selected column, after the log id and the
					// sixteen log fields.
					data.deviceName = rs.getString(logIdx++);
					list.add(data);
				}
				rs.close();
				ps.close();
				// toArray fills the presized array in list order, keeping the ORDER BY sequence.
				logs = new LogData[list.size()];
				list.toArray(logs);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			return logs;
		}
	}

}
