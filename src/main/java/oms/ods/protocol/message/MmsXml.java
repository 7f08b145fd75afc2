/*
 * Builds WBXML parsers and serializers for MMS documents and names the tags they use.
 */
package oms.ods.protocol.message;

import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

public class MmsXml {
    private static final String TAG = "MmsXml";
    
    public static final String MESSAGE_BOX = "msg_box";
    public static final String MMS_TAG = "mms";
    public static final String MMS_RECORD = "record";
    public static final String READ_TAG = "isread";
    public static final String DATE_TAG = "date";
    public static final String FOLDER_ID = "folder_id";
    public static final String MMS_PDU = "pdu";
    public static final String MESSAGE_SIZE = "m_size";
    
    public static final String STATUS = "st";
    public static final String FROM = "from";
    public static final String SUBJECT = "sub";
    public static final String RECV_DATE_TAG = "recvdate";

    /**
     * createParser and createSerializer both install this array as tag table 0, so both sides must
     * use the same array; changing its order or contents changes the token each name is written
     * as.
     */
    public static final String[] TAG_TABLE_0 = { 
        FOLDER_ID, 
        MESSAGE_SIZE, 
        STATUS, 
        FROM,
        SUBJECT,
        MMS_RECORD,
        MMS_PDU,
        MESSAGE_BOX,
        READ_TAG, 
        DATE_TAG,
        RECV_DATE_TAG,
        MMS_TAG};

    public static WbxmlParser createParser() {
        WbxmlParser parser = new WbxmlParser();
        parser.setTagTable(0, TAG_TABLE_0);
        return parser;
    }
    public static WbxmlSerializer createSerializer() {
        WbxmlSerializer s = new WbxmlSerializer("X-BORQS-MMS");
        s.setTagTable(0, TAG_TABLE_0);
        return s;
    }
}
