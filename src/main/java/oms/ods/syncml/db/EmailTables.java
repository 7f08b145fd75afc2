/*
 * Builds and migrates a DB2-dialect JDBC schema for email accounts, folders and messages, and
 * offers static read/write helpers over it. Each data table has a companion sync-key table that
 * triggers keep in step: an insert seeds key 1, an update adds one, and a delete removes the key
 * row. Deleting an account deletes its folders, and deleting a folder deletes its emails. The
 * triggers also keep DATA_STORE rows named './email_folder/<account id>' and './email/<account
 * id>/<folder id>'. The nested Account, Email and Folder classes each take the caller's
 * Connection. They translate between client and server item ids through the MAP table, using those
 * data store names.
 */
package oms.ods.syncml.db;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.database.DbOpenHelper;
import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailStruct;

public class EmailTables {
	
	/**
	 * Schema version this code builds; updateEmailTables migrates old versions 2 to 5 up to this
	 * layout.
	 */
	public static final int VERSION = 6;
	public static final String TABLE_EMAIL = "EMAIL";
	public static final String TABLE_FOLDER = "EMAIL_FOLDER";

	/**
	 * Creates all six tables first and then the triggers. This order matters because the trigger
	 * bodies name the sync-key tables, EMAIL_FOLDER and EMAIL. If any statement fails, the
	 * SQLException leaves this method, and the tables created so far stay unless the caller's
	 * transaction undoes them.
	 */
	public static void createTables(Connection con) throws SQLException {
		Statement s = null;
		
		s = con.createStatement();	
		
		// ID is an identity column the database always fills, so the add methods leave it out of
		// their column lists and read it back as a generated key. No table here has a foreign key;
		// account-to-folder-to-email links hold only through ACCOUNT_ID and FOLDER_ID values and
		// the delete triggers.
		s.executeUpdate(
					"CREATE TABLE " +
					"EMAIL_ACCOUNT (" +
					"ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " +
					"USERNAME VARCHAR(50), PASSWORD VARCHAR(50), " +
					"IN_SERVER VARCHAR(500), " +
					"IN_PORT INTEGER, " +
					"OUT_SERVER VARCHAR(500), " +
					"OUT_PORT INTEGER, " +
					"FROM_NAME VARCHAR(500), " +
					"FROM_ADDRESS VARCHAR(10000), " +
					"REPLY_TO_NAME VARCHAR(500), " +
					"REPLY_TO_ADDRESS VARCHAR(10000), " +
					"COPY_ADDRESS VARCHAR(10000), " +
					"NEXT_FETCH_TIME BIGINT, " +
					"SMS VARCHAR(10000), " +
					"APN VARCHAR(500), " +
					"COMPANYID VARCHAR(500), " +
					"SIGNATURE VARCHAR(500), " +
					"FLAGS INTEGER, " +
					"IMSI VARCHAR(500), " +
					"ATTCONVER INTEGER, " +
					"AUTO_DELETE_DAYS BIGINT, " +
					"LAST_AUTO_DELETE_TIME BIGINT, " +
					"PROXY_ADDRESS VARCHAR(500), " +
					"PROXY_PORT INTEGER, " +
					"SERVER_CID VARCHAR(500), " +
                    "SECUREPSW VARCHAR(500)" +
					")");
		
		// Holds one row per account with its change counter. Rows are written only by the
		// EMAIL_ACCOUNT triggers, and there is no key constraint on ID.
		s.executeUpdate
		("CREATE TABLE " +
					"EMAIL_ACCOUNT_SYNC_KEY (" +
					"ID INTEGER, " +
					"SYNC_KEY INTEGER" +
					")");
		
		// ACCOUNT_ID refers to EMAIL_ACCOUNT.ID, TYPE holds one of the Folder.FOLDER_TYPE_* codes,
		// and PATH is the column that version 3 added.
		s.executeUpdate
		("CREATE TABLE " +
					EmailTables.TABLE_FOLDER
					+ " (" 
					+ "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY ," 
					+ "ACCOUNT_ID INTEGER ," 
					+ "TYPE INTEGER," 
					+ "NAME VARCHAR(50)," 
					+ "PARENT INTEGER," 
					+ "SORT_TYPE INTEGER," 
					+ "PATH  VARCHAR(50)"
					+ ")");
		
		// Per-folder change counter, maintained only by the EMAIL_FOLDER triggers.
		s.executeUpdate
		("CREATE TABLE " +
					"EMAIL_FOLDER_SYNC_KEY (" +
					"ID INTEGER, " +
					"SYNC_KEY INTEGER" +
					")");
		
		// EMAIL_BODY is a BLOB written from a byte array. UUID is created at width 512, the same
		// width that the migration from versions 4 and 5 sets.
		s.executeUpdate
		("CREATE TABLE " +
					TABLE_EMAIL + " (" +
					"ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " +
					"ACCOUNT_ID INTEGER, " +
					"FOLDER_ID INTEGER, " +
					"DATE BIGINT, " +
					"SUBJECT VARCHAR(500), " +
					"EMAIL_BODY BLOB, " +
					"EMAIL_READ INTEGER, " +
					"SENDER VARCHAR(500), " +
					"RECEIVED VARCHAR(10000), " +
					"TRACK_FLAG BIGINT, " +
					"UUID VARCHAR(512)" +
					")");

		// Per-email change counter, maintained only by the EMAIL triggers.
		s.executeUpdate
		("CREATE TABLE " +
					"EMAIL_SYNC_KEY (" +
					"ID INTEGER, " +
					"SYNC_KEY INTEGER" +
					")");

		createTriggers(con);

		if (s != null) {
			s.close();
		}
	}
	
