/*
 * Stores SMS, MMS and message folders in SQL tables, and uses DB2-style triggers to keep per-row
 * sync counters and a combined message index current. createTables builds every table first and
 * then the triggers. updateMessagingTables drops all triggers, alters older schemas and then
 * recreates the triggers. The nested Sms, Mms and Folder classes read and write single rows with
 * prepared statements on a Connection the caller supplies, while Combine lists one folder's
 * messages by joining the shared MESSAGING_MAP index. Folder also translates folder ids between
 * server and client through the sync MAP tables, and the Sms and Mms path helpers build './sms/'
 * and './mms/' paths from those ids.
 */
package oms.ods.syncml.db;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.ods.database.DbOpenHelper;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.SmsStruct;

/**
 * Holds only static helpers. Every method takes its Connection from the caller and neither commits
 * nor closes it, so transaction scope and connection lifetime stay with the caller.
 */
public class MessageTables {
    /**
     * Current schema version of these tables; the upgrade path in updateMessagingTables handles
     * old versions 2 through 4.
     */
    public static final int VERSION = 5;

    public static final String TABLE_FOLDER = "EMAIL_FOLDER";

    public static final String TABLE_SMS = "SMS";

    public static final String TABLE_MMS = "MMS";

    /**
     * Creates the tables in dependency order and adds the triggers last, because each trigger
     * names tables that must already exist. If any statement throws, the tables created before it
     * remain, and only the Statement is closed in the finally block.
     */
    public static void createTables(Connection conn) throws SQLException {
        Statement stmt = conn.createStatement();
        try {

        // ID is GENERATED ALWAYS, so inserts must omit it and read the new value back through
        // generated keys, as Folder.add does.
        String sql = "CREATE TABLE FOLDER "
                + "(ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
                + " TYPE INTEGER," + " NAME VARCHAR(20))";

        stmt.executeUpdate(sql);

        // Has no key of its own. It holds one row per folder, inserted, bumped and deleted only by
        // the FOLDER_INSERT, FOLDER_UPDATE and FOLDER_DELETE triggers.
        sql = "CREATE TABLE FOLDER_SYNC_KEY (ID INTEGER, SYNC_KEY INTEGER)";
        stmt.executeUpdate(sql);

        // The column names are unquoted, so the database folds them to upper case and the
        // upper-case SQL in Sms and in the triggers matches them. STATUS defaults to -1 only when
        // an insert leaves it out, and Sms.add binds it every time.
        sql = "CREATE TABLE SMS ("
                + "id INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
                + " address VARCHAR(32672)," + " person INTEGER,"
                + " sent_date BIGINT," + " rev_date BIGINT," + " protocol INTEGER,"
                + " read_status SMALLINT," + " status INTEGER DEFAULT -1,"
                + " type INTEGER," + " reply_path_present SMALLINT,"
                + " subject VARCHAR(100)," + " body LONG VARCHAR,"
                + " service_center VARCHAR(20)," + " folder_id  INTEGER,"
                + " broadcast INTEGER DEFAULT 0," + " security INTEGER DEFAULT 0,"
                + " locked INTEGER DEFAULT 0" + ")";

        stmt.executeUpdate(sql);

        sql = "CREATE TABLE SMS_SYNC_KEY (ID INTEGER, SYNC_KEY INTEGER)";
        stmt.executeUpdate(sql);

        // PDU holds the raw message bytes as a BLOB. SENDER and SUBJECT are created at the same
        // widened size that the upgrade path applies to older schemas.
        sql = "CREATE TABLE MMS (" + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
                + "SENDER VARCHAR(32672), " + "SUBJECT VARCHAR(32672), " + "DATE BIGINT, "
                + "RECVDATE BIGINT, " + "SIZE INTEGER, " + "ST INTEGER, "
                + "ISREAD INTEGER, " + "FOLDER_ID INTEGER, " + "MSGBOX INTEGER, "
                + "PDU BLOB, " + "HASH BIGINT" + ")";
        stmt.executeUpdate(sql);

        sql = "CREATE TABLE MMS_SYNC_KEY ( ID INT, SYNC_KEY INT)";

        stmt.executeUpdate(sql);

        // Holds one row per message, with MSG_TYPE 1 for SMS and 2 for MMS, and MSG_ID pointing at
        // that table's ID. Only the triggers write here. DATE is the sort key Combine uses to
        // order mixed SMS and MMS lists.
        sql = "CREATE TABLE MESSAGING_MAP ("
                + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
                + "MSG_TYPE INTEGER, " + "MSG_ID INTEGER, " + "FOLDER_ID INTEGER, "
                + "DATE BIGINT, " + "REV_DATE BIGINT" + ")";

        stmt.executeUpdate(sql);

        // Runs after MESSAGING_MAP exists, because the SMS and MMS triggers insert into it.
        createTriggers(stmt);
        } finally {
        stmt.close();
        stmt = null;
        }
    }

