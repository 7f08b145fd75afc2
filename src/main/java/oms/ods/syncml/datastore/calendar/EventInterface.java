package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

public class EventInterface extends GeneralPimSync {
	private static final String DATA_TYPE = "text/x-vcalendar";

	/**
	 * Events sync through EventOperator; the items are SyncML calendar XML, typed as vCalendar.
	 */
	public EventInterface(Connection conn) {
		super(conn,
				"EVENTS_SYNC_KEY",
				EventOperator.instance(),
				new VEventOperator(),
				DATA_TYPE);
	}
}
