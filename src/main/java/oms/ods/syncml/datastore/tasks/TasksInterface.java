/*
 * Wires the TASKS_SYNC_KEY key, the shared TasksOperator row store and a VTaskOperator codec,
 * built with the GlobalSettings encoding flag, into GeneralPimSync for text/x-vcalendar data.
 */
package oms.ods.syncml.datastore.tasks;

import java.sql.Connection;

import oms.ods.GlobalSettings;
import oms.ods.syncml.datastore.GeneralPimSync;

public class TasksInterface extends GeneralPimSync {
	private static final String DATA_TYPE = "text/x-vcalendar";

	public TasksInterface(Connection conn) {
		super(conn,
				"TASKS_SYNC_KEY",
				TasksOperator.instance(),
				new VTaskOperator(GlobalSettings.isvTodoEncoding()),
				DATA_TYPE);
	}
}