    /**
     * The names must match exactly, including the MESSAING spelling, the names used in
     * createFolderTriggers, createSmsTriggers and createMmsTriggers. A trigger added there but
     * left out here would still exist when updateMessagingTables recreates it, and that CREATE
     * TRIGGER would fail.
     */
    private static void dropTriggers(Statement stmt, Connection conn) throws SQLException {
        final String[] FolderTriggers = new String[] { "FOLDER_INSERT", "FOLDER_UPDATE", "FOLDER_DELETE",
                "FOLDER_INSERT_DATA_STORE_SMS", "FOLDER_DELETE_DATA_STORE_SMS",
                "FOLDER_INSERT_DATA_STORE_MMS", "FOLDER_DELETE_DATA_STORE_MMS",
                "FOLDER_DELETE_MMS", "FOLDER_DELETE_SMS" };
        // Delete table triggers
        DbOpenHelper.dropTriggers(FolderTriggers, conn);
        final String[] SMSTriggers = new String[] { "SMS_INSERT", "SMS_UPDATE", "SMS_DELETE",
                "SMS_INSERT_MESSAGING_MAP", "SMS_UPDATE_MESSAGING_MAP",
                "SMS_DELETE_MESSAING_MAP" };
        DbOpenHelper.dropTriggers(SMSTriggers, conn);
        final String[] MMSTriggers = new String[] { "MMS_INSERT", "MMS_UPDATE", "MMS_DELETE",
                "MMS_INSERT_MESSAGING_MAP", "MMS_UPDATE_MESSAGING_MAP",
                "MMS_DELETE_MESSAING_MAP" };
        DbOpenHelper.dropTriggers(MMSTriggers, conn);
    }

    /**
     * Runs in a fixed order: drop all triggers, alter columns according to oldVersion, then create
     * the triggers again. Old versions 2, 3 and 4 get both MMS column changes. Any other value
     * only rebuilds the triggers.
     */
    public static void updateMessagingTables(Connection conn, int oldVersion, int newVersion)
            throws SQLException {
        Statement stmt = conn.createStatement();
        try {
        // Delete table triggers
        dropTriggers(stmt, conn);

        switch (oldVersion) {
        case 2:
        case 3:
        case 4:
            // Widens SENDER and SUBJECT to the same VARCHAR(32672) size that createTables uses.
            // Both statements share one case, so versions 2, 3 and 4 all reach the same final
            // column types.
            stmt.executeUpdate("ALTER TABLE MMS ALTER COLUMN SENDER SET DATA TYPE VARCHAR(32672)");
            stmt.executeUpdate("ALTER TABLE MMS ALTER COLUMN SUBJECT SET DATA TYPE VARCHAR(32672)");
            break;
        default:
            break;
        }

        createTriggers(stmt);
        } finally {
        if (stmt != null) {
            stmt.close();
            stmt = null;
        }
        }
    }

    /**
     * Creates the folder, SMS and MMS triggers in that order. A failure stops the rest, so
     * triggers already created before the failing one remain.
     */
    private static void createTriggers(Statement stmt) throws SQLException {
        createFolderTriggers(stmt);
        createSmsTriggers(stmt);
        createMmsTriggers(stmt);
    }

