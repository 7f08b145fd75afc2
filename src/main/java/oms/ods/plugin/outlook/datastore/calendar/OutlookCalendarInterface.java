/*
 * Builds the calendar sync data store. datastore creates an OutlookCalendarOperator for the
 * profile and folder and pairs it with an OutlookCalendarComposer under the vCalendar MIME type.
 * It then wraps both in a GeneralDatastore, using the sync source id looked up through the
 * connection.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.GeneralDatastore;
import oms.ods.plugin.outlook.datastore.GeneralOutlookPimInterface;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.syncml.ds.client.IDatastore;

public class OutlookCalendarInterface extends GeneralOutlookPimInterface {
	
	/**
	 * The MIME type given to the base class for every data store built here.
	 */
	private static final String DATA_TYPE = "text/x-vcalendar";
	
	public OutlookCalendarInterface(IOutlookOperator operator,
			IOutlookDataComposer composer, String datatype) {
		super(operator, composer, datatype);
	}

	public static IDatastore datastore(String profileName, String folderName,
			String folderId, Connection conn) {

		OutlookCalendarOperator calendarOperator = new OutlookCalendarOperator(profileName,
				folderName, folderId);
		IOutlookDataComposer composer = new OutlookCalendarComposer();
		OutlookCalendarInterface calendarInterface = new OutlookCalendarInterface(
				calendarOperator, composer, DATA_TYPE);

		// 1 is the calendar sync source type
		IDatastore calendarDs = new GeneralDatastore(calendarInterface, conn,
				OutlookCalendarInterface.getSyncSourceId(conn, 1));

		return calendarDs;
	}

}
