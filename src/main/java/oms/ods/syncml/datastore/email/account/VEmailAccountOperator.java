/*
 * Converts between EmailAccountStruct objects and XML bytes using the static helpers of
 * EmailAccountXmlHelp; compose casts its argument, so any other type throws ClassCastException.
 */
package oms.ods.syncml.datastore.email.account;

import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailAccountXmlHelp;
import oms.ods.syncml.datastore.IVDataOperator;

public class VEmailAccountOperator implements IVDataOperator{
	public byte[] compose(final Object obj) {
        return EmailAccountXmlHelp.composeEmailAccountXml((EmailAccountStruct) obj);
    }
    
    public Object parse(final byte[] bytes) {
        return EmailAccountXmlHelp.parseEmailAccount(bytes);
    }	
}