    private static void createFolderTriggers(Statement stmt) throws SQLException {
        // Starts each new folder's sync key at 1.
        stmt.executeUpdate("CREATE TRIGGER FOLDER_INSERT " + "AFTER INSERT ON FOLDER "
                + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL " + "INSERT INTO "
                + "FOLDER_SYNC_KEY (ID,SYNC_KEY) " + "VALUES(NEW.ID,1)");

        // Adds 1 for each updated row, so a folder whose key is 1 reaches 2 after one rename
        // through Folder.update.
        stmt.executeUpdate("CREATE TRIGGER FOLDER_UPDATE " + "AFTER UPDATE ON FOLDER "
                + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + " UPDATE FOLDER_SYNC_KEY " + "SET SYNC_KEY=SYNC_KEY+1 " + "WHERE (ID=OLD.ID)");

        stmt.executeUpdate("CREATE TRIGGER FOLDER_DELETE " + "AFTER DELETE ON FOLDER "
                + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM FOLDER_SYNC_KEY " + "WHERE (ID=OLD.ID)");

        // Registers a DATA_STORE entry per folder. TRIM strips the padding CHAR adds, so folder ID
        // 12 yields the name './sms/12', the same form that Sms.getClientSyncPath builds.
        stmt.executeUpdate("CREATE TRIGGER FOLDER_INSERT_DATA_STORE_SMS " + "AFTER INSERT "
                + "ON FOLDER " + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL "
                + "INSERT INTO DATA_STORE (NAME) " + "VALUES('./sms/'||TRIM(CHAR(NEW.ID)))");

        // Deletes by the same computed name, so only the entry for this folder's ID is removed.
        stmt.executeUpdate("CREATE TRIGGER FOLDER_DELETE_DATA_STORE_SMS " + "AFTER DELETE "
                + "ON FOLDER " + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM DATA_STORE "
                + "WHERE (NAME='./sms/'||TRIM(CHAR(OLD.ID)))");

        stmt.executeUpdate("CREATE TRIGGER FOLDER_INSERT_DATA_STORE_MMS " + "AFTER INSERT "
                + "ON FOLDER " + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL "
                + "INSERT INTO DATA_STORE (NAME) " + "VALUES('./mms/'||TRIM(CHAR(NEW.ID)))");

        stmt.executeUpdate("CREATE TRIGGER FOLDER_DELETE_DATA_STORE_MMS " + "AFTER DELETE "
                + "ON FOLDER " + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM DATA_STORE "
                + "WHERE (NAME='./mms/'||TRIM(CHAR(OLD.ID)))");

        // Removes every MMS in the deleted folder. Those row deletes in turn fire the MMS delete
        // triggers, which clear MMS_SYNC_KEY and MESSAGING_MAP rows for each message.
        stmt.executeUpdate("CREATE TRIGGER FOLDER_DELETE_MMS " + "AFTER DELETE "
                + "ON FOLDER " + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM MMS " + "WHERE FOLDER_ID=OLD.ID");

        stmt.executeUpdate("CREATE TRIGGER FOLDER_DELETE_SMS " + "AFTER DELETE "
                + "ON FOLDER " + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM SMS " + "WHERE FOLDER_ID=OLD.ID");
    }

    private static void createSmsTriggers(Statement stmt) throws SQLException {
        // Each SMS gets a sync key row starting at 1, which SMS_UPDATE then increments on every
        // change.
        stmt.executeUpdate("CREATE TRIGGER SMS_INSERT " + "AFTER INSERT ON SMS "
                + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL "
                + "INSERT INTO SMS_SYNC_KEY (ID,SYNC_KEY) " + "VALUES(NEW.ID,1)");

        stmt.executeUpdate("CREATE TRIGGER SMS_UPDATE " + "AFTER UPDATE ON SMS "
                + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + " UPDATE SMS_SYNC_KEY " + "SET SYNC_KEY=SYNC_KEY+1 " + "WHERE (ID=OLD.ID)");

        stmt.executeUpdate("CREATE TRIGGER SMS_DELETE " + "AFTER DELETE ON SMS "
                + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM SMS_SYNC_KEY " + "WHERE (ID=OLD.ID)");

        // Adds the index row with MSG_TYPE 1. SENT_DATE becomes the map DATE, and REV_DATE is
        // copied unchanged.
        stmt.executeUpdate("CREATE TRIGGER SMS_INSERT_MESSAGING_MAP " + "AFTER INSERT ON SMS "
                + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL "
                + "INSERT INTO MESSAGING_MAP (MSG_TYPE,MSG_ID,FOLDER_ID,DATE,REV_DATE) "
                + "VALUES(1,NEW.ID,NEW.FOLDER_ID,NEW.SENT_DATE,NEW.REV_DATE)");

        // Refreshes only DATE and FOLDER_ID. REV_DATE in the map keeps the value from insert even
        // if the SMS's REV_DATE changes.
        stmt.executeUpdate("CREATE TRIGGER SMS_UPDATE_MESSAGING_MAP " + "AFTER UPDATE ON SMS "
                + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE MESSAGING_MAP " + "SET DATE = NEW.SENT_DATE, FOLDER_ID = NEW.FOLDER_ID "
                + "WHERE MSG_TYPE=1 AND MSG_ID=NEW.ID");

        // Removes only the map row whose MSG_TYPE is 1, so an MMS with the same numeric ID keeps
        // its own row.
        stmt.executeUpdate("CREATE TRIGGER SMS_DELETE_MESSAING_MAP " + "AFTER DELETE ON SMS "
                + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM MESSAGING_MAP " + "WHERE MSG_TYPE=1 AND MSG_ID = OLD.ID");
    }

    private static void createMmsTriggers(Statement stmt) throws SQLException {
        // Mirrors the SMS sync key trigger for MMS rows, starting at 1.
        stmt.executeUpdate("CREATE TRIGGER MMS_INSERT " + "AFTER INSERT ON MMS "
                + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL "
                + "INSERT INTO MMS_SYNC_KEY (ID,SYNC_KEY) " + "VALUES (NEW.ID,1)");

        stmt.executeUpdate("CREATE TRIGGER MMS_UPDATE " + "AFTER UPDATE ON MMS "
                + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE MMS_SYNC_KEY " + "SET SYNC_KEY=SYNC_KEY+1 " + "WHERE (ID=OLD.ID)");

        stmt.executeUpdate("CREATE TRIGGER MMS_DELETE " + "AFTER DELETE ON MMS "
                + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM MMS_SYNC_KEY " + "WHERE (ID=OLD.ID)");

        // Stores DATE times 1000 in the map, so MMS DATE 5 is indexed as 5000, while RECVDATE goes
        // into REV_DATE unscaled. Combine sorts SMS and MMS together on this scaled column.
        stmt.executeUpdate("CREATE TRIGGER MMS_INSERT_MESSAGING_MAP " + "AFTER INSERT ON MMS "
                + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL "
                + "INSERT INTO MESSAGING_MAP (MSG_TYPE,MSG_ID,FOLDER_ID,DATE,REV_DATE) "
                + "VALUES(2,NEW.ID,NEW.FOLDER_ID,NEW.DATE*1000,NEW.RECVDATE)");

        // Applies the same times-1000 scaling on update, so the map DATE stays consistent with the
        // value written at insert.
        stmt.executeUpdate("CREATE TRIGGER MMS_UPDATE_MESSAGING_MAP " + "AFTER UPDATE ON MMS "
                + "REFERENCING NEW AS NEW " + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE MESSAGING_MAP SET DATE = NEW.DATE*1000, FOLDER_ID = NEW.FOLDER_ID "
                + "WHERE MSG_TYPE=2 AND MSG_ID=NEW.ID");

        stmt.executeUpdate("CREATE TRIGGER MMS_DELETE_MESSAING_MAP " + "AFTER DELETE ON MMS "
                + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM MESSAGING_MAP " + "WHERE MSG_TYPE = 2 AND MSG_ID = OLD.ID");
    }

    /**
     * Reads MESSAGING_MAP joined with SMS and MMS to give one mixed, date-ordered listing per
     * folder.
     */
    public static class Combine {

        /**
         * Returns an array whose elements are either SmsStruct or MmsStruct, so callers must test
         * each element's type. It returns an empty array when the folder has no messages.
         */
        public static Object[] getMessagesByFolderId(long folderId, Connection conn)
                throws SQLException {
            List<Object> res = new ArrayList<Object>();

            // Each branch joins on both MSG_TYPE and MSG_ID, so an SMS and an MMS with the same ID
            // never cross. ORDER BY sorts the whole UNION ALL by the map DATE, newest first, and
            // rows with equal dates come back in no fixed order.
            String sql = "SELECT messaging_map.id AS id, "
                    + "messaging_map.msg_id AS msg_id, "
                    + "messaging_map.msg_type AS msg_type, "
                    + "messaging_map.date AS date, "
                    + "sms.address  AS address, " + "sms.body AS summary "
                    + "FROM sms, messaging_map "
                    + " WHERE sms.folder_id = ? AND messaging_map.msg_type = 1 AND messaging_map.msg_id=sms.id "
                    + " UNION ALL " + "SELECT messaging_map.id AS id, "
                    + "messaging_map.msg_id AS msg_id, "
                    + "messaging_map.msg_type AS msg_type, "
                    + "messaging_map.date AS date, " + "mms.sender AS address, "
                    + "mms.subject AS summary " + "FROM mms, messaging_map "
                    + "WHERE mms.folder_id= ? AND messaging_map.msg_type = 2 "
                    + "AND messaging_map.msg_id=mms.id" + " order by date desc";

            // Both placeholders get the same folderId, one for the SMS branch and one for the MMS
            // branch.
            PreparedStatement pstm = conn.prepareStatement(sql);
            pstm.setLong(1, folderId);
            pstm.setLong(2, folderId);

            ResultSet rs = pstm.executeQuery();

            while (rs.next()) {
                rs.getInt(1);
                int msgId = rs.getInt(2);
                int msgType = rs.getInt(3);
                long date = rs.getLong(4);
                String address = rs.getString(5);
                String summary = rs.getString(6);

                // Type 1 builds an SMS and any other type builds an MMS. Only the id, date,
                // address or sender, and summary fields are filled, and every other struct field
                // keeps its default. For MMS, date is the map's scaled value, for example 5000 for
                // a stored DATE of 5.
                if (msgType == 1) {
                    SmsStruct sms = new SmsStruct();
                    sms.id = msgId;
                    sms.sentDate = date;
                    sms.address = address;
                    sms.body = summary;
                    res.add(sms);
                } else {
                    MmsStruct mms = new MmsStruct();
                    mms.id = msgId;
                    mms.date = date;
                    mms.from = address;
                    mms.subject = summary;
                    res.add(mms);
                }
            }

            rs.close();
            pstm.close();

            // Copies the list into a new array sized to match, so toArray fills that array rather
            // than allocating another.
            Object[] resArray = new Object[res.size()];
            res.toArray(resArray);

            return resArray;
        }

    }

    public static class Mms {

        public static final String ID = "ID";

        /**
         * Passes its id to Folder.getClientId, which matches it against SERVER_ITEM_ID and returns
         * the mapped CLIENT_ITEM_ID. A mapping from 12 to 3 gives './mms/3', and no mapping gives
         * './mms/0'.
         */
        public static String getClientSyncPath(String deviceName, int clientItemId, Connection conn)
                throws SQLException {

            String uri = "./mms/";

            int id = Folder.getClientId(deviceName, clientItemId, conn);

            uri += id;

            return uri;
        }

        /**
         * Passes its id to Folder.getServerId and appends the result. A client id mapped to server
         * folder 12 yields './mms/12', which matches the DATA_STORE name the folder trigger
         * created.
         */
        public static String getServerSyncPath(String deviceName, int serverItemId, Connection conn)
                throws SQLException {
            String uri = "./mms/";

            int id = Folder.getServerId(deviceName, serverItemId, conn);

            uri += id;

            return uri;
        }

        /**
         * Inserts one MMS into folderId and returns its generated ID, or 0 if no key comes back.
         * The insert also fires MMS_INSERT and MMS_INSERT_MESSAGING_MAP.
         */
        public static int add(MmsStruct mms, int folderId, Connection conn)
                throws SQLException {
            int result = 0;

            String sql = "INSERT INTO MMS (SENDER,SUBJECT,DATE,RECVDATE,SIZE,ST,ISREAD,FOLDER_ID,MSGBOX,PDU,HASH)"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?)";

            // RETURN_GENERATED_KEYS is required to read back the identity ID, which the caller
            // cannot supply.
            PreparedStatement st = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

            int statementIndex = 1;

            st.setString(statementIndex++, mms.from);
            st.setString(statementIndex++, mms.subject);
            st.setLong(statementIndex++, mms.date);
            st.setLong(statementIndex++, mms.recvDate);
            st.setInt(statementIndex++, mms.msgSize);
            st.setInt(statementIndex++, mms.status);
            st.setInt(statementIndex++, mms.isRead);
            st.setInt(statementIndex++, folderId);
            st.setInt(statementIndex++, mms.msgBox);
            // Streams the PDU with its exact byte length, which the driver needs to size the BLOB.
            ByteArrayInputStream bai = new ByteArrayInputStream(mms.getPdu());
            st.setBinaryStream(statementIndex++, bai, mms.getPdu().length);
            st.setLong(statementIndex++, mms.getHash());

            st.executeUpdate();
            // The result set holds the new identity value. The result stays 0 when the set is
            // empty.
            ResultSet rs = st.getGeneratedKeys();

            if (rs.next()) {
                result = rs.getInt(1);
            }

            st.close();

            return result;
        }

        /**
         * Returns null when no row has this ID. Otherwise it fills every column in SELECT order
         * and takes the id from the argument.
         */
        public static MmsStruct load(int id, Connection conn) throws SQLException {
            MmsStruct res = null;

            String sql = "SELECT SENDER,SUBJECT,DATE,RECVDATE,SIZE,ST,ISREAD,FOLDER_ID,MSGBOX,PDU,HASH FROM MMS WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql);

            st.setInt(1, id);

            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                res = new MmsStruct();
                int statementIndex = 1;
                res.id = id;
                res.from = rs.getString(statementIndex++);
                res.subject = rs.getString(statementIndex++);
                res.date = rs.getLong(statementIndex++);
                res.recvDate = rs.getLong(statementIndex++);
                res.msgSize = rs.getInt(statementIndex++);
                res.status = rs.getInt(statementIndex++);
                res.isRead = rs.getInt(statementIndex++);
                res.folderId = rs.getInt(statementIndex++);
                res.msgBox = rs.getInt(statementIndex++);
                // Blob positions start at 1. The cast to int limits a loaded PDU to
                // Integer.MAX_VALUE bytes.
                Blob blob = rs.getBlob(statementIndex++);
                res.setPdu(blob.getBytes(1, (int) blob.length()));
                res.setHash(rs.getLong(statementIndex++));
            }

            rs.close();
            st.close();

            return res;
        }

        /**
         * Leaves FOLDER_ID unchanged, so an MMS cannot be moved with this method. It returns true
         * whenever the statement does not throw, even if no row matched. A matching row fires
         * MMS_UPDATE, which bumps the sync key, and refreshes the map DATE.
         */
        public static boolean update(int id, MmsStruct mms, Connection conn)
                throws SQLException {
            boolean res;

            String sql = "UPDATE MMS SET SENDER=?,SUBJECT=?,DATE=?,RECVDATE=?,SIZE=?,ST=?,ISREAD=?,MSGBOX=?,PDU=?,HASH=? WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql);

            int statementIndex = 1;

            st.setString(statementIndex++, mms.from);
            st.setString(statementIndex++, mms.subject);
            st.setLong(statementIndex++, mms.date);
            st.setLong(statementIndex++, mms.recvDate);
            st.setInt(statementIndex++, mms.msgSize);
            st.setInt(statementIndex++, mms.status);
            st.setInt(statementIndex++, mms.isRead);
            st.setInt(statementIndex++, mms.msgBox);
            byte[] pdu = mms.getPdu();
            ByteArrayInputStream bais = new ByteArrayInputStream(pdu);
            st.setBinaryStream(statementIndex++, bais, pdu.length);
            st.setLong(statementIndex++, mms.getHash());
            st.setInt(statementIndex++, id);
            st.executeUpdate();
            st.close();
            res = true;
            return res;
        }

        /**
         * Returns true whenever no exception occurs, whether or not a row existed. The delete
         * triggers then clear the sync key and map rows.
         */
        public static boolean delete(int id, Connection conn) throws SQLException {
            boolean res;

            String sql = "DELETE FROM MMS WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql);

            st.setInt(1, id);

            st.executeUpdate();
            st.close();
            res = true;
            return res;
        }

        /**
         * Reads only the BLOB column and returns null when the ID is absent.
         */
        public static byte[] getPduById(int id, Connection conn) throws SQLException {
            byte[] res = null;

            String sql = "SELECT PDU FROM MMS WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql);

            st.setInt(1, id);

            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                Blob blob = rs.getBlob(1);
                res = blob.getBytes(1, (int) blob.length());
            }

            rs.close();
            st.close();

            return res;
        }

    }

    /**
     * Row access for the SMS table. The constants are the upper-case column names the database
     * stores after folding the lower-case DDL.
     */
    public static class Sms {

        public static final String ID = "ID";

        public static final String ADDRESS = "ADDRESS";

        public static final String PERSON = "PERSON";

        public static final String SENT_DATE = "SENT_DATE";

        public static final String REV_DATE = "REV_DATE";

        public static final String PROTOCOL = "PROTOCOL";

        public static final String READ_STATUS = "READ_STATUS";

        public static final String STATUS = "STATUS";

        public static final String TYPE = "TYPE";

        public static final String REPLY_PATH_PRESENT = "REPLY_PATH_PRESENT";

        public static final String SUBJECT = "SUBJECT";

        public static final String BODY = "BODY";

        public static final String SERVICE_CENTER = "SERVICE_CENTER";

        public static final String FOLDER_ID = "FOLDER_ID";

        public static final String BROADCAST = "BROADCAST";

        public static final String SECURITY = "SECURITY";

        public static final String LOCKED = "LOCKED";

        /**
         * Follows the same lookup as the MMS version under './sms/'. An unmapped id gives
         * './sms/0'.
         */
        public static String getClientSyncPath(String deviceName, int clientItemId, Connection conn)
                throws SQLException {

            String uri = "./sms/";

            int id = Folder.getClientId(deviceName, clientItemId, conn);

            uri += id;

            return uri;
        }

        /**
         * Maps a client folder id to its server id and appends it to './sms/'. Server folder 12
         * gives './sms/12', the name the folder trigger registered.
         */
        public static String getServerSyncPath(String deviceName, int serverItemId, Connection conn)
                throws SQLException {
            String uri = "./sms/";

            int id = Folder.getServerId(deviceName, serverItemId, conn);

            uri += id;

            return uri;
        }

        /**
         * Binds the 16 values in the same order as the column list, using folderId from the
         * argument rather than from sms. It returns the generated ID, or 0 if no key comes back.
         */
        public static int add(SmsStruct sms, int folderId, Connection conn)
                throws SQLException {

            PreparedStatement st = conn.prepareStatement(
                    "INSERT INTO SMS (ADDRESS,PERSON,SENT_DATE,REV_DATE,PROTOCOL,READ_STATUS,STATUS,TYPE,REPLY_PATH_PRESENT,SUBJECT,BODY,SERVICE_CENTER,FOLDER_ID,BROADCAST,SECURITY,LOCKED)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS
                    );

            int statementIndex = 1;

            st.setString(statementIndex++, sms.address);
            st.setInt(statementIndex++, sms.person);
            st.setLong(statementIndex++, sms.sentDate);
            st.setLong(statementIndex++, sms.revDate);
            st.setInt(statementIndex++, sms.protocol);
            st.setInt(statementIndex++, sms.read);
            st.setInt(statementIndex++, sms.status);
            st.setInt(statementIndex++, sms.type);
            st.setInt(statementIndex++, sms.repPathPresent);
            st.setString(statementIndex++, sms.subject);
            st.setString(statementIndex++, sms.body);
            st.setString(statementIndex++, sms.serviceCenter);
            st.setInt(statementIndex++, folderId);
            st.setInt(statementIndex++, sms.broadcast);
            st.setInt(statementIndex++, sms.security);
            st.setInt(statementIndex++, sms.locked);
            st.executeUpdate();
            // The insert has already fired SMS_INSERT and SMS_INSERT_MESSAGING_MAP, so the sync
            // key and map rows exist for this ID.
            ResultSet rs = st.getGeneratedKeys();

            int res = 0;
            if (rs.next()) {
                res = rs.getInt(1);
            }

            st.close();
            st = null;

            return res;
        }

        /**
         * Returns null for an unknown ID. Otherwise it fills all 16 columns in SELECT order and
         * sets id from the argument.
         */
        public static SmsStruct load(int id, Connection conn) throws SQLException {
            SmsStruct res = null;

            String sql = "SELECT ADDRESS,PERSON,SENT_DATE,REV_DATE,PROTOCOL,READ_STATUS,STATUS,TYPE,REPLY_PATH_PRESENT,SUBJECT,BODY,SERVICE_CENTER,FOLDER_ID,BROADCAST,SECURITY,LOCKED FROM SMS WHERE (ID=?)";
            PreparedStatement st = conn.prepareStatement(sql);

            st.setInt(1, id);

            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                int statementIndex = 1;
                res = new SmsStruct();
                res.id = id;
                res.address = rs.getString(statementIndex++);
                res.person = rs.getInt(statementIndex++);
                res.sentDate = rs.getLong(statementIndex++);
                res.revDate = rs.getLong(statementIndex++);
                res.protocol = rs.getInt(statementIndex++);
                res.read = rs.getInt(statementIndex++);
                res.status = rs.getInt(statementIndex++);
                res.type = rs.getInt(statementIndex++);
                res.repPathPresent = rs.getInt(statementIndex++);
                res.subject = rs.getString(statementIndex++);
                res.body = rs.getString(statementIndex++);
                res.serviceCenter = rs.getString(statementIndex++);
                res.folderId = rs.getInt(statementIndex++);
                res.broadcast = rs.getInt(statementIndex++);
                res.security = rs.getInt(statementIndex++);
                res.locked = rs.getInt(statementIndex++);
            }

            rs.close();
            st.close();

            return res;
        }

        /**
         * Rewrites every column, including FOLDER_ID taken from sms.folderId, so one call can move
         * an SMS between folders. It returns true only when exactly one row changed, so an unknown
         * ID gives 0 rows and false.
         */
        public static boolean update(int id, SmsStruct sms, Connection conn)
                throws SQLException {
            boolean res;

            String sql = "UPDATE SMS SET ADDRESS=?,PERSON=?,SENT_DATE=?,REV_DATE=?,PROTOCOL=?,READ_STATUS=?,"
                    + "STATUS=?,TYPE=?,REPLY_PATH_PRESENT=?,SUBJECT=?,BODY=?,SERVICE_CENTER=?,BROADCAST=?,SECURITY=?,LOCKED=?,FOLDER_ID=?"
                    + " WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

            int statementIndex = 1;

            st.setString(statementIndex++, sms.address);
            st.setInt(statementIndex++, sms.person);
            st.setLong(statementIndex++, sms.sentDate);
            st.setLong(statementIndex++, sms.revDate);
            st.setInt(statementIndex++, sms.protocol);
            st.setInt(statementIndex++, sms.read);
            st.setInt(statementIndex++, sms.status);
            st.setInt(statementIndex++, sms.type);
            st.setInt(statementIndex++, sms.repPathPresent);
            st.setString(statementIndex++, sms.subject);
            st.setString(statementIndex++, sms.body);
            st.setString(statementIndex++, sms.serviceCenter);
            st.setInt(statementIndex++, sms.broadcast);
            st.setInt(statementIndex++, sms.security);
            st.setInt(statementIndex++, sms.locked);
            // Binds FOLDER_ID just before ID, matching the order of the placeholders in the SET
            // list. The trigger copies the new FOLDER_ID into MESSAGING_MAP.
            st.setInt(statementIndex++, sms.folderId);

            st.setInt(statementIndex++, id);
            res = (st.executeUpdate() == 1);

            st.close();
            st = null;

            return res;
        }

        /**
         * Returns nothing, so a missing ID is silent. The SMS delete triggers remove the matching
         * sync key and map rows.
         */
        public static void delete(int id, Connection conn) throws SQLException {
            String sql = "DELETE FROM SMS WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql);

            st.setInt(1, id);
            st.executeUpdate();
            st.close();
            st = null;
        }

        /**
         * Loads only ADDRESS and BODY, so every other SmsStruct field keeps its default. It
         * returns null when the ID is absent.
         */
        public static SmsStruct loadDetailsById(int id, Connection conn) throws SQLException {
            SmsStruct sms = null;

            String sql = "SELECT ADDRESS,BODY FROM SMS WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql);

            st.setInt(1, id);

            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                int statementIndex = 1;
                sms = new SmsStruct();
                sms.id = id;
                sms.address = rs.getString(statementIndex++);
                sms.body = rs.getString(statementIndex++);
            }

            rs.close();
            st.close();

            return sms;
        }
    }

    /**
     * Row access for FOLDER, plus lookups between server and client folder ids in the sync MAP
     * tables.
     */
    public static class Folder {
        public static final String ID = "ID";

        public static final String TYPE = "TYPE";

        public static final String NAME = "NAME";

        /**
         * These values are the TYPE codes. getFolderName gives localized names for 1 to 4, 6 and
         * 7, and loadAll leaves out type 5.
         */
        public static final int FOLDER_TYPE_INBOX = 1;

        public static final int FOLDER_TYPE_OUTBOX = 2;

        public static final int FOLDER_TYPE_SENT = 3;

        public static final int FOLDER_TYPE_DRAFT = 4;

        public static final int FOLDER_TYPE_SIM_CARD = 5;

        public static final int FOLDER_TYPE_BLOCK = 6;

        public static final int FOLDER_TYPE_SECURITY = 7;

        /**
         * Returns the CLIENT_ITEM_ID that the named device's message-folder sync source maps to
         * this server id, or 0 when no mapping exists.
         */
        static int getClientId(String deviceName, int serverId, Connection conn)
                throws SQLException {

            int clientId = 0;

            // The nested selects resolve the device by name, then its sync sources, then keeps
            // only those tied to the './msg_folders' data store, and finally matches
            // SERVER_ITEM_ID. If several rows match, the first one returned is used.
            String sql = "SELECT CLIENT_ITEM_ID FROM MAP "
                    + "WHERE DEVICE_SYNC_SOURCE_ID IN "
                    + "(SELECT ID FROM DEVICE_SYNC_SOURCES WHERE DEVICE_ID IN "
                    + "(SELECT ID FROM DEVICES WHERE DEVICE_NAME=?)"
                    + " AND DATA_STORE_ID IN (SELECT ID FROM DATA_STORE "
                    + "WHERE NAME='./msg_folders')) AND SERVER_ITEM_ID=?";
            PreparedStatement st = conn.prepareStatement(sql);

            st.setString(1, deviceName);
            st.setInt(2, serverId);

            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                clientId = rs.getInt(1);
            }

            rs.close();
            st.close();

            return clientId;
        }

        /**
         * The inverse of getClientId: it matches CLIENT_ITEM_ID in the same device and data-store
         * scope and returns SERVER_ITEM_ID, or 0 when unmapped.
         */
        static int getServerId(String deviceName, int clientId, Connection conn)
                throws SQLException {

            int serverId = 0;

            String sql = "SELECT SERVER_ITEM_ID FROM MAP "
                    + "WHERE DEVICE_SYNC_SOURCE_ID IN "
                    + "(SELECT ID FROM DEVICE_SYNC_SOURCES WHERE DEVICE_ID IN "
                    + "(SELECT ID FROM DEVICES WHERE DEVICE_NAME=?)"
                    + " AND DATA_STORE_ID IN (SELECT ID FROM DATA_STORE "
                    + "WHERE NAME='./msg_folders')) AND CLIENT_ITEM_ID=?";
            PreparedStatement st = conn.prepareStatement(sql);

            st.setString(1, deviceName);
            st.setInt(2, clientId);

            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                serverId = rs.getInt(1);
            }

            rs.close();
            st.close();

            return serverId;
        }

        /**
         * Returns the generated folder ID, or 0 if no key comes back. The triggers add a sync key
         * row and two DATA_STORE rows, './sms/<id>' and './mms/<id>', so a failure in any of them
         * makes this insert throw.
         */
        public static int add(MsgFolderStruct folder, Connection conn)
                throws SQLException {
            String sql = "INSERT INTO FOLDER (TYPE,NAME) VALUES(?,?)";

            PreparedStatement st = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
            st.setInt(1, folder.type);
            st.setString(2, folder.name);
            st.executeUpdate();

            ResultSet rs = st.getGeneratedKeys();

            int res = 0;
            if (rs.next()) {
                res = rs.getInt(1);
            }

            st.close();
            st = null;

            return res;
        }

        /**
         * Deleting a folder also deletes all its SMS and MMS rows through triggers, and with them
         * their sync key and map rows. It returns true whenever no exception occurs, even if the
         * ID did not exist.
         */
        public static boolean delete(int id, Connection conn) throws SQLException {
            String sql = "DELETE FROM FOLDER WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql);
            st.setInt(1, id);
            st.executeUpdate();
            st.close();
            st = null;
            return true;
        }

        /**
         * Returns null when no folder has this ID; otherwise it fills id, type and name.
         */
        public static MsgFolderStruct load(int id, Connection conn)
                throws SQLException {
            String sql = "SELECT ID,TYPE,NAME FROM FOLDER WHERE (ID=?)";

            MsgFolderStruct res = null;

            PreparedStatement st = conn.prepareStatement(sql);
            st.setInt(1, id);
            ResultSet rs = st.executeQuery();

            if (rs.next()) {
                res = new MsgFolderStruct();
                res.id = rs.getInt(1);
                res.type = rs.getInt(2);
                res.name = rs.getString(3);
            }
            rs.close();
            st.close();
            return res;
        }

        /**
         * Leaves out type 5 folders, so SIM card folders never appear in this list. The list is
         * empty when no other folder exists.
         */
        public static List<MsgFolderStruct> loadAll(Connection conn) throws SQLException {
            String sql = "SELECT ID,TYPE,NAME FROM FOLDER WHERE TYPE != 5";

            List<MsgFolderStruct> res = new ArrayList<MsgFolderStruct>();
            MsgFolderStruct folder = null;

            PreparedStatement st = conn.prepareStatement(sql);
            ResultSet rs = st.executeQuery();

            while (rs.next()) {
                folder = new MsgFolderStruct();
                folder.id = rs.getInt(1);
                folder.type = rs.getInt(2);
                folder.name = rs.getString(3);
                res.add(folder);
            }
            rs.close();
            st.close();

            return res;
        }

        /**
         * Changes only NAME; TYPE stays as inserted. It returns true whenever no exception occurs,
         * and a matching row bumps the folder's sync key.
         */
        public static boolean update(int folderId, MsgFolderStruct folder, Connection conn)
                throws SQLException {
            boolean res;
            String sql = "UPDATE FOLDER SET NAME=? WHERE (ID=?)";

            PreparedStatement st = conn.prepareStatement(sql);

            int statementIndex = 1;
            st.setString(statementIndex++, folder.name);
            st.setInt(statementIndex++, folderId);

            st.executeUpdate();
            st.close();
            res = true;
            return res;
        }

        /**
         * Returns 0 when no folder has this name. If several folders share the name, the first row
         * returned wins.
         */
        public static int loadIdByName(String name, Connection conn) throws SQLException {
            int res = 0;
            String sql = "SELECT ID FROM FOLDER WHERE NAME =?";

            PreparedStatement st = conn.prepareStatement(sql);

            int statementIndex = 1;
            st.setString(statementIndex++, name);

            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                res = rs.getInt(1);
            }
            rs.close();
            st.close();

            return res;
        }

        /**
         * Returns 0 when no folder has this type; with several, the first row returned wins.
         */
        public static int loadIdByType(int type, Connection conn) throws SQLException {
            int res = 0;
            PreparedStatement st = conn.prepareStatement("SELECT ID FROM FOLDER WHERE TYPE =?");
            st.setInt(1, type);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                res = rs.getInt(1);
            }
            rs.close();
            st.close();
            return res;
        }

