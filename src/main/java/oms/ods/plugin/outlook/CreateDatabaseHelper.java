/*
 * Creates and upgrades the Derby schema for Outlook sync: the tables SYNC_SOURCES, MAP and
 * SYNC_RECORD, plus one SYNC_SOURCES row per item kind. createTable builds a fresh schema and
 * alterTable resizes the text columns of an existing one. Both run all their statements as one
 * transaction on the caller's connection and restore the caller's auto-commit setting afterwards.
 * On an SQLException they print it and roll back instead of rethrowing.
 */
package oms.ods.plugin.outlook;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

class CreateDatabaseHelper {

  /**
   * Adds one sync source row; the values are spliced into the SQL text, and ID is left out so the
   * identity column fills it in.
   */
  private static void insertSource(Statement stmt, String name,
      String remote_uri, int SYNC_SOURCE_TYPE) throws SQLException {
    stmt.executeUpdate("INSERT INTO SYNC_SOURCES "
        + "(NAME, REMOTE_URI, SYNC_SOURCE_TYPE)" + " VALUES('" + name + "','"
        + remote_uri + "'," + SYNC_SOURCE_TYPE + ")");
  }

  static void createTable(Connection conn) throws SQLException {
    boolean autocommit = conn.getAutoCommit();
    Statement stmt = null;
    try {
      // With auto-commit off, the table creation and the four inserts are committed together, so a
      // failure in any step is rolled back as one batch.
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      stmt.executeUpdate("CREATE TABLE SYNC_SOURCES ( "
          + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
          + "NAME VARCHAR(50), " + "ANCHOR_NEXT BIGINT, "
          + "ANCHOR_LAST BIGINT, " + "REMOTE_URI VARCHAR(50), "
          + "SYNC_SOURCE_TYPE INT)");
      stmt.executeUpdate("CREATE TABLE MAP ( " + "SYNC_SOURCE_ID INT  NOT NULL, "
          + "SERVER_ITEM_ID VARCHAR(512)  NOT NULL, "
          + "CLIENT_ITEM_ID VARCHAR(512)  NOT NULL, "
          + "SYNC_KEY VARCHAR(512)  NOT NULL)");

      stmt.executeUpdate("CREATE TABLE SYNC_RECORD ( SYNC_SOURCE_ID INT  NOT NULL, "
          + "RECORD_ID VARCHAR(512)  NOT NULL, "
          + "LAST_MODIFY BIGINT NOT NULL)"
          );
      
      // Each REMOTE_URI here is a path that SyncMLClient maps back to the same OutlookDefine code,
      // e.g. "./event" maps to 1.
      insertSource(stmt, "Contacts", "./contacts",
          OutlookDefine.SYNC_ITEMS_INT_CONTACTS);
      insertSource(stmt, "Calendar", "./event",
          OutlookDefine.SYNC_ITEMS_INT_CALENDAR);
      insertSource(stmt, "Tasks", "./tasks", OutlookDefine.SYNC_ITEMS_INT_TASK);
      insertSource(stmt, "Notes", "./notes", OutlookDefine.SYNC_ITEMS_INT_NOTE);

      conn.commit();
      stmt.close();
    } catch (SQLException e) {
      e.printStackTrace();
      conn.rollback();
    } finally {
      try {
        // The nested finally closes the statement even if restoring auto-commit throws.
        conn.setAutoCommit(autocommit);
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    }
  }

  public static void alterTable(Connection conn) throws SQLException {
    boolean autocommit = conn.getAutoCommit();
    Statement stmt = null;
    try {
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      // Sets each id and key column to VARCHAR(512), the width createTable uses, so a schema whose
      // columns differ ends up matching it.
      stmt.executeUpdate("ALTER TABLE MAP ALTER COLUMN SERVER_ITEM_ID SET DATA TYPE VARCHAR(512)");
      stmt.executeUpdate("ALTER TABLE MAP ALTER COLUMN CLIENT_ITEM_ID SET DATA TYPE VARCHAR(512)");
      stmt.executeUpdate("ALTER TABLE MAP ALTER COLUMN SYNC_KEY SET DATA TYPE VARCHAR(512)");
      stmt.executeUpdate("ALTER TABLE SYNC_RECORD ALTER COLUMN RECORD_ID SET DATA TYPE VARCHAR(512)");
      conn.commit();
      stmt.close();
    } catch (SQLException e) {
      e.printStackTrace();
      conn.rollback();
    } finally {
      try {
        conn.setAutoCommit(autocommit);
      } finally {
        if (stmt != null) {
          stmt.close();
        }
      }
    }
  }
}
