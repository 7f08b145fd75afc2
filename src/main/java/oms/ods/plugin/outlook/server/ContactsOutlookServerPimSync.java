/*
 * Factory for a vCard sync endpoint over an Outlook contacts folder. pimSync builds a matching
 * composer and operator and passes them, with the connection and the text/x-vcard type, to
 * GeneralOutlookPimSync.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.plugin.outlook.datastore.contacts.OutlookContactsComposer;
import oms.ods.plugin.outlook.datastore.contacts.OutlookContactsOperator;
import oms.ods.syncml.datastore.IPimSyncInterface;

public class ContactsOutlookServerPimSync extends GeneralOutlookPimSync {
    
    private  static final String DATA_TYPE = "text/x-vcard";

    private ContactsOutlookServerPimSync(Connection conn, 
            IOutlookOperator outlookOperator, 
            IOutlookDataComposer dataComposer,
            String dataType) 
    {
        super(conn, outlookOperator, dataComposer, dataType);
    }

    public static IPimSyncInterface pimSync(String profile, String store, String folder, boolean useDevInf,
            Connection conn)
    {
        // The flag stays false unless useDevInf is set, and then the device information's
        // contactsNameOneField value decides it. The same flag goes to both the composer and the
        // operator, so parsed data and Outlook writes treat the contact name the same way.
        boolean enableContactNameSingleFiled = false;
        if (useDevInf) {
            enableContactNameSingleFiled = DeviceInfOperator.getInstance().getDevInfData().contactsNameOneField();
        }
        IOutlookDataComposer datacomposer = new OutlookContactsComposer(enableContactNameSingleFiled);
        IOutlookOperator opr = new OutlookContactsOperator(profile, store, folder, enableContactNameSingleFiled);

        return new ContactsOutlookServerPimSync(conn, opr, datacomposer, DATA_TYPE);
    }

}
