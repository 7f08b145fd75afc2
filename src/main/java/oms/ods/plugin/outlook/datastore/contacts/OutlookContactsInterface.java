/*
 * Binds the contacts operator and the vCard composer into a GeneralOutlookPimInterface labelled
 * with the vCard MIME type. The static datastore factory wraps that interface in a
 * GeneralDatastore backed by the given SQLite connection.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.GeneralDatastore;
import oms.ods.plugin.outlook.datastore.GeneralOutlookPimInterface;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.syncml.ds.client.IDatastore;

public class OutlookContactsInterface extends GeneralOutlookPimInterface {

	private static final String DATA_TYPE = "text/x-vcard";

	public OutlookContactsInterface(IOutlookOperator o, IOutlookDataComposer c, String name) {
		super(o, c, name);
	}
	
	public static IDatastore datastore(String server, String domain, String pwd, Connection sqliteConn) {
		// Both the operator and the composer are built with the one-name-field flag off, so
		// getSameObjId takes the contact-search path.
		OutlookContactsOperator operator = new OutlookContactsOperator(server, domain, pwd, false);
		OutlookContactsInterface inteface = new OutlookContactsInterface(operator, new OutlookContactsComposer(false), DATA_TYPE);
		GeneralDatastore datastore = new GeneralDatastore(inteface, sqliteConn, getSyncSourceId(sqliteConn, 0));
		return datastore;
	}
}
