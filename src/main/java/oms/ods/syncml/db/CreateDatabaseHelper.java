/*
 * Builds and migrates the embedded database schema one catalog at a time for the sync store. The
 * constructor registers each catalog name with its target schema version in the list handed to
 * DbOpenHelper. The onCreate and onUpdate hooks route through createTable and updateTable, which
 * pass each catalog to its own table class or to the notes and bookmark helpers here. Notes and
 * bookmarks each pair a data table with a *_SYNC_KEY table, and three row triggers keep the two in
 * step.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import oms.ods.database.DbOpenHelper;

class CreateDatabaseHelper extends DbOpenHelper {
  private static final String TAG = "CreateDatabaseHelper";

  /**
   * Catalog/version pairs passed to the superclass. The list is static, so every instance shares
   * it, and the constructor fills it.
   */
  private static final List<Version> DB_VERSIONS = new LinkedList<Version>();

  /**
   * Catalog names. createTable and updateTable match on these exact strings, so a new name needs a
   * branch in both methods and an entry in the constructor.
   */
  private static final String CATALOG_SYNC = "sync";
  private static final String CATALOG_CONTACTS = "contacts";
  private static final String CATALOG_TASKS = "tasks";
  private static final String CATALOG_EVENTS = "events";
  private static final String CATALOG_MESSAGING = "messaging";
  private static final String CATALOG_EMAIL = "email";
  private static final String CATALOG_NOTES = "notes";
  private static final String CATALOG_BOOKMARK = "bookmark";

  /**
   * The events target comes from EventsTables.VERSION, so raising that constant alone changes the
   * events target. The other targets are fixed here; for example, notes are at 4.
   */
  public CreateDatabaseHelper(String url) throws SQLException {
    super(url, DB_VERSIONS);

    DB_VERSIONS.add(new Version(CATALOG_SYNC, 6));
    DB_VERSIONS.add(new Version(CATALOG_CONTACTS, 6));
    DB_VERSIONS.add(new Version(CATALOG_TASKS, 5));
    DB_VERSIONS.add(new Version(CATALOG_EVENTS, EventsTables.VERSION));
    DB_VERSIONS.add(new Version(CATALOG_MESSAGING, 5));
    DB_VERSIONS.add(new Version(CATALOG_EMAIL, 6));
    DB_VERSIONS.add(new Version(CATALOG_NOTES, 4));
    DB_VERSIONS.add(new Version(CATALOG_BOOKMARK, 2));
  }

  /**
   * Dispatches a fresh schema build by catalog name. A name that matches no constant is ignored
   * without error.
   */
  private static void createTable(Connection conn, String catalog)
      throws SQLException {
    if (CATALOG_SYNC.equals(catalog)) {
      SyncTables.createSyncTables(conn);
    } else if (CATALOG_CONTACTS.equals(catalog)) {
      ContactsTables.createContactsTables(conn);
    } else if (CATALOG_TASKS.equals(catalog)) {
      TasksTables.createTables(conn);
    } else if (CATALOG_EVENTS.equals(catalog)) {
      EventsTables.createEventsTables(conn);
    } else if (CATALOG_MESSAGING.equals(catalog)) {
      MessageTables.createTables(conn);
    } else if (CATALOG_EMAIL.equals(catalog)) {
      createEmailTables(conn);
    } else if (CATALOG_NOTES.equals(catalog)) {
      createNotesTables(conn);
    } else if (CATALOG_BOOKMARK.equals(catalog)) {
      createBookmarkTables(conn);
    }
  }

  /**
   * Same dispatch as createTable, but for migrations. Both versions are passed through unchanged,
   * each target decides which steps to run, and an unknown catalog is skipped.
   */
  private static void updateTable(Connection conn, String catalog,
      int oldVersion, int newVersion) throws SQLException {
    if (CATALOG_SYNC.equals(catalog)) {
      SyncTables.updateSyncTables(conn, oldVersion, newVersion);
    } else if (CATALOG_CONTACTS.equals(catalog)) {
      ContactsTables.updateContactsTables(conn, oldVersion, newVersion);
    } else if (CATALOG_TASKS.equals(catalog)) {
      TasksTables.updateTasksTables(conn, oldVersion, newVersion);
    } else if (CATALOG_EVENTS.equals(catalog)) {
      EventsTables.updateEventsTables(conn, oldVersion, newVersion);
    } else if (CATALOG_MESSAGING.equals(catalog)) {
      MessageTables.updateMessagingTables(conn, oldVersion, newVersion);
    } else if (CATALOG_EMAIL.equals(catalog)) {
      EmailTables.updateEmailTables(conn, oldVersion, newVersion);
    } else if (CATALOG_NOTES.equals(catalog)) {
      updateNotesTables(conn, oldVersion, newVersion);
    } else if (CATALOG_BOOKMARK.equals(catalog)) {
      updateBookmarkTables(conn, oldVersion, newVersion);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Connection conn, String catalog) throws SQLException {
    createTable(conn, catalog);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onUpdate(Connection conn, String catalog, int oldVersion,
      int newVersion) throws SQLException {
    // Refuses downgrades: a stored version 6 with a target of 5 throws an unchecked
    // RuntimeException, so updateTable never runs. Equal versions pass through, and the notes and
    // bookmark updaters return early on them.
    if (oldVersion > newVersion) {
      final String errror = "Cannot handle new database structure on OLD version." +
          "Older version:" + oldVersion + " Current version:" + newVersion;
      throw new RuntimeException(errror);
    }
    updateTable(conn, catalog, oldVersion, newVersion);
  }

  private static void createEmailTables(Connection conn) throws SQLException {
    EmailTables.createTables(conn);
  }

  /**
   * Creates NOTE with an identity key, then NOTE_SYNC_KEY, then the triggers. The trigger bodies
   * reference both tables, so the triggers must come after them.
   */
  private static void createNotesTables(Connection conn) throws SQLException {
    Statement statement = conn.createStatement();

    statement
        .executeUpdate("CREATE TABLE NOTE (" + "ID INTEGER PRIMARY KEY "
            + "GENERATED ALWAYS AS IDENTITY, "
            + "CREATED_DATE BIGINT NOT NULL, MODIFIED_DATE BIGINT NOT NULL, "
            + "SUMMARY VARCHAR(512),"
            + "BODY LONG VARCHAR)");
    statement.executeUpdate("CREATE TABLE NOTE_SYNC_KEY " + "(ID INTEGER,"
        + " SYNC_KEY INTEGER)");

    createNotesTriggers(conn);

    statement.close();
  }

  /**
   * Returns early on equal versions. Otherwise it drops the triggers, widens SUMMARY to
   * VARCHAR(512) and then recreates the triggers. A failed ALTER is only printed, so the triggers
   * are still rebuilt. Failures while dropping or creating the triggers do propagate.
   */
  private static void updateNotesTables(Connection conn, int oldVersion,
      int newVersion) throws SQLException {
    if (oldVersion == newVersion) {
      return;
    }

    // With a null connection, a version change does nothing.
    if (conn != null) {
      dropNotesTriggers(conn);

      Statement statement = null;
      try {
        statement = conn.createStatement();
        statement.executeUpdate("ALTER TABLE NOTE ALTER "
            + "COLUMN SUMMARY SET DATA TYPE VARCHAR(512)");
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        try {
          statement.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }

      createNotesTriggers(conn);
    }
  }

  /**
   * Keeps NOTE_SYNC_KEY in step with NOTE. Inserting note 5 adds the row (5, 1), each later update
   * of that note raises SYNC_KEY to 2, 3 and so on, and deleting the note removes its row.
   */
  private static void createNotesTriggers(Connection conn) throws SQLException {
    Statement statement = conn.createStatement();

    // TRIGGER on INSERTs
    statement
        .executeUpdate("CREATE TRIGGER NOTE_INSERT AFTER INSERT ON NOTE "
            + "REFERENCING NEW AS NEW FOR EACH ROW MODE DB2SQL "
            + "INSERT INTO NOTE_SYNC_KEY " + "(ID,SYNC_KEY) "
            + "VALUES(NEW.ID,1)");

    // TRIGGER on UPDATEs
    statement
        .executeUpdate("CREATE TRIGGER NOTE_UPDATE AFTER UPDATE ON NOTE "
            + "REFERENCING OLD AS OLD FOR EACH ROW MODE " + "DB2SQL "
            + " UPDATE NOTE_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 "
            + "WHERE (ID=OLD.ID)");

    // TRIGGER on DELETEs
    statement
        .executeUpdate("CREATE TRIGGER NOTE_DELETE AFTER DELETE ON NOTE "
            + "REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL "
            + "DELETE FROM NOTE_SYNC_KEY WHERE (ID=OLD.ID)");

    statement.close();
  }

  /**
   * These names must match the three that createNotesTriggers makes; otherwise recreating them
   * would hit a trigger name that already exists.
   */
  private static void dropNotesTriggers(Connection conn) throws SQLException {
    final String[] NOTES_TRIGGERS = { "NOTE_INSERT", "NOTE_UPDATE",
        "NOTE_DELETE" };
    dropTriggers(NOTES_TRIGGERS, conn);
  }

  /**
   * Same layout as notes: BOOKMARK plus BOOKMARK_SYNC_KEY, with the triggers created after both
   * tables so their bodies have targets.
   */
  private static void createBookmarkTables(Connection conn)
      throws SQLException {
    Statement statement = conn.createStatement();
    statement
        .executeUpdate("CREATE TABLE BOOKMARK ("
            + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
            + "TITLE VARCHAR(50),URL VARCHAR(32672) )");
    statement.executeUpdate("CREATE TABLE BOOKMARK_SYNC_KEY "
        + "(ID INTEGER, SYNC_KEY INTEGER)");
    statement.close();
    createBookmarkTriggers(conn);
  }

  /**
   * Any version change only rebuilds the three triggers. The columns of BOOKMARK and
   * BOOKMARK_SYNC_KEY are left as they are.
   */
  private static void updateBookmarkTables(Connection conn, int oldVersion,
      int newVersion) throws SQLException {
    if (oldVersion == newVersion) {
      return;
    }
    dropBookmarkTriggers(conn);
    createBookmarkTriggers(conn);
  }

  /**
   * Same counter scheme as the notes triggers, applied to BOOKMARK rows and BOOKMARK_SYNC_KEY.
   */
  private static void createBookmarkTriggers(Connection conn)
      throws SQLException {
    Statement statement = conn.createStatement();

    // TRIGGER on INSERTs
    statement
        .executeUpdate("CREATE TRIGGER BOOKMARK_INSERT "
            + "AFTER INSERT ON BOOKMARK REFERENCING NEW AS "
            + "NEW FOR EACH ROW MODE DB2SQL "
            + "INSERT INTO BOOKMARK_SYNC_KEY "
            + "(ID,SYNC_KEY) VALUES(NEW.ID,1)");

    // TRIGGER on UPDATEs
    statement
        .executeUpdate("CREATE TRIGGER BOOKMARK_UPDATE AFTER UPDATE "
            + "ON BOOKMARK REFERENCING OLD AS OLD "
            + "FOR EACH ROW MODE " + "DB2SQL "
            + " UPDATE BOOKMARK_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 "
            + "WHERE (ID=OLD.ID)");

    // TRIGGER on DELETEs
    statement
        .executeUpdate("CREATE TRIGGER BOOKMARK_DELETE AFTER DELETE "
            + "ON BOOKMARK REFERENCING OLD AS OLD "
            + "FOR EACH ROW MODE DB2SQL "
            + "DELETE FROM BOOKMARK_SYNC_KEY WHERE (ID=OLD.ID)");

    statement.close();
  }

  private static void dropBookmarkTriggers(Connection conn)
      throws SQLException {
    final String[] BOOKMARK_TRIGGERS = { "BOOKMARK_INSERT", "BOOKMARK_UPDATE",
        "BOOKMARK_DELETE" };
    dropTriggers(BOOKMARK_TRIGGERS, conn);
  }

}
