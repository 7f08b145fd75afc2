/*
 * Stores contacts in relational tables: one CONTACTS_PEOPLE row per contact, with phones,
 * organizations and contact methods held in child tables linked to it through their PERSON column.
 * Peoples turns a ContactStruct into these rows and back, and offers lookups between names,
 * numbers and ids, all on a Connection the caller supplies. Text bound for a sized column first
 * passes through getLimitedBody, which cuts it to the matching limit constant.
 * createContactsTables builds the schema and updateContactsTables upgrades an older one; both
 * install triggers that keep a per-contact counter in CONTACTS_SYNC_KEY and remove child rows when
 * their person row is deleted.
 */
package oms.ods.syncml.db;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.ContactStruct.ContactMethod;
import oms.android.vdata.card.ContactStruct.OrganizationData;
import oms.android.vdata.card.ContactStruct.PhoneData;
import oms.ods.database.DbOpenHelper;
import oms.ods.pub.WordsUtil;

public class ContactsTables {

    /**
     * Schema version that createContactsTables builds directly; updateContactsTables reaches the
     * same columns from older versions, with its last step adding NICK_NAME and PRE.
     */
    public static final int VERSION = 6;
    /**
     * Each limit matches the width of the column it guards: NAME_LIMIT 64 for FIRST_NAME and
     * LAST_NAME VARCHAR(64), and FULLNAME_LIMIT 64 * 4 = 256 for NAME VARCHAR(256).
     */
    public static final int NAME_LIMIT = 64;
    public static final int FULLNAME_LIMIT = NAME_LIMIT * 4;
    /**
     * PHONE_LIMIT, COMPANY_LIMIT and JOBTITLE_LIMIT (all 128) match NUMBER, COMPANY and TITLE
     * VARCHAR(128); ADDRESS_LIMIT guards AUX_DATA VARCHAR(128).
     */
    public static final int PHONE_LIMIT = 128;
    public static final int EMAIL_LIMIT = 128;
    public static final int IM_LIMIT = 128;
    public static final int ADDRESS_LIMIT = 128;
    public static final int COMPANY_LIMIT = 128;
    public static final int JOBTITLE_LIMIT = 128;
    /**
     * NOTE_LIMIT and CONTACT_METHOD_DATA_LIMIT are both 256 * 4 = 1024, matching NOTES and DATA
     * VARCHAR(1024).
     */
    public static final int NOTE_LIMIT = 256 * 4;
    public static final int CONTACT_METHOD_DATA_LIMIT = 256 * 4;

    /**
     * Static helpers that map one ContactStruct to a CONTACTS_PEOPLE row plus its child rows. None
     * of them commit, apart from the batch delete, which manages auto-commit itself.
     */
    public static class Peoples {
        /**
         * Load contact structure from db.
         * 
         * @param id The contact id in table.
         * @param conn The database connection.
         * @return The contact structure or null.
         * @throws SQLException
         */
        public static ContactStruct load(int id, Connection conn) throws SQLException {
            // Load person
            ContactStruct cs = null;
            PreparedStatement pstmt;

            // The order of this column list fixes the i++ sequence below, so a new column needs
            // its read added at the matching position.
            pstmt = conn.prepareStatement(
                    "SELECT NAME,NOTES,BLOCK,BIRTHDAY,CUSTOM_RINGTONE,FIRST_NAME,"
                            + "LAST_NAME,MIDDLE_NAME,NAME_PREFIX,NAME_SUFFIX,"
                            + "NAME_PHONETIC_FIRST,NAME_PHONETIC_MIDDLE,NAME_PHONETIC_LAST,NICK_NAME,PICTURE,PICTURE_TYPE "
                            + "FROM CONTACTS_PEOPLE WHERE (ID=?)");
            pstmt.setInt(1, id);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                int i = 1;
                cs = new ContactStruct();
                cs.name = rs.getString(i++);
                cs.setNotes(rs.getString(i++));
                // add and update store BLOCK as "1" or "0"; only "1" reads back as blocked.
                String bl = rs.getString(i++);
                cs.setBlocked(bl.equals("1") ? true : false);
                cs.setBirthday(rs.getString(i++));
                cs.setRingtoneFile(rs.getString(i++));
                cs.firstName = rs.getString(i++);
                cs.lastName = rs.getString(i++);
                cs.middleName = rs.getString(i++);
                cs.namePrefix = rs.getString(i++);
                cs.nameSuffix = rs.getString(i++);

                cs.namePhoneticFirst = rs.getString(i++);
                cs.namePhoneticMiddle = rs.getString(i++);
                cs.namePhoneticLast = rs.getString(i++);
                cs.nickName = rs.getString(i++);
                // PICTURE_TYPE is the last selected column and is read only when PICTURE is not
                // null, so a contact without a photo keeps no photo type. Blob positions are
                // 1-based, and the length is narrowed to int.
                Blob b = rs.getBlob(i++);
                if (b != null) {
                    cs.setPhotoBytes(b.getBytes(1, (int)b.length()));
                    cs.setPhotoType(rs.getString(i++));
                }
                // The id is set only when the row was found; otherwise cs stays null and no child
                // table is queried.
                cs.setId(id);
            }
            rs.close();
            pstmt.close();
            pstmt = null;

