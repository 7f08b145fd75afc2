/*
 * Wires the note store together. The datastore method builds an OutlookNotesOperator from the
 * profile and credentials and pairs it with an OutlookNotesComposer under the vNote MIME type. It
 * then wraps both in a GeneralDatastore bound to the given JDBC connection.
 */
package oms.ods.plugin.outlook.datastore.notes;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.GeneralDatastore;
import oms.ods.plugin.outlook.datastore.GeneralOutlookPimInterface;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.syncml.ds.client.IDatastore;

public class OutlookNotesInterface extends
    GeneralOutlookPimInterface
{
    private static final String DATA_TYPE = "text/x-vnote";
    
    public OutlookNotesInterface(IOutlookOperator operator, IOutlookDataComposer dataComposer, String datatype)
    {
        super(operator, dataComposer, datatype);
    }

    public static IDatastore datastore(String profile, String strAlias, String strPasswd, Connection conn) {
    	OutlookNotesOperator outlookOper = new OutlookNotesOperator(profile, strAlias, strPasswd);
    	GeneralOutlookPimInterface ngp = new OutlookNotesInterface(outlookOper, 
    			new OutlookNotesComposer(), DATA_TYPE);
    	// The constant 3 is passed unchanged to getSyncSourceId; the task store passes 2 at the
    	// same point.
    	GeneralDatastore result = new GeneralDatastore(ngp, conn, 
    			GeneralOutlookPimInterface.getSyncSourceId(conn, 3));
    	return result;
	}
    
}
