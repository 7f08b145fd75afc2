/*
 * Converts between EmailFolderStruct objects and XML bytes through the static helpers of
 * EmailFolderXmlHelp; compose expects an EmailFolderStruct, and parse returns the helper's result
 * as a plain Object.
 */
package oms.ods.syncml.datastore.email.folder;

import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailFolderXmlHelp;
import oms.ods.syncml.datastore.IVDataOperator;

public class VEmailFolderOperator implements IVDataOperator {
    public byte[] compose(final Object obj) {
        return EmailFolderXmlHelp.composeEmailFolderXml((EmailFolderStruct)obj);
    }
    
    public Object parse(final byte[] bytes) {
        return EmailFolderXmlHelp.parseEmailFolder(bytes);
    }
}
