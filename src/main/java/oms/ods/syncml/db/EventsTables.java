/*
 * Defines the calendar schema: events, calendars, instances, reminders, attendees, busy bits and
 * metadata tables, plus the EVENTS_SYNC_KEY counter table. Triggers bump an event's counter
 * whenever the event itself, one of its exception rows or one of its reminders changes.
 * CreateDatabaseHelper calls createEventsTables for a new database and updateEventsTables to
 * migrate, and it reads VERSION as the target. A migration drops every trigger, applies the data
 * steps the stored version needs, then recreates the triggers, so the trigger names in
 * dropEventsTriggers must stay in step with createEventsTriggers.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.database.DbOpenHelper;

public class EventsTables {

	/**
	 * Target schema version for the events catalog. Any stored version from 1 to 3 is brought to
	 * this one by updateFrom3To4.
	 */
	public final static int VERSION = 4;

	/**
	 * Creates all eight tables with one statement, then the triggers through a separate statement.
	 * The triggers reference EVENTS, EVENTS_SYNC_KEY, Instances, Calendar_MetaData and Reminders,
	 * so they must come last.
	 */
	static void createEventsTables(Connection conn) throws SQLException {
		Statement statement = conn.createStatement();

		statement
				.executeUpdate("CREATE TABLE EVENTS "
						+ "(ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
						+ " TITLE VARCHAR(256), "
						+ "DTSTART BIGINT, DTEND BIGINT, "
						+ "ALLDAY INTEGER, RRULE VARCHAR(500), "
						+ "EXDATE VARCHAR(500), LOCATION VARCHAR(128), "
						+ "DESCRIPTION VARCHAR(10000), DURATION VARCHAR(50), "
						+ "sync_account VARCHAR(50), sync_id INTEGER, "
						+ "sync_version VARCHAR(50), sync_time BIGINT, "
						+ "sync_local_id INTEGER, sync_dirty INTEGER, "
						+ "sync_mark INTEGER, calendar_id INTEGER NOT NULL DEFAULT 0, "
						+ "eventStatus INTEGER, selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, "
						+ "commentsUri VARCHAR(50), eventTimezone VARCHAR(50), "
						+ "visibility INTEGER NOT NULL DEFAULT 0, "
						+ "transparency INTEGER NOT NULL DEFAULT 0, "
						+ "hasAlarm INTEGER NOT NULL DEFAULT 0, "
						+ "hasExtendedProperties INTEGER NOT NULL DEFAULT 0, "
						+ "rdate VARCHAR(500), "
						+ "exrule VARCHAR(500), "
						+ "originalEvent INTEGER NOT NULL DEFAULT 0, "
						+ "originalInstanceTime BIGINT, "
						+ "originalAllDay INTEGER, "
						+ "lastDate BIGINT " + ")");

		statement.execute("CREATE TABLE Calendar_MetaData "
				+ "(ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
				+ "localTimezone VARCHAR(50)," + "minInstance BIGINT,"
				+ "maxInstance BIGINT,"
				+ "minBusyBits INTEGER,"
				+ "maxBusyBits INTEGER" + ")");

		// Calendars has no identity column, so every insert must supply ID.
		statement.execute("CREATE TABLE Calendars ( "
				+ "ID INTEGER PRIMARY KEY ,"
				+ "sync_account VARCHAR(500),sync_id VARCHAR(500),"
				+ "sync_version VARCHAR(500),sync_time VARCHAR(500),"
				+ "sync_local_id INTEGER,sync_dirty INTEGER,sync_mark INTEGER,"
				+ "url VARCHAR(500),name VARCHAR(500),"
				+ "displayName VARCHAR(500),"
				+ "hidden INTEGER NOT NULL DEFAULT 0,"
				+ "color INTEGER,access_level INTEGER,"
				+ "selected INTEGER NOT NULL DEFAULT 1,"
				+ "sync_events INTEGER NOT NULL DEFAULT 0,"
				+ "location VARCHAR(500)," + "timezone VARCHAR(500)" + ")");

		statement.execute("CREATE TABLE Instances ("
				+ "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
				+ "event_id INTEGER," + "beginTime BIGINT,"
				+ "endTime BIGINT," + "startDay INTEGER,"
				+ "endDay INTEGER," + "startMinute INTEGER,"
				+ "endMinute INTEGER" + ")");

		statement.execute("CREATE TABLE Reminders ("
				+ "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
				+ "event_id INTEGER,"
				+ "minutes INTEGER,"
				+ "method INTEGER NOT NULL DEFAULT 0" + ")");

		// BusyBits is keyed by a day number, which is supplied on insert.
		statement.execute("CREATE TABLE BusyBits("
				+ "day INTEGER PRIMARY KEY," + "busyBits INTEGER,"
				+ "allDayCount INTEGER" + ")");

		statement.execute("CREATE TABLE Attendees ("
				+ "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,"
				+ "event_id INTEGER," + "attendeeName VARCHAR(500),"
				+ "attendeeEmail VARCHAR(500)," + "attendeeStatus INTEGER,"
				+ "attendeeRelationship INTEGER," + "attendeeType INTEGER"
				+ ")");

		statement
				.executeUpdate("CREATE TABLE EVENTS_SYNC_KEY ( ID INT, SYNC_KEY INT)");

		createEventsTriggers(conn);
		statement.close();
	}

	/**
	 * Triggers are dropped first and recreated last, so the migration's inserts into Reminders
	 * don't bump EVENTS_SYNC_KEY. The triggers are rebuilt for any stored version, even when no
	 * case matches.
	 */
	static void updateEventsTables(Connection conn, int oldVersion,
			int newVersion) throws SQLException {
		dropEventsTriggers(conn);

		// Stored versions 1 to 3 all land on the single 3-to-4 step; for example, going from 2 to
		// 4 runs updateFrom3To4 once. A stored version of 4, or any other value, runs no data
		// step.
		switch (oldVersion) {
		case 1: // fall through
		case 2: // fall through
		case 3:
			updateFrom3To4(conn);
		}
		createEventsTriggers(conn);

		OdsLog.d("EventsTables", "Updated DB from version "
						+ oldVersion + " to version " + newVersion);
	}

	/**
	 * Moves each event's single reminder value from the EVENTS.REMINDERS column into rows of the
	 * Reminders table, then drops the column. The copy must finish before the drop, or the values
	 * would be lost.
	 */
	private static void updateFrom3To4(Connection conn) throws SQLException {
		/*
		 * Migrate data from prior reminder column to reminders table.
		 */
		final class ReminderRecord {
			int EventId;
			int Reminder;
		}
		// Only events with a nonzero hasAlarm are copied. A NULL REMINDERS value reads as 0
		// through getInt.
		PreparedStatement stmt = conn
				.prepareStatement("SELECT ID,REMINDERS FROM EVENTS WHERE hasAlarm!=0");
		// All rows are buffered first, so the query's result set is closed before the same
		// statement variable is reused for the inserts.
		List<ReminderRecord> records = new ArrayList<ReminderRecord>();
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
			ReminderRecord record = new ReminderRecord();
			record.EventId = rs.getInt(1);
			record.Reminder = rs.getInt(2);
			records.add(record);
		}
		rs.close();
		stmt.close();

		stmt = conn
				.prepareStatement("INSERT INTO REMINDERS (event_id, minutes, method) VALUES (?,?,?)");
		for (ReminderRecord record : records) {
			stmt.setInt(1, record.EventId);
			stmt.setInt(2, record.Reminder);
			// Every migrated reminder gets method 1.
			stmt.setInt(3, 1);
			stmt.executeUpdate();
		}
		stmt.close();
		records = null;
		Statement dropStatement = conn.createStatement();
		// Events and EVENTS name the same table, because unquoted SQL identifiers are
		// case-insensitive.
		dropStatement.executeUpdate("ALTER TABLE Events DROP COLUMN REMINDERS");
		dropStatement.close();
	}

	/**
	 * Eleven triggers keep EVENTS_SYNC_KEY as a per-event change counter. Inserting event 7 adds
	 * the row (7, 1), and each update of that event adds 1. Deleting it removes both its counter
	 * row and its Instances rows.
	 */
	private static void createEventsTriggers(Connection conn)
			throws SQLException {
		Statement statement = conn.createStatement();
		// Column names spliced into the trigger text; SYNC_KEY yields "SET SYNC_KEY=SYNC_KEY+1".
		String KEY_ID = "ID";
		String SYNC_KEY = "SYNC_KEY";
		statement.executeUpdate("CREATE TRIGGER EVENTS_INSERT AFTER"
				+ " INSERT ON EVENTS" + " REFERENCING NEW AS NEW"
				+ " FOR EACH ROW MODE DB2SQL" + " INSERT INTO EVENTS_SYNC_KEY"
				+ " (ID,SYNC_KEY) VALUES (NEW." + KEY_ID + ",1)");

		statement.executeUpdate("CREATE TRIGGER EVENTS_UPDATE" + " AFTER UPDATE"
				+ " ON EVENTS" + " REFERENCING OLD AS OLD"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " UPDATE EVENTS_SYNC_KEY SET SYNC_KEY=" + SYNC_KEY + "+1"
				+ " WHERE (ID=OLD." + KEY_ID + ")");

		statement.executeUpdate("CREATE TRIGGER EVENTS_DELETE" + " AFTER DELETE"
				+ " ON EVENTS" + " REFERENCING OLD AS OLD"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " DELETE FROM EVENTS_SYNC_KEY WHERE (ID=OLD." + KEY_ID + ")");

		statement.executeUpdate("CREATE TRIGGER EVENTS_DEL_INSTANCE"
				+ " AFTER DELETE ON EVENTS"
				+ " REFERENCING OLD AS OLD"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " DELETE FROM INSTANCES"
				+ " WHERE (EVENT_ID=OLD." + KEY_ID + ")");

		// When an event is deleted, this zeroes the instance and busy-bit bounds of the
		// Calendar_MetaData row whose ID equals the deleted event's ID.
		statement.executeUpdate("CREATE TRIGGER EVENTS_DEL_META_DATA"
				+ " AFTER DELETE ON EVENTS REFERENCING OLD AS OLD"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " UPDATE Calendar_MetaData SET MININSTANCE=0,MAXINSTANCE=0,MINBUSYBITS=0,MAXBUSYBITS=0" 
				+ " WHERE (ID=OLD." + KEY_ID + ")");
		
		// The EX_ triggers bump the counter of the event named in originalEvent, so a change to an
		// exception row marks its parent event as changed. originalEvent defaults to 0, which
		// matches no identity ID, because Derby starts identity values at 1.
		statement.executeUpdate("CREATE TRIGGER EX_EVENTS_INSERT"
				+ " AFTER INSERT ON EVENTS REFERENCING NEW AS NEW"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " UPDATE EVENTS_SYNC_KEY"
				+ " SET SYNC_KEY=SYNC_KEY+1"
				+ " WHERE (ID=NEW.originalEvent)");
		statement.executeUpdate("CREATE TRIGGER EX_EVENTS_UPDATE"
				+ " AFTER UPDATE ON EVENTS"
				+ " REFERENCING OLD AS OLD"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " UPDATE EVENTS_SYNC_KEY"
				+ " SET SYNC_KEY=SYNC_KEY+1"
				+ " WHERE (ID=OLD.originalEvent)");
		statement.executeUpdate("CREATE TRIGGER EX_EVENTS_DELETE"
				+ " AFTER DELETE ON EVENTS REFERENCING OLD AS OLD"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " UPDATE EVENTS_SYNC_KEY"
				+ " SET SYNC_KEY=SYNC_KEY+1"
				+ " WHERE (ID=OLD.originalEvent)");
		
		// The REMINDER_ triggers bump the counter of the reminder's event, so adding, editing or
		// deleting a reminder marks that event as changed.
		statement.executeUpdate("CREATE TRIGGER REMINDER_INSERT"
				+ " AFTER INSERT ON REMINDERS REFERENCING NEW AS NEW"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " UPDATE EVENTS_SYNC_KEY"
				+ " SET SYNC_KEY=SYNC_KEY+1"
				+ " WHERE (ID=NEW.event_id)");
		statement.executeUpdate("CREATE TRIGGER REMINDER_UPDATE"
				+ " AFTER UPDATE ON REMINDERS"
				+ " REFERENCING OLD AS OLD"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " UPDATE EVENTS_SYNC_KEY"
				+ " SET SYNC_KEY=SYNC_KEY+1" 
				+ " WHERE (ID=OLD.event_id)");
		statement.executeUpdate("CREATE TRIGGER REMINDER_DELETE"
				+ " AFTER DELETE ON REMINDERS"
				+ " REFERENCING OLD AS OLD"
				+ " FOR EACH ROW MODE DB2SQL"
				+ " UPDATE EVENTS_SYNC_KEY"
				+ " SET SYNC_KEY=SYNC_KEY+1"
				+ " WHERE (ID=OLD.event_id)");

		statement.close();
	}

	/**
	 * Must name exactly the eleven triggers that createEventsTriggers makes. A name left out here
	 * would make its CREATE TRIGGER fail on rebuild, because the trigger would still exist.
	 */
	private static void dropEventsTriggers(Connection conn)
			throws SQLException {
		final String[] EVENTS_TRIGGERS = { "EVENTS_INSERT", "EVENTS_UPDATE",
				"EVENTS_DELETE", "EVENTS_DEL_INSTANCE", "EVENTS_DEL_META_DATA",
				"EX_EVENTS_INSERT", "EX_EVENTS_UPDATE", "EX_EVENTS_DELETE",
				"REMINDER_INSERT", "REMINDER_UPDATE", "REMINDER_DELETE" };

		DbOpenHelper.dropTriggers(EVENTS_TRIGGERS, conn);
	}
}
