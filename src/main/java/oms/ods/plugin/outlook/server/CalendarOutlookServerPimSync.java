/*
 * Factory for a vCalendar sync endpoint over an Outlook calendar folder. pimSync pairs an
 * OutlookCalendarOperator for the given profile, store and folder with an OutlookCalendarComposer.
 * It hands both, with the connection and the text/x-vcalendar type, to GeneralOutlookPimSync,
 * which carries out every sync operation.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.plugin.outlook.datastore.calendar.OutlookCalendarComposer;
import oms.ods.plugin.outlook.datastore.calendar.OutlookCalendarOperator;
import oms.ods.syncml.datastore.IPimSyncInterface;

public class CalendarOutlookServerPimSync extends GeneralOutlookPimSync {
    
    private  static final String DATA_TYPE = "text/x-vcalendar";

    /**
     * Private, so instances come only from pimSync.
     */
    private CalendarOutlookServerPimSync(Connection conn, 
            IOutlookOperator outlookOperator, 
            IOutlookDataComposer dataComposer,
            String dataType) 
    {
        super(conn, outlookOperator, dataComposer, dataType);
    }

    public static IPimSyncInterface pimSync(String profile, 
                                            String store, 
                                            String folder,
                                            Connection conn)
    {
        IOutlookOperator opr = new OutlookCalendarOperator(profile, store, folder);
        IOutlookDataComposer datacomposer = new OutlookCalendarComposer();

        return new CalendarOutlookServerPimSync(conn, opr, datacomposer, DATA_TYPE);
    }

}