	/**
	 * Drops every trigger, runs the ALTER steps needed from oldVersion onward, then recreates the
	 * full trigger set. For example, oldVersion 3 adds TRACK_FLAG, adds UUID at width 50, then
	 * widens UUID to 512. Any oldVersion outside 2 to 5 reaches default, so only the triggers are
	 * rebuilt. newVersion is not read.
	 */
	public static void updateEmailTables(Connection con, int oldVersion, int newVersion) throws SQLException {
		Statement s = con.createStatement();
		// Dropping first lets createTriggers run unchanged afterwards; creating a trigger whose
		// name already exists would fail.
		dropTriggers(con);
		// cases fall through so every later migration step is applied too
		switch (oldVersion) {
		// Version 2 lacks the folder PATH column.
		case 2:
			s.executeUpdate("ALTER TABLE " + TABLE_FOLDER + " ADD COLUMN PATH VARCHAR(50)");
		// Version 3 lacks TRACK_FLAG and UUID. UUID is added narrow here and widened by the case 5
		// step it falls into.
		case 3:
			s.executeUpdate("ALTER TABLE " + TABLE_EMAIL + " ADD COLUMN TRACK_FLAG BIGINT");
			s.executeUpdate("ALTER TABLE " + TABLE_EMAIL + " ADD COLUMN UUID VARCHAR(50)");			
		case 4:
		// Versions 4 and 5 need the same single step, so case 4 shares case 5's body.
		case 5:
			s.executeUpdate("ALTER TABLE " + TABLE_EMAIL + " ALTER COLUMN UUID SET DATA TYPE VARCHAR(512)");
			break;
		default:
			break;
		}
		
		// Runs after every ALTER so the triggers are compiled against the final column layout.
		createTriggers(con);

		if (s != null) {
			s.close();
			s = null;
		}
	}
	
	
	/**
	 * Defines 15 triggers. Each name must also appear in dropTriggers, or the next migration's
	 * createTriggers call would hit an existing name. The account delete trigger removes folders,
	 * and each removed folder fires the folder delete triggers. As a result, one account delete
	 * also clears that account's folder sync keys, folder DATA_STORE rows and emails.
	 */
	private static void createTriggers(Connection con) throws SQLException{
		Statement s = null;
		
		s = con.createStatement();
		

		// Each new account starts with sync key 1; the update trigger counts up from there.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_INSERT " +
				"AFTER INSERT ON EMAIL_ACCOUNT " +
				"REFERENCING NEW AS NEW " +
				"FOR EACH ROW MODE DB2SQL " +
				"INSERT INTO EMAIL_ACCOUNT_SYNC_KEY (ID,SYNC_KEY) " +
				"VALUES(NEW.ID,1)");
		