        /**
         * Returns null when the ID is absent.
         */
        public static String loadNameById(int id, Connection conn) throws SQLException {
            String res = null;
            String sql = "SELECT NAME FROM FOLDER WHERE ID =?";

            PreparedStatement st = conn.prepareStatement(sql);

            int statementIndex = 1;
            st.setInt(statementIndex++, id);

            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                res = rs.getString(1);
            }
            rs.close();
            st.close();

            return res;
        }

        /**
         * Converts the client id to a server id first. An unmapped client id becomes 0, and that
         * id then goes through getFolderName like any other.
         */
        public static String getFolderNameByClientId(String deviceName, int id, Connection conn)
                throws SQLException {
            int serverId = getServerId(deviceName, id, conn);
            return getFolderName(serverId, conn);
        }

        /**
         * Chooses the name by folder type. Types 1 to 4, 6 and 7 give fixed LanguageManager
         * strings. Type 5, or -1 for a missing folder, falls to the default branch, so an unknown
         * ID ends with a null name.
         */
        public static String getFolderName(int serverId, Connection conn) throws SQLException {
            String res;
            switch (loadTypeById(serverId, conn)) {
            case 1:
                res = LanguageManager.MESSAGING_FOLDER_INBOX;
                break;
            case 2:
                res = LanguageManager.MESSAGING_FOLDER_OUTBOX;
                break;
            case 3:
                res = LanguageManager.MESSAGING_FOLDER_SENT;
                break;
            case 4:
                res = LanguageManager.MESSAGING_FOLDER_DRAFT;
                break;
            case 6:
                res = LanguageManager.MESSAGING_FOLDER_BLACKLIST;
                break;
            case 7:
                res = LanguageManager.MESSAGING_FOLDER_SECURITY;
                break;
            default:
                // The fallback name query runs on the connection from DatabaseOperator.instance()
                // rather than on the conn argument, so it does not run inside the caller's
                // connection.
                res = loadNameById(serverId, DatabaseOperator.instance().getConn());
                break;
            }
            return res;
        }

        /**
         * Returns -1 when the ID is absent; that value matches none of the type constants 1 to 7.
         */
        public static int loadTypeById(int id, Connection conn) throws SQLException {
            int res = -1;
            String sql = "SELECT TYPE FROM FOLDER WHERE ID =?";

            PreparedStatement st = conn.prepareStatement(sql);

            int statementIndex = 1;
            st.setInt(statementIndex++, id);

            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                res = rs.getInt(1);
            }
            rs.close();
            st.close();

            return res;
        }

        /**
         * Counts SMS rows and then MMS rows with this FOLDER_ID and returns the sum; 3 SMS and 2
         * MMS give 5. Each statement is closed before the next one is prepared.
         */
        public static int getCountByFolder(int folderId, Connection conn)
                throws SQLException {
            String sql = "SELECT COUNT(FOLDER_ID) FROM SMS WHERE FOLDER_ID=? ";
            PreparedStatement st;
            int res = 0;
            st = conn.prepareStatement(sql);
            st.setInt(1, folderId);
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                res += rs.getInt(1);
            }
            rs.close();
            st.close();
            sql = "SELECT COUNT(FOLDER_ID) FROM MMS WHERE FOLDER_ID=? ";
            st = conn.prepareStatement(sql);
            st.setInt(1, folderId);
            rs = st.executeQuery();
            if (rs.next()) {
                res += rs.getInt(1);
            }
            rs.close();
            st.close();

            return res;
        }
    }

}