            // Load phones, organizations, methods
            if (cs != null) {
                // phone
                pstmt = conn.prepareStatement(
                        "SELECT NUMBER,TYPE,LABEL,PRE FROM CONTACTS_PHONES WHERE (PERSON=?)");
                // Child rows are found through PERSON, the column indexed by
                // createContactsIndexes.
                pstmt.setInt(1, id);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    // PRE is written as 1 for a preferred phone and 0 otherwise; any value but 1
                    // reads back as not preferred.
                    cs.addPhone(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getInt(4) == 1);
                }
                rs.close();
                pstmt.close();

                // company
                pstmt = conn.prepareStatement(
                        "SELECT TYPE,LABEL,COMPANY,TITLE FROM CONTACTS_ORGANIZATIONS WHERE (PERSON=?)");
                pstmt.setInt(1, id);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    // Only TYPE, LABEL, COMPANY and TITLE are selected here; add and update also
                    // write a UNIT column.
                    cs.addOrganizationList(rs.getInt(1), rs.getString(2), rs.getString(3),
                            rs.getString(4));
                }
                rs.close();
                pstmt.close();

                pstmt = conn.prepareStatement("SELECT KIND,DATA,TYPE,AUX_DATA FROM CONTACTS_METHODS WHERE (PERSON=?)");
                pstmt.setInt(1, id);
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    // add and update send DATA through getLimitedBody, which turns a null into an
                    // empty string; such rows are dropped here on reload.
                    String data = rs.getString(2);
                    // skip contact methods without data.
                    if (data == null || data.isEmpty()) {
                        continue;
                    }
                    ContactMethod cm = new ContactMethod();
                    cm.setKind(rs.getInt(1));
                    cm.setData(rs.getString(2));
                    cm.setType(rs.getInt(3));
                    cm.setAuxData(rs.getString(4));
                    cs.addContactmethod(cm);
                }
                
                rs.close();
                pstmt.close();
            }

            // Null when no CONTACTS_PEOPLE row has this id.
            return cs;
        }

        /**
         * Add a contact to db.
         * 
         * @param cs The contact data structure.
         * @param conn The database connection.
         * @return The record id in table or 0.
         * @exception SQLException
         */
        public static int add(ContactStruct cs, Connection conn) throws SQLException {
            // Stays 0 if the driver returns no generated key.
            int r = 0;
            PreparedStatement pstmt;

            // Write person
            pstmt = conn
                    .prepareStatement(
                            "INSERT INTO CONTACTS_PEOPLE (NAME,NOTES,BLOCK,BIRTHDAY,CUSTOM_RINGTONE,FIRST_NAME,"
                                    + "LAST_NAME,PICTURE, PICTURE_TYPE,MIDDLE_NAME,NAME_PREFIX,NAME_SUFFIX,"
                                    + "NAME_PHONETIC_FIRST,NAME_PHONETIC_MIDDLE,NAME_PHONETIC_LAST,NICK_NAME)"
                                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            java.sql.Statement.RETURN_GENERATED_KEYS);
            // Placeholders follow the INSERT list, where PICTURE and PICTURE_TYPE come right after
            // LAST_NAME, which differs from the SELECT order in load. i must advance once for each
            // of the 16 placeholders.
            int i = 1;
            // Fields with a limit go through getLimitedBody, so a null there is stored as ""
            // rather than SQL NULL. The other name parts are passed as they are.
            pstmt.setString(i++, getLimitedBody(cs.getName(), ContactsTables.FULLNAME_LIMIT));
            pstmt.setString(i++, getLimitedBody(cs.getNotes(), ContactsTables.NOTE_LIMIT));
            pstmt.setString(i++, cs.isBlocked() ? "1" : "0");
            pstmt.setString(i++, cs.getBirthdayString());
            pstmt.setString(i++, cs.getRingtoneFile());
            pstmt.setString(i++, getLimitedBody(cs.firstName, ContactsTables.NAME_LIMIT));
            pstmt.setString(i++, getLimitedBody(cs.lastName, ContactsTables.NAME_LIMIT));
            // Both branches advance i by two, so MIDDLE_NAME and the fields after it keep their
            // positions.
            if (cs.getPhotoBytes() != null) {
                pstmt.setBinaryStream(i++, new ByteArrayInputStream(cs.getPhotoBytes()));
                pstmt.setString(i++, cs.getPhotoType());
            } else {
                pstmt.setBinaryStream(i++, null);
                pstmt.setString(i++, null);
            }

            pstmt.setString(i++, cs.middleName);
            pstmt.setString(i++, cs.namePrefix);
            pstmt.setString(i++, cs.nameSuffix);
            pstmt.setString(i++, cs.namePhoneticFirst);
            pstmt.setString(i++, cs.namePhoneticMiddle);
            pstmt.setString(i++, cs.namePhoneticLast);
            pstmt.setString(i++, cs.nickName);
            pstmt.executeUpdate();
            // Reads the key generated for the identity ID column; it becomes PERSON in every child
            // row below. Inserting the person row also fires CONTACTS_PEOPLE_INSERT, which creates
            // its CONTACTS_SYNC_KEY row with value 1.
            java.sql.ResultSet rs = pstmt.getGeneratedKeys();
            if (rs.next()) {
                r = rs.getInt(1);
            }
            pstmt.close();
            pstmt = null;

            List<PhoneData> pl = cs.getPhoneList();

            // Write phones
            if (pl != null && pl.size() > 0) {
                pstmt = conn.prepareStatement(
                        "INSERT INTO CONTACTS_PHONES (PERSON,NUMBER,TYPE,LABEL,PRE) VALUES (?,?,?,?,?)");
                for (PhoneData phone : pl) {
                    pstmt.setLong(1, r);
                    pstmt.setString(2, getLimitedBody(phone.getData(),
                            ContactsTables.PHONE_LIMIT));
                    pstmt.setInt(3, phone.getType());
                    pstmt.setString(4, phone.getLabel());
                    pstmt.setInt(5, phone.isPref() ? 1 : 0);
                    pstmt.executeUpdate();
                }
                pstmt.close();
                pstmt = null;
            }

            List<OrganizationData> ol = cs.getOrganizationList();

            // Write company
            if (ol != null && ol.size() > 0) {
                // UNIT is written without a limit. Only COMPANY and TITLE are cut to their
                // 128-wide columns.
                pstmt = conn
                        .prepareStatement("INSERT INTO CONTACTS_ORGANIZATIONS "
                                + "(PERSON,COMPANY,UNIT,TITLE,LABEL,TYPE) VALUES (?,?,?,?,?,?)");
                for (OrganizationData company : ol) {
                    pstmt.setInt(1, r);
                    pstmt.setString(2, getLimitedBody(company.getCompany(),
                            ContactsTables.COMPANY_LIMIT));
                    pstmt.setString(3,company.getUnit());
                    pstmt.setString(4, getLimitedBody(company.getTitle(),
                            ContactsTables.JOBTITLE_LIMIT));
                    pstmt.setString(5, company.getLabel());
                    pstmt.setInt(6, company.getType());
                    pstmt.executeUpdate();
                }
                pstmt.close();
                pstmt = null;
            }

            List<ContactMethod> cml = cs.getContactmethodList();
            // Loop: contact method
            if (cml != null && cml.size() > 0) {
                pstmt = conn
                .prepareStatement("INSERT INTO CONTACTS_METHODS "
                        + "(PERSON,KIND,DATA,AUX_DATA,TYPE) VALUES (?,?,?,?,?)");
                for (ContactMethod cm : cml) {
                    pstmt.setInt(1, r);
                    pstmt.setInt(2, cm.getKind());
                    pstmt.setString(3, getLimitedBody(cm.getData(),
                            ContactsTables.CONTACT_METHOD_DATA_LIMIT));
                    // AUX_DATA is cut to ADDRESS_LIMIT (128) to fit its column, while DATA allows
                    // up to 1024.
                    String auxData  = cm.getAuxData();
                    pstmt.setString(4, getLimitedBody(auxData,
                            ContactsTables.ADDRESS_LIMIT));
                    pstmt.setInt(5, cm.getType());
                    pstmt.executeUpdate();  
                }
                pstmt.close();
                pstmt = null;
            }

            // The new person id, or 0 when no key came back.
            return r;
        }

        /**
         * Delete the contact from db.
         * 
         * @param id The record id in table.
         * @param conn The database connection.
         * @return Always true.
         * @throws SQLException The exception.
         */
        public static boolean delete(int id, Connection conn) throws SQLException {
            // Only the person row is deleted here; the AFTER DELETE triggers then remove its
            // phones, organizations, contact methods and sync key row.
            PreparedStatement pstmt = conn.prepareStatement("DELETE FROM CONTACTS_PEOPLE WHERE (ID=?)");
            pstmt.setInt(1, id);
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;
            return true;
        }

        /**
         * Batch form of delete: each id becomes one batch entry on a single statement, and the
         * triggers fire for each deleted row.
         */
        public static boolean delete(int[] id, Connection conn) throws SQLException {
            PreparedStatement pstmt = conn.prepareStatement("DELETE FROM CONTACTS_PEOPLE WHERE (ID=?)");
            for (int i : id) {
            	pstmt.setInt(1, i);
            	pstmt.addBatch();
            }
            // Switching auto-commit back on commits the whole batch at once. If executeBatch
            // throws, the batch is rolled back and auto-commit is switched back on.
            conn.setAutoCommit(false); 
            try {
                pstmt.executeBatch();
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            } finally {
                // Runs on both success and failure, so the connection is back in auto-commit mode
                // and the statement is closed on every exit.
                conn.setAutoCommit(true);
                pstmt.close();
            }
            pstmt = null;
            return true;
        }

        /**
         * Update the contact in db.
         * 
         * @param id The id of the contact to be replaced.
         * @param cs The new contact data structure.
         * @param conn The database connection.
         * @return Always true.
         * @throws SQLException The exception.
         */
        public static boolean update(int id, ContactStruct cs, Connection conn) throws SQLException {
            PreparedStatement pstmt;

            // update person
            pstmt = conn
                    .prepareStatement(
                            "UPDATE CONTACTS_PEOPLE SET NAME=?,NOTES=?,BLOCK=?,BIRTHDAY=?,CUSTOM_RINGTONE=?,FIRST_NAME=?,"
                                    + "LAST_NAME=?,PICTURE=?,PICTURE_TYPE=?, MIDDLE_NAME=?,NAME_PREFIX=?,NAME_SUFFIX=?,"
                                    + "NAME_PHONETIC_FIRST=?,NAME_PHONETIC_MIDDLE=?,NAME_PHONETIC_LAST=?,NICK_NAME=? WHERE(ID=?)",
                            java.sql.Statement.RETURN_GENERATED_KEYS);
            // Same placeholder order as the INSERT in add, with the target ID bound as the 17th
            // and last parameter.
            int i = 1;
            pstmt.setString(i++, getLimitedBody(cs.getName(), ContactsTables.FULLNAME_LIMIT));
            pstmt.setString(i++, getLimitedBody(cs.getNotes(), ContactsTables.NOTE_LIMIT));
            pstmt.setString(i++, cs.isBlocked() ? "1" : "0");
            pstmt.setString(i++, cs.getBirthdayString());
            pstmt.setString(i++, cs.getRingtoneFile());

            pstmt.setString(i++, getLimitedBody(cs.firstName, ContactsTables.NAME_LIMIT));
            pstmt.setString(i++, getLimitedBody(cs.lastName, ContactsTables.NAME_LIMIT));

            // A null photo writes a null PICTURE. Unlike add, PICTURE_TYPE is taken from
            // getPhotoType in both cases.
            byte[] photoBytes = cs.getPhotoBytes();
            if (photoBytes == null) {
                pstmt.setBinaryStream(i++, null);
            } else {
                pstmt.setBinaryStream(i++, new ByteArrayInputStream(photoBytes));
            }
            pstmt.setString(i++, cs.getPhotoType());

            pstmt.setString(i++, cs.middleName);
            pstmt.setString(i++, cs.namePrefix);
            pstmt.setString(i++, cs.nameSuffix);
            pstmt.setString(i++, cs.namePhoneticFirst);
            pstmt.setString(i++, cs.namePhoneticMiddle);
            pstmt.setString(i++, cs.namePhoneticLast);
            pstmt.setString(i++, cs.nickName);
            pstmt.setInt(i++, id);

            // A count of 1 means the row existed; the CONTACTS_PEOPLE_UPDATE trigger has then
            // raised its SYNC_KEY by one. When no row has this id the count is 0, the child tables
            // are left alone and the method still returns true.
            int updateCount = pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;
            if (updateCount == 1) {
                // Child rows are replaced whole: every existing row for the person is deleted,
                // then the list from cs is inserted. A null or empty list leaves the person with
                // none of that kind.
                pstmt = conn.prepareStatement("DELETE FROM CONTACTS_PHONES WHERE (PERSON=?)");
                pstmt.setInt(1, id);
                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;

                List<PhoneData> pl = cs.getPhoneList();

                // Write phones
                if (pl != null && pl.size() > 0) {
                    pstmt = conn.prepareStatement(
                            "INSERT INTO CONTACTS_PHONES (PERSON,NUMBER,TYPE,LABEL,PRE) VALUES (?,?,?,?,?)");
                    for (PhoneData phone : pl) {
                        pstmt.setLong(1, id);
                        pstmt.setString(2, getLimitedBody(phone.getData(),
                                ContactsTables.PHONE_LIMIT));
                        pstmt.setInt(3, phone.getType());
                        pstmt.setString(4, phone.getLabel());
                        pstmt.setInt(5, phone.isPref() ? 1 : 0);
                        pstmt.executeUpdate();
                    }
                    pstmt.close();
                    pstmt = null;
                }

                // Organizations get the same delete-then-insert replacement as phones.
                pstmt = conn.prepareStatement(
                        "DELETE FROM CONTACTS_ORGANIZATIONS WHERE (PERSON=?)");
                pstmt.setInt(1, id);
                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;

                List<OrganizationData> ol = cs.getOrganizationList();

                // Write company
                if (ol != null && ol.size() > 0) {
                    pstmt = conn
                            .prepareStatement("INSERT INTO CONTACTS_ORGANIZATIONS "
                                    + "(PERSON,COMPANY,UNIT,TITLE,LABEL,TYPE) VALUES (?,?,?,?,?,?)");
                    for (OrganizationData company : ol) {
                        pstmt.setInt(1, id);
                        pstmt.setString(2, getLimitedBody(company.getCompany(),
                                ContactsTables.COMPANY_LIMIT));
                        pstmt.setString(3,company.getUnit());
                        pstmt.setString(4, getLimitedBody(company.getTitle(),
                                ContactsTables.JOBTITLE_LIMIT));
                        pstmt.setString(5, company.getLabel());
                        pstmt.setInt(6, company.getType());
                        pstmt.executeUpdate();
                    }
                    pstmt.close();
                    pstmt = null;
                }

                // Contact method
                pstmt = conn.prepareStatement(
                        "DELETE FROM CONTACTS_METHODS WHERE (PERSON=?)");
                // Contact methods are cleared the same way before the new list is written.
                pstmt.setInt(1, id);
                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;

                List<ContactMethod> cml = cs.getContactmethodList();
                // Loop: contact method
                if (cml != null && cml.size() > 0) {
                    pstmt = conn
                    .prepareStatement("INSERT INTO CONTACTS_METHODS "
                                    + "(PERSON,KIND,DATA,AUX_DATA,TYPE) VALUES (?,?,?,?,?)");
                    for (ContactMethod cm : cml) {
                        pstmt.setInt(1, id);
                        pstmt.setInt(2, cm.getKind());
                        pstmt.setString(3, getLimitedBody(cm.getData(),
                                ContactsTables.CONTACT_METHOD_DATA_LIMIT));
                        pstmt.setString(4, getLimitedBody(cm.getAuxData(),
                                ContactsTables.ADDRESS_LIMIT));
                        pstmt.setInt(5, cm.getType());
                        pstmt.executeUpdate();
                    }
                    pstmt.close();
                }
            }
            return true;
        }

        /**
         * Builds a map from each stored number to the id of the person who owns it, across all
         * contacts. If two rows share a number, the one read last wins, because put replaces the
         * earlier value. On an SQLException the stack trace is printed and the entries gathered so
         * far are returned.
         */
        public static Hashtable<String, Integer> loadPhoneNumbers(Connection conn) {
            Integer person;
            String name;
            Hashtable<String, Integer> phone = new Hashtable<String, Integer>();
            String sql = "SELECT PERSON,NUMBER FROM CONTACTS_PHONES";
            try {
                PreparedStatement pstmt = conn.prepareStatement(sql);
                ResultSet rs = pstmt.executeQuery();
                while (rs.next()) {
                    int i = 1;
                    person = rs.getInt(i++);
                    name = rs.getString(i++);
                    phone.put(name, person);
                }
                pstmt.close();
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return phone;
        }

        /**
         * Returns null when no person has this id or the query fails.
         */
        public static String getNameById(Connection conn, int id) {
            String name = null;

            String sql = "SELECT NAME FROM CONTACTS_PEOPLE WHERE ID=?";
            try {
                PreparedStatement pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, id);
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    name = rs.getString(1);
                }
                pstmt.close();
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return name;
        }

        /**
         * Falls back to the given phone string when no person matches or the query fails. Under
         * standard SQL, a number stored in more than one phone row makes the single-row subquery
         * fail, which also ends in the fallback.
         */
        public static String getNameByPhone(Connection conn, String phone) {
            String name = phone;
            String sql = "SELECT NAME FROM CONTACTS_PEOPLE WHERE ID=(SELECT PERSON FROM CONTACTS_PHONES WHERE NUMBER=?)";
            try {
                PreparedStatement pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, phone);
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    name = rs.getString(1);
                }
                pstmt.close();
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return name;
        }

        /**
         * Falls back to the given name when nothing matches or the query fails. Without ORDER BY,
         * which of a person's numbers comes first is not fixed, and under standard SQL a name
         * shared by several people makes the subquery fail.
         */
        public static String getNumberByName(Connection conn, String name) {
            String number = name;
            String sql = "SELECT NUMBER FROM CONTACTS_PHONES WHERE PERSON=(SELECT ID FROM CONTACTS_PEOPLE WHERE NAME=?)";
            try {
                PreparedStatement pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, name);
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    number = rs.getString(1);
                }
                pstmt.close();
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return number;
        }

        /**
         * The inner join yields one ContactStruct per phone row, ordered by NAME. A person with
         * three phones appears three times with the same id, each entry holding one phone. People
         * with no phone are left out.
         */
        public static List<ContactStruct> loadBasicContactInfo(Connection conn) {
            List<ContactStruct> css = new LinkedList<ContactStruct>();

            try {
                PreparedStatement pstmt;
                ResultSet rs;
                pstmt = conn
                        .prepareStatement("SELECT CONTACTS_PEOPLE.ID, CONTACTS_PEOPLE.NAME, "
                                + "CONTACTS_PHONES.NUMBER, CONTACTS_PHONES.TYPE,CONTACTS_PHONES.LABEL FROM CONTACTS_PEOPLE "
                                + "INNER JOIN CONTACTS_PHONES "
                                + "ON CONTACTS_PEOPLE.ID = CONTACTS_PHONES.PERSON ORDER BY NAME");
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    ContactStruct c = new ContactStruct();
                    c.setId(rs.getInt(1));
                    c.name = rs.getString(2);
                    c.addPhone(rs.getString(3), rs.getInt(4), rs.getString(5));
                    css.add(c);
                }
                rs.close();
                pstmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return css;
        }

    };

    /**
     * Creates the five tables, then the triggers, then the indexes. The triggers write into
     * CONTACTS_SYNC_KEY, so that table must exist before createContactsTriggers runs.
     */
    static void createContactsTables(Connection conn) throws SQLException {
        Statement stmt;
        
        stmt = conn.createStatement();
        // Identity ID columns give the generated keys that add reads back. PERSON in the child
        // tables holds a CONTACTS_PEOPLE.ID with no REFERENCES clause, so child cleanup depends on
        // the delete triggers.
        stmt.executeUpdate("CREATE TABLE CONTACTS_PEOPLE ("
                + "ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
                + "NAME VARCHAR(256), " + "FIRST_NAME VARCHAR(64), " + "LAST_NAME VARCHAR(64), "
                + "NOTES VARCHAR(1024), " + "BLOCK VARCHAR(1), " + "BIRTHDAY VARCHAR(10), "
                + "CUSTOM_RINGTONE VARCHAR(256), " + "PICTURE BLOB, " + "PICTURE_TYPE VARCHAR(32), "
                + "MIDDLE_NAME VARCHAR(64), " + "NAME_PREFIX VARCHAR(64), "
                + "NAME_SUFFIX VARCHAR(64), " + "NAME_PHONETIC_FIRST VARCHAR(64), "
                + "NAME_PHONETIC_MIDDLE VARCHAR(64), " + "NAME_PHONETIC_LAST VARCHAR(64), "
                + "NICK_NAME VARCHAR(64))");

        stmt.executeUpdate("CREATE TABLE CONTACTS_PHONES ("
                + "ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " + "PERSON INT, "
                + "NUMBER VARCHAR(128), " + "TYPE INT NOT NULL, " + "LABEL VARCHAR(100), "
                + "PRE INT)");

        stmt.executeUpdate("CREATE TABLE CONTACTS_ORGANIZATIONS("
                + "ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " + "PERSON INT, "
                + "COMPANY VARCHAR(128), " + "UNIT VARCHAR(100), "
                + "TITLE VARCHAR(128), " + "LABEL VARCHAR(100), " + "TYPE INT NOT NULL)");

        stmt.executeUpdate("CREATE TABLE CONTACTS_METHODS("
                + "ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " + "PERSON INT, "
                + "KIND INT NOT NULL, DATA VARCHAR(1024), "
                + "AUX_DATA VARCHAR(128), " + "TYPE INT NOT NULL)");

        // Store the contact sync key
        stmt.executeUpdate("CREATE TABLE CONTACTS_SYNC_KEY ( " + "ID INT, " + "SYNC_KEY INT)");
        stmt.close();
        stmt = null;
        // Triggers and indexes come from the same helpers that updateContactsTables calls, so a
        // fresh schema and an upgraded one end up with the same triggers and indexes.
        createContactsTriggers(conn);

        createContactsIndexes(conn);
    }

    /**
     * Upgrades the schema in place from oldVer by adding columns; existing rows keep their data
     * and get null in the new columns.
     */
    static void updateContactsTables(Connection conn, int oldVer, int newVer) throws SQLException {
        Statement stmt = conn.createStatement();
        
        // Triggers and indexes are dropped before the ALTER statements and recreated after them
        // from the same definitions a fresh schema uses.
        dropContactsTriggers(conn);
        dropContactsIndexes(conn);
        
        // if you were adding table called example,
        // you had to clear the content of tables such as CONTACTS_PEOPLE,
        // which have foreign keys like "ID INT REFERENCES example".
        // Luckily, we don't have that kinda problem.
        switch (oldVer) {
            // With no break, each case also runs every case after it. For example, oldVer 4 adds
            // the six name columns, then NICK_NAME and PRE; oldVer 2 or 3 first adds PICTURE and
            // PICTURE_TYPE as well. Any other oldVer, including 6, falls to default and adds no
            // column.
            case 2:
            case 3:
                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN PICTURE BLOB");
                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN PICTURE_TYPE VARCHAR(32)");
            case 4:
                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN MIDDLE_NAME VARCHAR(64)");
                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN NAME_PREFIX VARCHAR(64)");
                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN NAME_SUFFIX VARCHAR(64)");

                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN NAME_PHONETIC_FIRST VARCHAR(64)");
                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN NAME_PHONETIC_MIDDLE VARCHAR(64)");
                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN NAME_PHONETIC_LAST VARCHAR(64)");
            case 5:
                stmt.executeUpdate("ALTER TABLE CONTACTS_PEOPLE ADD COLUMN NICK_NAME VARCHAR(64)");
                stmt.executeUpdate("ALTER TABLE CONTACTS_PHONES ADD COLUMN PRE INT");
                
            default:
        }
        if (stmt != null) {
            stmt.close();
            stmt = null;
        }

        createContactsTriggers(conn);
        createContactsIndexes(conn);
    }
    
    /**
     * Measures body with WordsUtil.getEncodingLength and cuts it with WordsUtil.subByChar only
     * when that length exceeds the limit. For example, a full name measuring 300 against
     * FULLNAME_LIMIT 256 is cut to the limit, while one measuring 200 is returned unchanged. A
     * null that reaches the return comes back as "".
     */
    private static String getLimitedBody(String body, int limited_length){
        int expections = WordsUtil.getEncodingLength(body, null);
        if(expections > limited_length){
            body = WordsUtil.subByChar(body, null, limited_length);
        }
        return body == null ? "" : body;
    }

    /**
     * The six triggers keep CONTACTS_SYNC_KEY and the child tables in step with CONTACTS_PEOPLE,
     * so the Peoples methods only touch the person row for these effects.
     */
    private static void createContactsTriggers(Connection conn) throws SQLException {
        Statement stmt;

        stmt = conn.createStatement();
        // Each new person gets a sync key row with the same ID and SYNC_KEY 1.
        stmt.executeUpdate("CREATE TRIGGER CONTACTS_PEOPLE_INSERT "
                + "AFTER INSERT ON CONTACTS_PEOPLE "
                + "REFERENCING NEW AS NEW FOR EACH ROW MODE DB2SQL "
                + "INSERT INTO CONTACTS_SYNC_KEY (ID,SYNC_KEY) VALUES (NEW.ID,1)");

        // Every updated person row adds 1 to its SYNC_KEY. A successful update call changes one
        // row and so raises the key by exactly one.
        stmt.executeUpdate("CREATE TRIGGER CONTACTS_PEOPLE_UPDATE "
                + "AFTER UPDATE ON CONTACTS_PEOPLE "
                + "REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL "
                + "UPDATE CONTACTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");

        // This trigger and the next three fire after a person row is deleted, removing its sync
        // key row and then its phones, organizations and contact methods.
        stmt.executeUpdate("CREATE TRIGGER CONTACTS_PEOPLE_DELETE "
                + "AFTER DELETE ON CONTACTS_PEOPLE "
                + "REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM CONTACTS_SYNC_KEY WHERE (ID=OLD.ID)");

        stmt.executeUpdate("CREATE TRIGGER CONTACTS_DELETE_PHONES "
                + "AFTER DELETE ON CONTACTS_PEOPLE "
                + "REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM CONTACTS_PHONES WHERE (PERSON=OLD.ID)");

        stmt.executeUpdate("CREATE TRIGGER CONTACTS_DELETE_ORGANIZATION "
                + "AFTER DELETE ON CONTACTS_PEOPLE "
                + "REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM CONTACTS_ORGANIZATIONS WHERE (PERSON=OLD.ID)");

        stmt.executeUpdate("CREATE TRIGGER CONTACTS_DELETE_METHODS "
                + "AFTER DELETE ON CONTACTS_PEOPLE "
                + "REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM CONTACTS_METHODS WHERE (PERSON=OLD.ID)");
        stmt.close();
    }

    /**
     * These names must match the six triggers created in createContactsTriggers.
     */
    private static void dropContactsTriggers(Connection conn) throws SQLException {
        String[] strArray = {"CONTACTS_PEOPLE_INSERT","CONTACTS_PEOPLE_UPDATE","CONTACTS_PEOPLE_DELETE",
                             "CONTACTS_DELETE_PHONES","CONTACTS_DELETE_ORGANIZATION","CONTACTS_DELETE_METHODS"};
        DbOpenHelper.dropTriggers(strArray, conn);
    }

    /**
     * Indexes PERSON in each child table, the column used by every child lookup, by the deletes in
     * update and by the delete triggers.
     */
    private static void createContactsIndexes(Connection conn) throws SQLException {
        Statement stmt;

        stmt = conn.createStatement();

        stmt.executeUpdate("CREATE INDEX CONTACTS_PHONES_PEOPLE_INDEX ON CONTACTS_PHONES(PERSON)");
        stmt.executeUpdate("CREATE INDEX CONTACTS_ORG_PEOPLE_INDEX ON CONTACTS_ORGANIZATIONS(PERSON)");
        stmt.executeUpdate("CREATE INDEX CONTACTS_METHODS_PEOPLE_INDEX ON CONTACTS_METHODS(PERSON)");

        stmt.close();
    }

    /**
     * Passes the three child table names that carry the indexes made in createContactsIndexes to
     * DbOpenHelper.dropIndexes.
     */
    private static void dropContactsIndexes(Connection conn) throws SQLException {
        String[] strArray = {"CONTACTS_PHONES","CONTACTS_ORGANIZATIONS","CONTACTS_METHODS"};
        DbOpenHelper.dropIndexes(strArray, conn);
    }

}