		// TRIM(CHAR(...)) drops the padding CHAR adds to the number, so account ID 7 yields the
		// name './email_folder/7'. Folder.getClientId and Folder.getServerId build the same string
		// in Java to find this row.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_INSERT_SYNC_DATA_STORE " +
				"AFTER INSERT ON EMAIL_ACCOUNT " +
				"REFERENCING NEW AS NEW " +
				"FOR EACH ROW MODE DB2SQL " +
				"INSERT INTO DATA_STORE (NAME) " +
				"VALUES('./email_folder/'||TRIM(CHAR(NEW.ID)))");
		
		// Any UPDATE on an account row adds one to its key, even if no value changed. Two saves of
		// account 7 take its key from 1 to 3.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_UPDATE " +
				"AFTER UPDATE ON EMAIL_ACCOUNT " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				" UPDATE EMAIL_ACCOUNT_SYNC_KEY " +
				"SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");
		
		// Keeps EMAIL_ACCOUNT_SYNC_KEY free of rows for accounts that no longer exist.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_DELETE " +
				"AFTER DELETE ON EMAIL_ACCOUNT " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				"DELETE FROM EMAIL_ACCOUNT_SYNC_KEY " +
				"WHERE (ID=OLD.ID)");
		
		// Starts the cascade: folders of the removed account are deleted, which in turn fires the
		// EMAIL_FOLDER delete triggers below.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_DELETE_FOLDERS " +
				"AFTER DELETE ON EMAIL_ACCOUNT " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				"DELETE FROM EMAIL_FOLDER " +
				"WHERE (ACCOUNT_ID=OLD.ID)");
		
		// The name is built in the same way as in the insert trigger, so it matches exactly the
		// row created for this account.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_ACCOUNT_DELETE_SYNC_DATA_STORE " +
				"AFTER DELETE ON EMAIL_ACCOUNT " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				"DELETE FROM DATA_STORE " +
				"WHERE (NAME='./email_folder/'||TRIM(CHAR(OLD.ID)))");
		
		// Each new folder starts with sync key 1.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_INSERT " +
				"AFTER INSERT ON EMAIL_FOLDER " +
				"REFERENCING NEW AS NEW " +
				"FOR EACH ROW MODE DB2SQL " +
				"INSERT INTO EMAIL_FOLDER_SYNC_KEY (ID,SYNC_KEY) " +
				"VALUES(NEW.ID,1)");
		
		// Folder 12 of account 7 gets the DATA_STORE name './email/7/12'. The trigger name ends in
		// STOR, and dropTriggers lists it with that same spelling.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_INSERT_SYNC_DATA_STOR " +
				"AFTER INSERT ON EMAIL_FOLDER " +
				"REFERENCING NEW AS NEW " +
				"FOR EACH ROW MODE DB2SQL " +
				"INSERT INTO DATA_STORE (NAME) " +
				"VALUES('./email/'||TRIM(CHAR(NEW.ACCOUNT_ID))||'/'||TRIM(CHAR(NEW.ID)))");
		
		// Rebuilds the same './email/<account>/<folder>' string from the old row, so it removes
		// the row the insert trigger made.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_DELETE_SYNC_DATA_STORE " +
				"AFTER DELETE ON EMAIL_FOLDER " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				"DELETE FROM DATA_STORE " +
				"WHERE (NAME='./email/'||TRIM(CHAR(OLD.ACCOUNT_ID))||'/'||TRIM(CHAR(OLD.ID)))");
		
		// Any folder UPDATE, including Folder.update, adds one to that folder's key.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_UPDATE " +
				"AFTER UPDATE ON EMAIL_FOLDER " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				" UPDATE EMAIL_FOLDER_SYNC_KEY " +
				"SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");

		// Keeps EMAIL_FOLDER_SYNC_KEY free of rows for deleted folders.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_DELETE " +
				"AFTER DELETE ON EMAIL_FOLDER " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				"DELETE FROM EMAIL_FOLDER_SYNC_KEY " +
				"WHERE (ID=OLD.ID)");
		
		// Emails are deleted only through their folder; no trigger deletes emails by ACCOUNT_ID
		// directly.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_FOLDER_DELETE_EMAILS " +
				"AFTER DELETE ON EMAIL_FOLDER " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				"DELETE FROM EMAIL " +
				"WHERE (FOLDER_ID=OLD.ID)");
		
		// Each new email starts with sync key 1.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_INSERT " +
				"AFTER INSERT ON EMAIL " +
				"REFERENCING NEW AS NEW " +
				"FOR EACH ROW MODE DB2SQL " +
				"INSERT INTO EMAIL_SYNC_KEY (ID,SYNC_KEY) VALUES(NEW.ID,1)");
		
		// Every email UPDATE, including Email.update, adds one to the email's key.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_UPDATE " +
				"AFTER UPDATE ON EMAIL " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				" UPDATE EMAIL_SYNC_KEY " +
				"SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");

		// Keeps EMAIL_SYNC_KEY free of rows for deleted emails.
		s.executeUpdate(
				"CREATE TRIGGER EMAIL_DELETE " +
				"AFTER DELETE ON EMAIL " +
				"REFERENCING OLD AS OLD " +
				"FOR EACH ROW MODE DB2SQL " +
				"DELETE FROM EMAIL_SYNC_KEY " +
				"WHERE (ID=OLD.ID)");

		s.close();
	}

	private static void dropTriggers(Connection con) throws SQLException {
		// Must list exactly the names created in createTriggers, including the shortened
		// EMAIL_FOLDER_INSERT_SYNC_DATA_STOR.
		String[] trigNames = {
				"EMAIL_ACCOUNT_INSERT",
				"EMAIL_ACCOUNT_INSERT_SYNC_DATA_STORE",
				"EMAIL_ACCOUNT_UPDATE",
				"EMAIL_ACCOUNT_DELETE",
				"EMAIL_ACCOUNT_DELETE_FOLDERS",
				"EMAIL_ACCOUNT_DELETE_SYNC_DATA_STORE",
				"EMAIL_FOLDER_INSERT",
				"EMAIL_FOLDER_INSERT_SYNC_DATA_STOR",
				"EMAIL_FOLDER_DELETE_SYNC_DATA_STORE",
				"EMAIL_FOLDER_UPDATE",
				"EMAIL_FOLDER_DELETE",
				"EMAIL_FOLDER_DELETE_EMAILS",
				"EMAIL_INSERT",
				"EMAIL_UPDATE", 
				"EMAIL_DELETE"
		};
		
		// The shared helper drops each named trigger on this connection before the migration
		// ALTERs run.
		DbOpenHelper.dropTriggers(trigNames, con);
	}	
	
	
	
	
	/////////////////////////////Account///////////////////////////////
	public static class Account {
		//////////////////fields////////////////
		
		public static final String ID = "ID", USERNAME = "USERNAME", PASSWORD = "PASSWORD", IN_SERVER = "IN_SERVER", IN_PORT = "IN_PORT",
							OUT_SERVER = "OUT_SERVER", OUT_PORT = "OUT_PORT", FROM_NAME = "FROM_NAME", FROM_ADDRESS = "FROM_ADDRESS",
							REPLY_TO_NAME = "REPLY_TO_NAME", REPLY_TO_ADDRESS = "REPLY_TO_ADDRESS", COPY_ADDRESS = "COPY_ADDRESS",
							NEXT_FETCH_TIME = "NEXT_FETCH_TIME", 
							SMS = "SMS",
							APN = "APN",
							COMPANYID = "COMPANYID",
							SIGNATURE = "SIGNATURE",
							FLAGS = "FLAGS",
							IMSI = "IMSI",
							ATTCONVER = "ATTCONVER",
							AUTO_DELETE_DAYS = "AUTO_DELETE_DAYS",
							LAST_AUTO_DELETE_TIME = "LAST_AUTO_DELETE_TIME",
                            PROXY_ADDRESS = "PROXY_ADDRESS",
                            PROXY_PORT = "PROXY_PORT",
							SERVER_CID = "SERVER_CID",
							SECUREPSW = "SECUREPSW";

		/////////////////////////database functions///////////////////////
	
		public static int add(EmailAccountStruct account, Connection con) throws SQLException {			
			// Inserts one account and returns its identity ID, or 0 if the driver hands back no
			// generated key. The 25 placeholders follow the column list in order, so the setter
			// indexes below must stay aligned with it. The new row fires the insert triggers,
			// which add its sync-key row and its './email_folder/<id>' DATA_STORE row.
			PreparedStatement pstmt = con.prepareStatement(
					"INSERT INTO EMAIL_ACCOUNT (" 
					+ USERNAME + "," + PASSWORD + "," + IN_SERVER + "," +
							IN_PORT + "," + OUT_SERVER + "," + OUT_PORT + "," +
							FROM_NAME + "," + FROM_ADDRESS + "," + REPLY_TO_NAME + "," +
							REPLY_TO_ADDRESS + "," + COPY_ADDRESS + "," +
							NEXT_FETCH_TIME+ "," +
							SMS+ "," +
							APN+ "," +
							COMPANYID+ "," +
							SIGNATURE+ "," +
							FLAGS+ "," +
							IMSI+ "," +
							ATTCONVER+ "," +
							AUTO_DELETE_DAYS+ "," +
							LAST_AUTO_DELETE_TIME+"," +
							PROXY_ADDRESS+"," +
							PROXY_PORT+","+
                            SERVER_CID + "," +
                            SECUREPSW + 
							
					") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			
			pstmt.setString(1, account.username);
			pstmt.setString(2, account.password);
			pstmt.setString(3, account.inserver);
			pstmt.setInt(4, account.inport);
			pstmt.setString(5, account.outserver);
			pstmt.setInt(6, account.ourport);
			pstmt.setString(7, account.fromName);
			pstmt.setString(8, account.fromAddress);
			pstmt.setString(9, account.replyToName);
			pstmt.setString(10, account.replyToAddress);
			pstmt.setString(11, account.copyAddress);
			pstmt.setLong(12, account.nextFetchTime);
			pstmt.setString(13, account.sms);
			pstmt.setString(14, account.apn);
			pstmt.setString(15, account.companyId);
			pstmt.setString(16, account.signature);
			pstmt.setInt(17, account.flags);
			pstmt.setString(18, account.imsi);
			pstmt.setInt(19, account.attconver);
			pstmt.setLong(20, account.autodeletedays);
			pstmt.setLong(21, account.lastautodeletetime);
			pstmt.setString(22, account.proxyaddress);
			pstmt.setInt(23, account.proxyport);
			pstmt.setString(24, account.servercid);
            pstmt.setString(25, account.securePsw);
			
			pstmt.executeUpdate();
			
			ResultSet rs = pstmt.getGeneratedKeys();
			
			int key = 0;
			
			if (rs.next()) {
				key = rs.getInt(1);
			}
			
			pstmt.close();
			return key;
		}	
		
		
		/**
		 * Returns an EmailAccountStruct typed as Object, or null when no row has this id. ID is
		 * not selected, so the struct's id is not set from the database. Column 1 is USERNAME,
		 * which is why the reads start there.
		 */
		public static Object load(int id, Connection con) throws SQLException {
			EmailAccountStruct a = null;
			
			PreparedStatement pstmt = con.prepareStatement("SELECT " + USERNAME + "," + PASSWORD + "," + IN_SERVER + "," +
					IN_PORT + "," + OUT_SERVER + "," + OUT_PORT + "," +
					FROM_NAME + "," + FROM_ADDRESS + "," + REPLY_TO_NAME + "," +
					REPLY_TO_ADDRESS + "," + COPY_ADDRESS + "," +
					NEXT_FETCH_TIME+ "," +
					SMS+ "," +
					APN+ "," +
					COMPANYID+ "," +
					SIGNATURE+ "," +
					FLAGS+ "," +
					IMSI+ "," +
					ATTCONVER+ "," +
					AUTO_DELETE_DAYS+ "," +
					LAST_AUTO_DELETE_TIME+"," +
					PROXY_ADDRESS+"," +
					PROXY_PORT+","+
                    SERVER_CID + "," +
                    SECUREPSW +
					" FROM EMAIL_ACCOUNT WHERE (" + ID + "=?)");
					pstmt.setInt(1, id);
			
			ResultSet rs = pstmt.executeQuery();
			
			if (rs.next()) {
				int col = 1;
				a = new EmailAccountStruct();
				a.username = rs.getString(col++);
				a.password = rs.getString(col++);
				a.inserver = rs.getString(col++);
				a.inport = rs.getInt(col++);
				a.outserver = rs.getString(col++);
				a.ourport = rs.getInt(col++);
				a.fromName = rs.getString(col++);
				a.fromAddress = rs.getString(col++);
				a.replyToName = rs.getString(col++);
				a.replyToAddress = rs.getString(col++);
				a.copyAddress = rs.getString(col++);
				a.nextFetchTime = rs.getLong(col++);
				a.sms = rs.getString(col++);
				a.apn = rs.getString(col++);
				a.companyId = rs.getString(col++);
				a.signature = rs.getString(col++);
				a.flags = rs.getInt(col++);
				a.imsi = rs.getString(col++);
				a.attconver = rs.getInt(col++);
				a.autodeletedays = rs.getLong(col++);
				a.lastautodeletetime = rs.getLong(col++);
				a.proxyaddress = rs.getString(col++);
				a.proxyport = rs.getInt(col++);
				a.servercid = rs.getString(col++);
                a.securePsw = rs.getString(col++);
			}
			
			rs.close();
			pstmt.close();
			
			return a;
		}
		
		
		/**
		 * Reads every account into a new list; the list is empty when the table has no rows. Here
		 * ID is selected first, so each later column sits one index higher than in load.
		 */
		public static List<EmailAccountStruct> loadAll(Connection con) throws SQLException {
			List<EmailAccountStruct> list = new ArrayList<EmailAccountStruct>();
			EmailAccountStruct a = null;
			
			PreparedStatement pstmt = con.prepareStatement("SELECT " + ID+","+USERNAME + "," + PASSWORD + "," + IN_SERVER + "," +
					IN_PORT + "," + OUT_SERVER + "," + OUT_PORT + "," +
					FROM_NAME + "," + FROM_ADDRESS + "," + REPLY_TO_NAME + "," +
					REPLY_TO_ADDRESS + "," + COPY_ADDRESS + "," +
					NEXT_FETCH_TIME+ "," +
					SMS+ "," +
					APN+ "," +
					COMPANYID+ "," +
					SIGNATURE+ "," +
					FLAGS+ "," +
					IMSI+ "," +
					ATTCONVER+ "," +
					AUTO_DELETE_DAYS+ "," +
					LAST_AUTO_DELETE_TIME+"," +
					PROXY_ADDRESS+"," +
					PROXY_PORT+","+
                    SERVER_CID + "," +
                    SECUREPSW +
					" FROM EMAIL_ACCOUNT");
			
			ResultSet rs = pstmt.executeQuery();
			
			while (rs.next()) {
				a = new EmailAccountStruct();
				int col = 1;
				a.id = rs.getInt(col++);
				a.username = rs.getString(col++);
				a.password = rs.getString(col++);
				a.inserver = rs.getString(col++);
				a.inport = rs.getInt(col++);
				a.outserver = rs.getString(col++);
				a.ourport = rs.getInt(col++);
				a.fromName = rs.getString(col++);
				a.fromAddress = rs.getString(col++);
				a.replyToName = rs.getString(col++);
				a.replyToAddress = rs.getString(col++);
				a.copyAddress = rs.getString(col++);
				a.nextFetchTime = rs.getLong(col++);
				a.sms = rs.getString(col++);
				a.apn = rs.getString(col++);
				a.companyId = rs.getString(col++);
				a.signature = rs.getString(col++);
				a.flags = rs.getInt(col++);
				a.imsi = rs.getString(col++);
				a.attconver = rs.getInt(col++);
				a.autodeletedays = rs.getLong(col++);
				a.lastautodeletetime = rs.getLong(col++);
				a.proxyaddress = rs.getString(col++);
				a.proxyport = rs.getInt(col++);
				a.servercid = rs.getString(col++);
                a.securePsw = rs.getString(col++);

				list.add(a);
			}
			
			rs.close();
			pstmt.close();
			
			return list;
		}		
		
		/**
		 * Overwrites all 25 columns of one account; parameter 26 is the WHERE id. Returns true
		 * only when exactly one row changed, so an unknown accountId gives false. A successful
		 * update also bumps the account's sync key through the update trigger.
		 */
		public static boolean update(int accountId, EmailAccountStruct account, Connection con) throws SQLException {
			boolean ret = false;
			
			PreparedStatement pstmt = con.prepareStatement(
					"UPDATE EMAIL_ACCOUNT SET " 
					+ USERNAME + " = ?," + PASSWORD + " = ?," + IN_SERVER + " = ?,"
					+IN_PORT + " = ?," + OUT_SERVER + " = ?," + OUT_PORT + " = ?,"
					+FROM_NAME + " = ?," + FROM_ADDRESS + " = ?," + REPLY_TO_NAME + " = ?,"
					+REPLY_TO_ADDRESS + " = ?," + COPY_ADDRESS + " = ?,"
					+NEXT_FETCH_TIME+ " = ?,"
					+SMS+ " = ?,"
					+APN+ " = ?,"
					+COMPANYID+ " = ?,"
					+SIGNATURE+ " = ?,"
					+FLAGS+ " = ?,"
					+IMSI+ " = ?,"
					+ATTCONVER+ " = ?,"
					+AUTO_DELETE_DAYS+ " = ?,"
					+LAST_AUTO_DELETE_TIME+" = ?,"
					+PROXY_ADDRESS+" = ?,"
					+PROXY_PORT+" = ?,"
                    +SERVER_CID+" = ?,"
                    +SECUREPSW+" = ?"
					+ " WHERE (" + ID + " =?)",
					Statement.RETURN_GENERATED_KEYS);
			
			pstmt.setString(1, account.username);
			pstmt.setString(2, account.password);
			pstmt.setString(3, account.inserver);
			pstmt.setInt(4, account.inport);
			pstmt.setString(5, account.outserver);
			pstmt.setInt(6, account.ourport);
			pstmt.setString(7, account.fromName);
			pstmt.setString(8, account.fromAddress);
			pstmt.setString(9, account.replyToName);
			pstmt.setString(10, account.replyToAddress);
			pstmt.setString(11, account.copyAddress);
			pstmt.setLong(12, account.nextFetchTime);
			pstmt.setString(13, account.sms);
			pstmt.setString(14, account.apn);
			pstmt.setString(15, account.companyId);
			pstmt.setString(16, account.signature);
			pstmt.setInt(17, account.flags);
			pstmt.setString(18, account.imsi);
			pstmt.setInt(19, account.attconver);
			pstmt.setLong(20, account.autodeletedays);
			pstmt.setLong(21, account.lastautodeletetime);
			pstmt.setString(22, account.proxyaddress);
			pstmt.setInt(23, account.proxyport);
			pstmt.setString(24, account.servercid);
            pstmt.setString(25, account.securePsw);

			pstmt.setInt(26, accountId);
			
			int count = pstmt.executeUpdate();
			
			if (count == 1) {
				ret = true;
			}
			

			pstmt.close();
			return ret;
		}
		

		/**
		 * Deletes one account row. The delete triggers then remove its sync key, its DATA_STORE
		 * row and its folders, and through those folders their emails.
		 */
		public static void delete(int accountId, Connection con) throws SQLException {	
			PreparedStatement pstmt = con.prepareStatement(
					"DELETE FROM EMAIL_ACCOUNT WHERE (" + ID + "=?)");
			pstmt.setInt(1, accountId);
			pstmt.executeUpdate();
			pstmt.close();
		}
		
		/**
		 * Deletes all accounts. The triggers fire for each row, so folders, emails, sync keys and
		 * the matching DATA_STORE rows go too.
		 */
		public static void deleteAll(Connection con) throws SQLException {	
			PreparedStatement pstmt = con.prepareStatement(
					"DELETE FROM EMAIL_ACCOUNT");
			pstmt.executeUpdate();
			pstmt.close();
		}
		
		/**
		 * Maps a server item id to the client item id in MAP. The lookup is restricted to sync
		 * sources whose device has DEVICE_NAME equal to userName and whose data store is
		 * './email_account'. Returns the first match, or null if there is none.
		 */
		static String getClientId(String userName, String serverItemId, Connection c)
		throws SQLException {
			String res = null;
			PreparedStatement pstmt = c.prepareStatement(
			  "SELECT CLIENT_ITEM_ID FROM MAP " +
			  "WHERE DEVICE_SYNC_SOURCE_ID IN " +
			  "(SELECT ID FROM DEVICE_SYNC_SOURCES " +
			  "WHERE DEVICE_ID IN " +
			  "(SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) AND DATA_STORE_ID IN " +
			  "(SELECT ID FROM DATA_STORE WHERE NAME='./email_account')) AND SERVER_ITEM_ID=?");
			pstmt.setString(1, userName);
			pstmt.setString(2, serverItemId);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
			  res = rs.getString(1);
			}
			rs.close();
			pstmt.close();
			return res;
		  }

		/**
		 * Reverse of getClientId, on the same './email_account' data store: finds the
		 * SERVER_ITEM_ID for a client item id, or null if there is none.
		 */
		static String getServerId(String userName, String clientItemId, Connection c)
			throws SQLException {
			String res = null;
			PreparedStatement pstmt = c.prepareStatement(
					"SELECT SERVER_ITEM_ID FROM MAP "
					+ "WHERE DEVICE_SYNC_SOURCE_ID IN "
					+ "(SELECT ID FROM DEVICE_SYNC_SOURCES "
					+ "WHERE DEVICE_ID IN "
					+ "(SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) AND DATA_STORE_ID IN "
					+ "(SELECT ID FROM DATA_STORE WHERE NAME='./email_account')) AND CLIENT_ITEM_ID=?");
			pstmt.setString(1, userName);
			pstmt.setString(2, clientItemId);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				res = rs.getString(1);
			}
			rs.close();
			pstmt.close();
			return res;
		}	

		/**
		 * Returns the USERNAME column of the account row, or null when the id does not exist.
		 */
		public static String getAccountNameById(int id, Connection c)
		throws SQLException {
			String res = null;
			PreparedStatement pstmt = c.prepareStatement(
			  "SELECT USERNAME FROM EMAIL_ACCOUNT WHERE ID =?");
			pstmt.setInt(1, id);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
			  res = rs.getString(1);
			}
			rs.close();
			pstmt.close();
			return res;
		  }
	}//////////Account////////////
	
	
	
	
	
	
	
	
	//////////////////////////////Email///////////////////////////////////
	public static class Email {
		
		/**
		 * Column names used to build the EMAIL statements; ACCOUNT_ID, EMAIL_BODY, EMAIL_READ,
		 * RECEIVED, TRACK_FLAG and UUID are written as literals instead.
		 */
		public static final String ID = "ID", FOLDER_ID = "FOLDER_ID",SENDER = "SENDER", DATE = "DATE", SUBJECT = "SUBJECT";

		/**
		 * Maps accountId to its client id, then maps folderType as a server item id within the
		 * './email_folder/<accountId>' data store. For example, if these return "a1" and "f3", the
		 * path is './email/a1/f3'. If either lookup comes back null or empty, it logs and returns
		 * null.
		 */
		public static String getClientSyncPath(String userName, int accountId, int folderType, Connection con)
		throws SQLException {
			String accName = Account.getClientId(userName, Integer.toString(accountId), con);
			String folderClientId = Folder.getClientId(userName, Integer.toString(accountId), Integer.toString(folderType), con);
			if(TextUtils.isEmpty(accName) || TextUtils.isEmpty(folderClientId)){
				OdsLog.e("Email Sync", "Wrong folder id:" + folderType + " accountId:" + accountId);
				return null;
			} else {
				return "./email/" + accName + "/" + folderClientId;
			}
		}
		
		/**
		 * Maps accountId to its server id, then looks up the folder within './email_folder/<that
		 * server id>'. Nothing checks the lookups, so a missing match puts the text "null" into
		 * the returned path.
		 */
		public static String getServerSyncPath(String userName, int accountId, int folderType, Connection con)
		throws SQLException {
			String accName = Account.getServerId(userName, Integer.toString(accountId), con);		
			String folderServerId = Folder.getServerId(userName, accName, Integer.toString(folderType), con);
			return "./email/" + accName + "/" + folderServerId;
		}		
		
		/**
		 * Inserts one email and returns its identity ID, or 0 when no key comes back.
		 * email.emailBody must be non-null, because its length is read to size the stream. The
		 * insert trigger gives the new row sync key 1.
		 */
		public static int add(EmailStruct email, int accountId, int folderId, Connection con) throws SQLException {			
			PreparedStatement pstmt = con.prepareStatement(
					"INSERT INTO EMAIL (" 
					+ "ACCOUNT_ID," + FOLDER_ID + "," + DATE + "," + SUBJECT + "," +
							"EMAIL_BODY," + "EMAIL_READ," + SENDER + "," + 
							"RECEIVED"+ ",TRACK_FLAG,"+ "UUID" +") values (?,?,?,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			pstmt.setInt(index++, accountId);
			pstmt.setInt(index++, folderId);
			pstmt.setLong(index++, email.date);
			pstmt.setString(index++, email.subject);
			pstmt.setBinaryStream(index++, new ByteArrayInputStream(email.emailBody), email.emailBody.length);
			pstmt.setInt(index++, email.isRead);
			pstmt.setString(index++, email.from);
			pstmt.setString(index++, email.to);
			
			pstmt.setLong(index++, email.track_flag);
			pstmt.setString(index++, email.uuid);			
			
			pstmt.executeUpdate();
			
			int key = 0;
			ResultSet rs = pstmt.getGeneratedKeys();
			if (rs.next()) {
				key = rs.getInt(1);
			}
			
			pstmt.close();
			return key;
		}	
		
		/**
		 * Returns null when no row has this id. Blob.getBytes is 1-based and the length is cast to
		 * int, so the whole body is copied into one array. EMAIL_BODY must not be NULL here,
		 * because the blob is used without a check. The id comes from the argument, not from a
		 * column.
		 */
		public static EmailStruct load(int id, Connection con) throws SQLException {
			EmailStruct a = null;

			PreparedStatement pstmt = con.prepareStatement(
					"SELECT " + "ACCOUNT_ID," + FOLDER_ID + ","
					+ DATE + "," + SUBJECT + ","
					+ "EMAIL_BODY," + "EMAIL_READ," + SENDER + "," 
					+ "RECEIVED" + ",TRACK_FLAG," + "UUID" + " FROM EMAIL WHERE (" + ID + "=?)");
			pstmt.setInt(1, id);
			
			ResultSet rs = pstmt.executeQuery();
			
			if (rs.next()) {
				int index = 1;
				a = new EmailStruct();
				a.accountId = rs.getInt(index++);
				a.folderId = rs.getInt(index++);
				a.date = rs.getLong(index++);
				a.subject = rs.getString(index++);
				Blob blob = rs.getBlob(index++);
				a.emailBody = blob.getBytes(1, (int)blob.length());
				a.isRead = rs.getInt(index++);
				a.from = rs.getString(index++);
				a.to = rs.getString(index++);
				a.track_flag = rs.getLong(index++);
                a.uuid = rs.getString(index++);

                a.id = id;
			}
			
			rs.close();
			pstmt.close();
			
			return a;
		}
		
		
		/**
		 * Writes oldFolderId into FOLDER_ID together with date, subject, body, read flag, sender
		 * and recipients. ACCOUNT_ID, TRACK_FLAG and UUID stay unchanged. It returns true whatever
		 * the row count, so an unknown email_id still yields true. emailBody must be non-null, for
		 * the same stream-length reason as in add.
		 */
		public static boolean update(int oldFolderId, int email_id, EmailStruct email, Connection con) throws SQLException {
			PreparedStatement pstmt = con.prepareStatement(
					"UPDATE EMAIL SET " 
					+ FOLDER_ID + " =?," 
					+ DATE + " =?," 
					+ SUBJECT + " =?,"
					+ "EMAIL_BODY = ?," + "EMAIL_READ = ?," + SENDER + " = ?," 
					+ "RECEIVED = ? " +
					"WHERE (" + ID + " =?)",
					Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			pstmt.setInt(index++, oldFolderId);
			pstmt.setLong(index++, email.date);
			pstmt.setString(index++, email.subject);
			pstmt.setBinaryStream(index++, new ByteArrayInputStream(email.emailBody), email.emailBody.length);
			pstmt.setInt(index++, email.isRead);
			pstmt.setString(index++, email.from);
			pstmt.setString(index++, email.to);
			
			pstmt.setInt(index++, email_id);
			
			pstmt.executeUpdate();

			pstmt.close();
			return true;
		}
		

		/**
		 * Deletes one email row; its trigger removes the matching EMAIL_SYNC_KEY row.
		 */
		public static void delete(int email_id, Connection con) throws SQLException {	
			PreparedStatement pstmt = con.prepareStatement(
					"DELETE FROM EMAIL WHERE (" + ID + "=?)");
			pstmt.setInt(1, email_id);
			pstmt.executeUpdate();
			pstmt.close();
		}
	}
	
	
	
	
	
	/////////////////////Email_Folder///////////////////////////
	
	public static class Folder {
		/**
		 * Column names used to build the EMAIL_FOLDER statements.
		 */
		public static final String ID = "ID", ACCOUNT_ID = "ACCOUNT_ID",TYPE = "TYPE", NAME = "NAME", PARENT = "PARENT", SORT_TYPE = "SORT_TYPE",PATH = "PATH";
		
		/**
		 * Values stored in the TYPE column, and the values getDefinedTypeId searches for.
		 */
		public static final int FOLDER_TYPE_INBOX = 1;
		public static final int FOLDER_TYPE_SENT = 2;
		public static final int FOLDER_TYPE_DRAFTS = 3;
		public static final int FOLDER_TYPE_OUTBOX = 4;
		public static final int FOLDER_TYPE_TRASH = 5;
		

		/**
		 * Returns the folder's TYPE code only when both folder id and account id match; otherwise
		 * it returns -1.
		 */
		public static int getTypeById(int accId, int folderId, Connection con) throws SQLException {
			int res = -1;
			
			PreparedStatement pstmt = con.prepareStatement("SELECT " + TYPE +
					" FROM EMAIL_FOLDER WHERE " + 
					ID + " =? AND " + ACCOUNT_ID + " =?");
			pstmt.setInt(1, folderId);
			pstmt.setInt(2, accId);
			ResultSet rs = pstmt.executeQuery();			
			if (rs.next()) {
				res = rs.getInt(1);
			}
			
			rs.close();
			pstmt.close();
	    	return res;
		}
		
		

		/**
		 * Returns the folder's NAME only when both ids match; otherwise it returns null.
		 */
		public static String getFolderNameById(int accId, int folderId, Connection con) throws SQLException {
			String res = null;
			
			PreparedStatement pstmt = con.prepareStatement("SELECT " + NAME +
					" FROM EMAIL_FOLDER WHERE " + 
					ID + " =? AND " + ACCOUNT_ID + " =?");
			pstmt.setInt(1, folderId);
			pstmt.setInt(2, accId);
			ResultSet rs = pstmt.executeQuery();			
			if (rs.next()) {
				res = rs.getString(1);
			}
			
			rs.close();
			pstmt.close();
	    	return res;
		}
		
		
		/**
		 * Uses trueName as the device name and userName as the client item id in
		 * Account.getServerId, then parses the result. It returns 0 when userName is null or the
		 * result is not an integer. That includes a missing mapping, because
		 * Integer.parseInt(null) throws NumberFormatException, which is caught here.
		 */
		public static int getAccountServerId(String userName,  Connection con, String trueName) throws SQLException {
			int server_id = 0;
			if (userName != null) {
				String sZ_Id = Account.getServerId(trueName, userName, con);
				try {
					server_id = Integer.parseInt(sZ_Id);
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			return server_id;
		}
		
		/**
		 * Looks up folderTypeId as a client item id within './email_folder/<userName>' for device
		 * trueName. It falls back to 0 on null input, no match, or a non-numeric result, as
		 * getAccountServerId does.
		 */
		public static int getFolderServerId(String userName, String folderTypeId,  Connection con, String trueName) throws SQLException {
			int server_id = 0;
			if (userName != null && folderTypeId != null) {
				String sZ_Id = getServerId(trueName, userName, folderTypeId, con);
				try {
					server_id = Integer.parseInt(sZ_Id);
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			return server_id;
		}
		
		/**
		 * Builds './email_folder/' plus the account's mapped client id; an unmapped account gives
		 * './email_folder/null'.
		 */
		public static String getClientSyncPath(String userName, int accountId, Connection con)
		throws SQLException {
			String accName = Account.getClientId(userName, Integer.toString(accountId), con);
			return "./email_folder/" + accName;
		}
		
		/**
		 * Builds './email_folder/' plus the account's mapped server id; an unmapped account gives
		 * './email_folder/null'.
		 */
		public static String getServerSyncPath(String userName, int accountId, Connection con)
		throws SQLException {
			String accName = Account.getServerId(userName, Integer.toString(accountId), con);
			return "./email_folder/" + accName;
		}
		/**
		 * Inserts a folder for accountId and returns its identity ID, or 0. The triggers add sync
		 * key 1 and the DATA_STORE row './email/<accountId>/<new id>'.
		 */
		public static int add(int accountId, EmailFolderStruct folder, Connection con) throws SQLException {			
			PreparedStatement pstmt = con.prepareStatement(
					"INSERT INTO EMAIL_FOLDER (" 
					+ "ACCOUNT_ID," + TYPE + "," + NAME + "," + PARENT + "," +
							SORT_TYPE + ", " + PATH + 
					") values (?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			
			int index = 1;
			pstmt.setInt(index++, accountId);
			pstmt.setInt(index++, folder.type);
			pstmt.setString(index++, folder.name);
			pstmt.setInt(index++, folder.parent);
			pstmt.setInt(index++, folder.sortType);
			pstmt.setString(index++, folder.path);
			pstmt.executeUpdate();
			
			int key = 0;
			ResultSet rs = pstmt.getGeneratedKeys();
			
			if (rs.next()) {
				key = rs.getInt(1);
			}
			
			pstmt.close();
			return key;
		}
		
		/**
		 * Changes name, parent, sort type and path; TYPE and ACCOUNT_ID stay as inserted. It
		 * returns true whatever the row count, and the update trigger bumps the folder's sync key.
		 */
		public static boolean update(int folderId, EmailFolderStruct folder, Connection con) throws SQLException {
			PreparedStatement pstmt = con.prepareStatement(
					"UPDATE EMAIL_FOLDER SET " 
					+ NAME + " = ?," + PARENT + " = ?," + 
					SORT_TYPE + " = ?, " + PATH + " = ?" +
					" WHERE (" + ID + " =?)",
					Statement.RETURN_GENERATED_KEYS);
			
			int index = 1;
			pstmt.setString(index++, folder.name);
			pstmt.setInt(index++, folder.parent);
			pstmt.setInt(index++, folder.sortType);
			pstmt.setString(index++, folder.path);
			pstmt.setInt(index++, folderId);	
			
			pstmt.executeUpdate();

			pstmt.close();
			return true;
		}
		

		/**
		 * Deletes one folder. The triggers remove its sync key, its DATA_STORE row and every email
		 * whose FOLDER_ID equals it.
		 */
		public static void delete(int folderId, Connection con) throws SQLException {	
			PreparedStatement pstmt = con.prepareStatement(
					"DELETE FROM EMAIL_FOLDER WHERE (" + ID + "=?)");
			pstmt.setInt(1, folderId);
			pstmt.executeUpdate();
			pstmt.close();
		}
		
		/**
		 * Returns null for an unknown id. The id is set from the argument, and the other six
		 * fields are read in select order.
		 */
		public static EmailFolderStruct load(int folderId, Connection con) throws SQLException {
			EmailFolderStruct a = null;
			
			PreparedStatement pstmt = con.prepareStatement(
					"SELECT " 
					+ ACCOUNT_ID + "," + TYPE + "," + NAME + "," + PARENT + "," +
					SORT_TYPE + ", " + PATH +
							" FROM EMAIL_FOLDER WHERE (" + ID + "=?)");
			pstmt.setInt(1, folderId);
			
			ResultSet rs = pstmt.executeQuery();
			
			if (rs.next()) {
				int index = 1;
				a = new EmailFolderStruct();
				a.id = folderId;
				a.accountId = rs.getInt(index++);
				a.type = rs.getInt(index++);
				a.name = rs.getString(index++);
				a.parent = rs.getInt(index++);
				a.sortType = rs.getInt(index++);
				a.path = rs.getString(index++);
			}
			rs.close();
			pstmt.close();
			return a;
		}
		
		/**
		 * Searches every account's folders for this TYPE. There is no ORDER BY and no account
		 * filter, so when several accounts have, for example, an inbox (type 1), which one's ID
		 * comes back is not fixed. Returns -1 when none match.
		 */
		public static int getDefinedTypeId(int definedType, Connection con) throws SQLException {
			int res = -1;
			PreparedStatement pstmt = con.prepareStatement(
					"SELECT ID FROM EMAIL_FOLDER WHERE (TYPE=?)");
			pstmt.setInt(1, definedType);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				res = rs.getInt(1);
			}
			rs.close();
			pstmt.close();
			return res;
		}
		
		/**
		 * Deletes all folders of one account. Each deleted row fires the folder triggers, so their
		 * emails, sync keys and DATA_STORE rows go too; the account row itself stays.
		 */
		public static void deleteAll(int accountId, Connection con) throws SQLException {	
			PreparedStatement pstmt = con.prepareStatement(
					"DELETE FROM EMAIL_FOLDER WHERE " + ACCOUNT_ID + "=?");
			pstmt.setInt(1, accountId);
			pstmt.executeUpdate();
			pstmt.close();
		}
		/**
		 * Loads every folder of one account, with ID read from the first column; the list is empty
		 * when the account has none.
		 */
		public static List<EmailFolderStruct> loadAllByAccId(int accountId, Connection con) throws SQLException {	
			List<EmailFolderStruct> list = new ArrayList<EmailFolderStruct>();
			PreparedStatement pstmt = con.prepareStatement(
					"SELECT " + ID + "," + ACCOUNT_ID + "," + TYPE + "," + NAME + "," + PARENT + "," +
					SORT_TYPE + "," + PATH +
							" FROM EMAIL_FOLDER WHERE " + ACCOUNT_ID + "=?");
			pstmt.setInt(1, accountId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				EmailFolderStruct a = new EmailFolderStruct();
				int index = 1;
				a.id = rs.getInt(index++);
				a.accountId = rs.getInt(index++);
				a.type = rs.getInt(index++);
				a.name = rs.getString(index++);
				a.parent = rs.getInt(index++);
				a.sortType = rs.getInt(index++);
				a.path = rs.getString(index++);
				list.add(a);
			}
			rs.close();
			pstmt.close();
			return list;
		}
		
		/**
		 * Same MAP lookup as Account.getClientId, but the data store name is built as
		 * './email_folder/' plus accountId. That matches the row the account insert trigger
		 * creates. Returns the first CLIENT_ITEM_ID, or null.
		 */
		static String getClientId(String userName, String accountId, String serverItemId, Connection c)
		throws SQLException {
			String res = null;
			PreparedStatement pstmt = c.prepareStatement(
			  "SELECT CLIENT_ITEM_ID FROM MAP " +
			  "WHERE DEVICE_SYNC_SOURCE_ID IN " +
			  "(SELECT ID FROM DEVICE_SYNC_SOURCES " +
			  "WHERE DEVICE_ID IN " +
			  "(SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) AND DATA_STORE_ID IN " +
			  "(SELECT ID FROM DATA_STORE WHERE NAME=?)) " +
			  "AND SERVER_ITEM_ID=?");
			pstmt.setString(1, userName);
			pstmt.setString(2, "./email_folder/" + accountId);
			pstmt.setString(3, serverItemId);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
			  res = rs.getString(1);
			}
			rs.close();
			pstmt.close();
			return res;
		  }
		
		
		  /**
		   * Reverse of getClientId within the './email_folder/<accountId>' data store: finds the
		   * SERVER_ITEM_ID for a client item id, or null when none maps.
		   */
		  static String getServerId(String userName, String accountId, String clientItemId, Connection c)
			throws SQLException {
			String res = null;
			PreparedStatement pstmt = c.prepareStatement(
					"SELECT SERVER_ITEM_ID FROM MAP "
					+ "WHERE DEVICE_SYNC_SOURCE_ID IN "
					+ "(SELECT ID FROM DEVICE_SYNC_SOURCES "
					+ "WHERE DEVICE_ID IN "
					+ "(SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) AND DATA_STORE_ID IN "
					+ "(SELECT ID FROM DATA_STORE WHERE NAME=?)) "
					+ "AND CLIENT_ITEM_ID=?");
			pstmt.setString(1, userName);
			pstmt.setString(2, "./email_folder/" + accountId);
			pstmt.setString(3, clientItemId);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				res = rs.getString(1);
			}
			rs.close();
			pstmt.close();
			return res;
		}
	}
}
