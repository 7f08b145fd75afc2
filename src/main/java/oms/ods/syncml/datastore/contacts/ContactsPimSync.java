/*
 * Builds the contacts sync object, which joins the vCard converter and the contacts store to
 * GeneralPimSync under the text/x-vcard type and CONTACTS_SYNC_KEY. When device info is requested,
 * the converter and the store both get the device's single-name-field setting.
 */
package oms.ods.syncml.datastore.contacts;

import java.sql.Connection;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.syncml.datastore.GeneralPimSync;

public class ContactsPimSync extends GeneralPimSync {

	private static final String DATA_TYPE  = "text/x-vcard";
	
	private ContactsPimSync(VCardOperator vDataOperator,
			ContactsOperator pimOperator, Connection conn) {
		super(conn, "CONTACTS_SYNC_KEY", pimOperator, vDataOperator, DATA_TYPE);
	}

	public static ContactsPimSync pimSync(boolean isNeedDeviceInfo,Connection conn){
		VCardOperator v = new VCardOperator();
		ContactsOperator c = ContactsOperator.instance();
		
		if(isNeedDeviceInfo){
			boolean oneName = DeviceInfOperator.getInstance().getDevInfData().contactsNameOneField();
			v.setOneNameField(oneName);
			c.setOneNameField(oneName);
		}
	
		return new ContactsPimSync(v, c, conn);
	}
}
