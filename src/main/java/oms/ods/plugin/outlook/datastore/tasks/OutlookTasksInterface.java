/*
 * Wires the task store together. The datastore method creates an OutlookTaskOperator for the
 * profile and credentials and pairs it with an OutlookTasksComposer under the vCalendar MIME type.
 * It wraps both in a GeneralDatastore tied to the given JDBC connection.
 */
package oms.ods.plugin.outlook.datastore.tasks;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.GeneralDatastore;
import oms.ods.plugin.outlook.datastore.GeneralOutlookPimInterface;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.syncml.ds.client.IDatastore;

public class OutlookTasksInterface extends
    GeneralOutlookPimInterface
{
    private static final String DATA_TYPE = "text/x-vcalendar";
    
    public OutlookTasksInterface(IOutlookOperator operator, IOutlookDataComposer dataComposer, String datatype)
    {
        super(operator, dataComposer, datatype);
    }

    public static IDatastore datastore(String profile, String strAlias, String strPasswd, Connection conn) {
    	OutlookTaskOperator outlookOper = new OutlookTaskOperator(profile, strAlias, strPasswd);
    	GeneralOutlookPimInterface ngp = new OutlookTasksInterface(outlookOper, 
    			new OutlookTasksComposer(), DATA_TYPE);
    	// The constant 2 goes unchanged to getSyncSourceId, where the note store passes 3.
    	GeneralDatastore result = new GeneralDatastore(ngp, conn, 
    			GeneralOutlookPimInterface.getSyncSourceId(conn, 2));
    	return result;
	}
    
}
