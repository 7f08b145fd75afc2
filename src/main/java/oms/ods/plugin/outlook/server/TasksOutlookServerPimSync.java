/*
 * Factory for an Outlook tasks sync endpoint. pimSync pairs an OutlookTaskOperator for the
 * profile, store and folder with an OutlookTasksComposer and hands them, with the connection, to
 * GeneralOutlookPimSync.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.plugin.outlook.datastore.tasks.OutlookTaskOperator;
import oms.ods.plugin.outlook.datastore.tasks.OutlookTasksComposer;
import oms.ods.syncml.datastore.IPimSyncInterface;

public class TasksOutlookServerPimSync extends GeneralOutlookPimSync {
    
    /**
     * Tasks travel as text/x-vcalendar, the same type the calendar endpoint uses.
     */
    private  static final String DATA_TYPE = "text/x-vcalendar";

    /**
     * Private, so instances come only from pimSync.
     */
    private TasksOutlookServerPimSync(Connection conn, 
            IOutlookOperator outlookOperator, 
            IOutlookDataComposer dataComposer,
            String dataType) 
    {
        super(conn, outlookOperator, dataComposer, dataType);
    }

    public static IPimSyncInterface pimSync(String profile, String store, String folder, Connection conn)
    {
        IOutlookOperator opr = new OutlookTaskOperator(profile, store, folder);
        IOutlookDataComposer datacomposer = new OutlookTasksComposer();

        return new TasksOutlookServerPimSync(conn, opr, datacomposer, DATA_TYPE);
    }

}
