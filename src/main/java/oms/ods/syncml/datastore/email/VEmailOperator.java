/*
 * Converts between EmailStruct objects and bytes through one EmailXmlHelp made per instance:
 * compose casts its argument and serialises it, and parse builds the object back from bytes.
 */
package oms.ods.syncml.datastore.email;

import oms.ods.protocol.email.EmailStruct;
import oms.ods.protocol.email.EmailXmlHelp;
import oms.ods.syncml.datastore.IVDataOperator;

public class VEmailOperator implements IVDataOperator {
	public VEmailOperator(){
        emailXmlHelp=new EmailXmlHelp();
    }
    private EmailXmlHelp emailXmlHelp;

    public byte[] compose(final Object obj) {
        return emailXmlHelp.composeEmailXml((EmailStruct)obj);
    }
    
    public Object parse(final byte[] bytes) {
        return emailXmlHelp.parseEmail(bytes);
    }
}
