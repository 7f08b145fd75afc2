/*
 * Creates and migrates the TASKS table and its companion TASKS_SYNC_KEY table, which holds a
 * per-task change counter. Triggers keep the two in step: an insert adds a counter of 1, each
 * update increments it, and a delete removes it. updateTasksTables drops the triggers, widens
 * title for versions 1 to 3, then recreates them.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oms.ods.database.DbOpenHelper;

public class TasksTables {
	public final static int VERSION = 5;

	public static void createTables(Connection conection) throws SQLException {
		Statement state = conection.createStatement();
		String sql = "CREATE TABLE TASKS (" + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " + "title VARCHAR(512)," + "notes VARCHAR(32672),"
				+ "duestart BIGINT," + "dueend BIGINT," + "priority INTEGER," + "alarm VARCHAR(50)," + "state INTEGER," + "created BIGINT" + ")";
		state.executeUpdate(sql);

		sql = "CREATE TABLE " + "TASKS_SYNC_KEY" + " ( " + "ID" + " INT, " + "SYNC_KEY" + " INT" + ")";
		state.executeUpdate(sql);
		// Triggers are created only after both tables exist because their bodies write
		// TASKS_SYNC_KEY.
		TasksTables.createTriggers(conection);
		state.close();
	}

	/**
	 * 从旧数据库升级到新的数据库
	 * 
	 * @param oldVersion
	 * @param newVersion
	 */
	static void updateTasksTables(Connection connection, int oldVersion, int newVersion) throws SQLException {
		// drop triggers
		dropTriggers(connection);

		// now do different version update
		switch (oldVersion) {
		// set title field to VARCHAR(512)
		case 1:
		case 2:
		case 3:
			// Versions 1 to 3 share this ALTER; 4, 5 and any other value go to default and only
			// get their triggers rebuilt.
			Statement state = connection.createStatement();
			String sql = "ALTER TABLE TASKS " + "ALTER COLUMN " + "title" + " SET DATA TYPE VARCHAR(512)";
			state.executeUpdate(sql);
			state.close();
		default:
			break;
		}

		// create triggers
		createTriggers(connection);
	}

	private static void createTriggers(Connection conection) throws SQLException {
		Statement state = conection.createStatement();
		// Example: inserting a task with id 7 adds (7,1) to TASKS_SYNC_KEY, and two later updates
		// of that task leave (7,3).
		String sql = "CREATE TRIGGER TASKS_INSERT " + "AFTER INSERT ON TASKS " + "REFERENCING NEW AS NEW "
				+ "FOR EACH ROW MODE DB2SQL INSERT INTO TASKS_SYNC_KEY (ID,SYNC_KEY) VALUES (NEW.ID,1)";
		state.executeUpdate(sql);
		sql = "CREATE TRIGGER TASKS_UPDATE " + "AFTER UPDATE ON TASKS " + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
				+ " UPDATE TASKS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 " + "WHERE (ID=OLD.ID)";
		state.executeUpdate(sql);
		sql = "CREATE TRIGGER TASKS_DELETE " + "AFTER DELETE ON TASKS " + "REFERENCING OLD AS OLD " + "FOR EACH ROW MODE DB2SQL "
				+ " DELETE FROM TASKS_SYNC_KEY " + "WHERE (ID=OLD.ID)";
		state.executeUpdate(sql);
		state.close();
	}

	private static void dropTriggers(Connection connection) throws SQLException {
		DbOpenHelper.dropTriggers(new String[] {
				"TASKS_INSERT", "TASKS_UPDATE", "TASKS_DELETE",
		}, connection);
	}
}
