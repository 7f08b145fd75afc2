/*
 * Factory for a vNote sync endpoint over an Outlook notes folder. pimSync pairs an
 * OutlookNotesOperator for the profile, store and folder with an OutlookNotesComposer. It passes
 * both, with the connection and the text/x-vnote type, to GeneralOutlookPimSync.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.plugin.outlook.datastore.notes.OutlookNotesComposer;
import oms.ods.plugin.outlook.datastore.notes.OutlookNotesOperator;
import oms.ods.syncml.datastore.IPimSyncInterface;

public class NotesOutlookServerPimSync extends GeneralOutlookPimSync {
    
    private  static final String DATA_TYPE = "text/x-vnote";

    /**
     * Private, so instances come only from pimSync.
     */
    private NotesOutlookServerPimSync(Connection conn, 
            IOutlookOperator outlookOperator, 
            IOutlookDataComposer dataComposer,
            String dataType) 
    {
        super(conn, outlookOperator, dataComposer, dataType);
    }

    public static IPimSyncInterface pimSync(String profile, String store, String folder, Connection conn
            )
    {
        IOutlookOperator opr = new OutlookNotesOperator(profile, store, folder);
        IOutlookDataComposer datacomposer = new OutlookNotesComposer();

        return new NotesOutlookServerPimSync(conn, opr, datacomposer, DATA_TYPE);
    }

}
