/*
 * Converts an SmsStruct to a plain-XML Sms element with one child per field, and back again.
 * compose writes every field, strings with putTagText and ints with putTag, after replacing the
 * folder id with the number at the end of its client sync path. parse reads the document once,
 * fills a new SmsStruct by tag name in any order, and skips unknown tags with SyncmlXml.bypassTag.
 * The folder id is read back as written, not mapped back. Except for an SQLException during the
 * folder lookup, errors propagate to the caller.
 */
package oms.ods.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.protocol.BaseXmlHelper;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.syncml.ds.xml.SyncmlXml;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SmsXml {
    private static final String SMSMESSAGE = "Sms";
    private static final String ADDRESS = "Address";
    private static final String PERSON = "Person";
    private static final String SENT_DATE = "SentDate";
    private static final String REV_DATE = "RecDate";
    private static final String PROTOCOL = "Protocol";
    private static final String READ = "Read";
    private static final String STATUS = "Status";
    private static final String TYPE = "Type";
    private static final String REP_PATH_PRESNET = "RepPathParent";
    private static final String SUBJECT = "Subject";
    private static final String CONTENT = "Content";
    private static final String SERVICE_CENTER = "ServiceCenter";
    private static final String FOLDER_ID = "FolderId";
    private static final String BROADCAST = "Broadcast";
    private static final String SECURITY = "Security";
    private static final String LOCKED = "Locked";

    /**
     * Fields are written in a fixed order, but parse matches them by name, so reordering them here
     * does not break reading.
     */
    public static byte[] compose(SmsStruct sms) throws IOException {
        XmlSerializer s = new KXmlSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        s.setOutput(out, null);
        s.startDocument(null, null);
        s.startTag(null, SMSMESSAGE);
        BaseXmlHelper.putTagText(s, ADDRESS, sms.address);
        BaseXmlHelper.putTag(s, PERSON, sms.person);
        // Both dates are formatted as given, without the seconds-to-milliseconds scaling used in
        // the MMS form; parse uses TextUtils.parseDate to turn them back.
        BaseXmlHelper.putTagText(s, SENT_DATE, TextUtils.formatDate(sms.sentDate));
        BaseXmlHelper.putTagText(s, REV_DATE, TextUtils.formatDate(sms.revDate));
        BaseXmlHelper.putTag(s, PROTOCOL, sms.protocol);
        BaseXmlHelper.putTag(s, READ, sms.read);
        BaseXmlHelper.putTag(s, STATUS, sms.status);
        BaseXmlHelper.putTag(s, TYPE, sms.type);
        BaseXmlHelper.putTag(s, REP_PATH_PRESNET, sms.repPathPresent);
        BaseXmlHelper.putTagText(s, SUBJECT, sms.subject);
        BaseXmlHelper.putTagText(s, CONTENT, sms.body);
        BaseXmlHelper.putTagText(s, SERVICE_CENTER, sms.serviceCenter);
        BaseXmlHelper.putTag(s, LOCKED, sms.locked);
        // This sends the mapped id, which is -1 when the path lookup fails with an SQLException.
        BaseXmlHelper.putTag(s, FOLDER_ID, getFolderId(sms.folderId));
        BaseXmlHelper.putTag(s, BROADCAST, sms.broadcast);
        BaseXmlHelper.putTag(s, SECURITY, sms.security);
        
        s.endTag(null, SMSMESSAGE);
        s.endDocument();
        s.flush();
        return out.toByteArray();
    }
    
    /**
     * Does the same lookup as the MMS helper, but against the Sms table: it takes the id after the
     * last slash of the client sync path, so "x/3" yields 3.
     */
    private static int getFolderId(int android_id) {
        int borqs_id = -1;
        try {
            String clientPath = MessageTables.Sms.getClientSyncPath(DeviceInfOperator.getInstance().getDevInfData().getSN(), android_id, DatabaseOperator.instance().getConn());
            String[] paths = clientPath.split("/");
            // If the last segment of the path is not a number, NumberFormatException is thrown; it
            // is not caught here and reaches compose's caller.
            borqs_id = Integer.parseInt(paths[paths.length-1]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return borqs_id;
    }

    /**
     * Whenever it returns, the result is an SmsStruct, even for input with no Sms element, in
     * which case every field keeps its default.
     */
    public static Object parse(byte[] data) throws IOException, XmlPullParserException {
        SmsStruct sms = new SmsStruct();
        KXmlParser p = new KXmlParser();
        p.setInput(new ByteArrayInputStream(data), "UTF-8");
        boolean isEnd = false;
        int state = 0;
        while (!isEnd) {
            state = p.next();
            switch (state) {
            case XmlPullParser.START_TAG:
                String startTag = p.getName();
                // This break leaves only the switch, so the loop goes on into Sms's children.
                // nextText leaves the parser on each child's end tag, so the first END_TAG the
                // switch sees belongs to Sms.
                if (SMSMESSAGE.equals(startTag)) {
                    break;
                } else if (ADDRESS.equals(startTag)) {
                    sms.address = p.nextText();
                } else if (PERSON.equals(startTag)) {
                    // Numeric fields use Integer.parseInt, so an empty or non-numeric value throws
                    // NumberFormatException out of parse.
                    sms.person = Integer.parseInt(p.nextText());
                } else if (SENT_DATE.equals(startTag)) {
                    sms.sentDate = TextUtils.parseDate(p.nextText());
                } else if (REV_DATE.equals(startTag)) {
                    sms.revDate = TextUtils.parseDate(p.nextText());
                } else if (PROTOCOL.equals(startTag)) {
                    sms.protocol = Integer.parseInt(p.nextText());
                } else if (READ.equals(startTag)) {
                    sms.read = Integer.parseInt(p.nextText());
                } else if (STATUS.equals(startTag)) {
                    sms.status = Integer.parseInt(p.nextText());
                } else if (TYPE.equals(startTag)) {
                    sms.type = Integer.parseInt(p.nextText());
                } else if (REP_PATH_PRESNET.equals(startTag)) {
                    sms.repPathPresent = Integer.parseInt(p.nextText());
                } else if (SUBJECT.equals(startTag)) {
                    sms.subject = p.nextText();
                } else if (CONTENT.equals(startTag)) {
                    sms.body = p.nextText();
                } else if (SERVICE_CENTER.equals(startTag)) {
                    sms.serviceCenter = p.nextText();
                } else if (LOCKED.equals(startTag)) {
                    sms.locked = Integer.parseInt(p.nextText());
                } else if (FOLDER_ID.equals(startTag)) {
                    // The id is stored as received; unlike compose, no mapping through the client
                    // sync path happens here.
                    int folderId = Integer.parseInt(p.nextText());
                    sms.folderId = folderId;
                } else if (BROADCAST.equals(startTag)) {
                    sms.broadcast = Integer.parseInt(p.nextText());
                } else if (SECURITY.equals(startTag)) {
                    sms.security = Integer.parseInt(p.nextText());
                } else {
                    SyncmlXml.bypassTag(p);
                }
                break;
            // END_DOCUMENT also stops the loop, so a document that never opens Sms ends without an
            // error.
            case XmlPullParser.END_TAG:
            case XmlPullParser.END_DOCUMENT:
                isEnd = true;
                break;
            default:
                break;
            }
        }
        return sms;
    }

}
