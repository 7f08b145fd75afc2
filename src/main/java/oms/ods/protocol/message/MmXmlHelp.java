/*
 * Converts an MmsStruct to a WBXML mms document and back again. create writes the dates, box,
 * folder, sender, subject, status, size and read flag as text children, with the PDU bytes last as
 * a WAP extension; before writing, the folder id is replaced by the number at the end of its
 * client sync path. parse finds the mms element, and handleRecord fills a new MmsStruct.
 * handleRecord skips the from and sub tags and instead takes the subject and sender from the PDU
 * itself. Folder ids are read back without being mapped.
 */
package oms.ods.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.pdu.parse.PduUtil;
import oms.ods.protocol.BaseXmlHelper;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MmXmlHelp {
    /**
     * Nothing is caught here, so an IOException or any runtime serializer error reaches the
     * caller.
     */
    public static byte[] create(MmsStruct mms) throws IOException {
        WbxmlSerializer serializer = MmsXml.createSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.setOutput(out, null);
        serializer.startDocument(null, null);
        serializer.startTag(null, MmsXml.MMS_TAG);

        // date is kept in seconds and scaled to milliseconds for formatting, while recvDate below
        // is formatted as it is. handleRecord divides date by 1000 on the way back, so a date of 5
        // goes out as 5000 ms and returns as 5.
        BaseXmlHelper.putTagText(serializer, MmsXml.DATE_TAG, TextUtils
                .formatDate(mms.date * 1000L));
        BaseXmlHelper.putTagText(serializer, MmsXml.MESSAGE_BOX, String
                .valueOf(mms.msgBox));
        
        BaseXmlHelper.putTagText(serializer, MmsXml.RECV_DATE_TAG, TextUtils
                .formatDate(mms.recvDate));
        // The stored folder id is replaced by the value from getFolderId, which is -1 when the
        // lookup hits an SQLException.
        BaseXmlHelper.putTagText(serializer, MmsXml.FOLDER_ID, String
                .valueOf(getFolderId(mms.folderId)));
        // from and subject are written only for the receiver's use; handleRecord ignores both tags
        // and rebuilds them from the PDU.
        BaseXmlHelper.putTagText(serializer, MmsXml.FROM, mms.from);
        BaseXmlHelper.putTagText(serializer, MmsXml.SUBJECT, mms.subject);
        BaseXmlHelper.putTagText(serializer, MmsXml.STATUS, String.valueOf(mms.status));
        BaseXmlHelper.putTagText(serializer, MmsXml.MESSAGE_SIZE, String.valueOf(mms.msgSize));
        BaseXmlHelper.putTagText(serializer, MmsXml.READ_TAG, String.valueOf(mms.isRead));
        serializer.startTag(null, MmsXml.MMS_PDU);
        // pdu stays the last child: after fetching the extension bytes, handleRecord does not walk
        // to pdu's end tag, so the next END_TAG its loop meets can end the record.
        serializer.writeWapExtension(0xc3,mms.getPdu());
        serializer.endTag(null, MmsXml.MMS_PDU);
        serializer.endTag(null, MmsXml.MMS_TAG);
        serializer.endDocument();
        serializer.flush();
        return out.toByteArray();
    }
    
    /**
     * Maps a local folder id to the integer after the last slash of its client sync path, found
     * with the device info's getSN() value and the shared database connection. A path "x/3" yields
     * 3, and an SQLException yields -1.
     */
    private static int getFolderId(int android_id) {
        int borqs_id = -1;
        try {
            String clientPath = MessageTables.Mms.getClientSyncPath(DeviceInfOperator.getInstance().getDevInfData().getSN(), android_id, DatabaseOperator.instance().getConn());
            String[] paths = clientPath.split("/");
            borqs_id = Integer.parseInt(paths[paths.length-1]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return borqs_id;
    }

    /**
     * Returns null when no mms element appears before the first top-level end; parse and I/O
     * errors propagate to the caller.
     */
    public static MmsStruct parse(byte[] in) throws IOException,
            XmlPullParserException {
        MmsStruct mms = null;
        WbxmlParser parser = MmsXml.createParser();
        parser.setInput(new ByteArrayInputStream(in), null);
        boolean isEnd = false;
        int state = 0;
        while (!isEnd) {
            state = parser.next();
            switch (state) {
            case XmlPullParser.START_TAG:
                if (MmsXml.MMS_TAG.equals(parser.getName())) {
                    mms = handleRecord(parser);
                } else {
                    BaseXmlHelper.bypassTag(parser);
                }
                break;
            case XmlPullParser.END_TAG:
            case XmlPullParser.END_DOCUMENT:
                isEnd = true;
                break;
            default:
                break;
            }
        }
        return mms;
    }

    private static MmsStruct handleRecord(WbxmlParser parser)
            throws XmlPullParserException, IOException {

        MmsStruct mms = new MmsStruct();
        boolean isEnd = false;
        int state = 0;
        while (!isEnd) {
            state = parser.next();
            switch (state) {
            case XmlPullParser.START_TAG:
                String tempString = parser.getName();
                if (MmsXml.MMS_PDU.equals(tempString)) {
                    parser.nextToken();
                    // The cast expects the extension data to be a byte array, the form create
                    // writes it in.
                    byte[] pdu = (byte[]) parser.getWapExtensionData();
                    mms.setPdu(pdu);
                } else if (MmsXml.READ_TAG.equals(tempString)) {
                    mms.isRead = Integer.parseInt(parser.nextText());
                } else if (MmsXml.MESSAGE_SIZE.equals(tempString)) {
                    mms.msgSize = Integer.parseInt(parser.nextText());
                } else if (MmsXml.STATUS.equals(tempString)) {
                    mms.status = Integer.parseInt(parser.nextText());
                } else if (MmsXml.DATE_TAG.equals(tempString)) {
                    // Undoes the millisecond scaling in create, dropping any part below one
                    // second.
                    mms.date = TextUtils.parseDate(parser.nextText()) / 1000L;
                } else if (MmsXml.RECV_DATE_TAG.equals(tempString)) {
                    mms.recvDate = TextUtils.parseDate(parser.nextText());
                } else if (MmsXml.FOLDER_ID.equals(tempString)) {
                    mms.folderId = Integer.parseInt(parser.nextText());
                } else if (MmsXml.MESSAGE_BOX.equals(tempString)) {
                    mms.msgBox = Integer.parseInt(parser.nextText());
                } else {
                    BaseXmlHelper.bypassTag(parser);
                }
                break;
            case XmlPullParser.END_TAG:
                isEnd = true;
                break;
            default:
                break;
            }
        }
        // These run after the loop because both values come from the PDU, and the pdu child may
        // appear anywhere among the others.
        mms.subject = getMmsSummary(mms.getPdu());
        mms.from = getMmsContact(mms.getPdu());

        return mms;

    }

    /**
     * Picks the From address unless it is null or the literal "insert-address-token". Otherwise it
     * joins every To address, each followed by two spaces, so {"A", "B"} gives "A  B  ". With
     * neither, the result is the empty string.
     */
    private static String getMmsContact(byte[] data) {
        PduUtil p = new PduUtil(data);
        String contacts = "";
        if (p.getMmsDefine().getFrom() != null
                && !"insert-address-token".equals(p.getMmsDefine().getFrom())) {
            contacts = p.getMmsDefine().getFrom();
        } else if (p.getMmsDefine().getTo() != null && p.getMmsDefine().getTo().length != 0) {
            StringBuffer sb = new StringBuffer();
            String [] tos = p.getMmsDefine().getTo() ;
            for (String to : tos){
                sb.append( to +"  ");
            }
            contacts = sb.toString();
        }
        return contacts;
    }

    private static String getMmsSummary(byte[] data) {

        PduUtil p = new PduUtil(data);
        String subject = p.getMmsDefine().getMmsSub();
        // When the PDU has no subject or an empty one, the LanguageManager.MESSAGING_UNTITLED text
        // is used instead.
        if (subject == null || subject.isEmpty()) {
            subject = LanguageManager.MESSAGING_UNTITLED;
        }
        return subject;
    }

}
