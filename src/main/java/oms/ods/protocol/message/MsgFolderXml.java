/*
 * Writes a MsgFolderStruct as plain XML rather than WBXML, as a Folder element with Type and Name
 * children, and reads that form back. Only type and name are carried: id and listName are neither
 * written nor read.
 */
package oms.ods.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MsgFolderXml {
    public static final String FOLDER = "Folder";
    public static final String TYPE = "Type";
    public static final String NAME = "Name";
    
    /**
     * An IOException is printed, and whatever reached the stream so far is returned, which may be
     * an empty or cut-off document.
     */
    public static byte[] create(MsgFolderStruct folder) {
        XmlSerializer s = new KXmlSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            s.setOutput(out, null);
            s.startDocument(null, null);
            s.startTag(null, FOLDER);
            SyncmlXml.putTagText(s, TYPE, Integer.toString(folder.type));
            SyncmlXml.putTagText(s, NAME, folder.name);
            s.endTag(null, FOLDER);
            s.endDocument();
            s.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public static MsgFolderStruct parse(byte[] data) {
        MsgFolderStruct folder = new MsgFolderStruct();
        KXmlParser p = new KXmlParser();
        try {
            // The input is read as UTF-8.
            p.setInput(new ByteArrayInputStream(data), "UTF-8");
            boolean isEnd = false;
            int state = 0;
            while (!isEnd) {
                state = p.next();
                switch (state) {
                case XmlPullParser.START_TAG:
                    String tag = p.getName();
                    // This break leaves only the switch, so the loop carries on into Folder's
                    // children. nextText leaves the parser on each child's end tag, so the next
                    // END_TAG seen is Folder's own and ends the loop.
                    if (FOLDER.equals(tag)) {
                        break;
                    } else if (TYPE.equals(tag)) {
                        // A non-numeric Type throws NumberFormatException out of parse, because
                        // only XML and I/O exceptions are caught. Those caught exceptions return a
                        // struct holding whatever was read, with type 0 and name null by default.
                        folder.type = Integer.parseInt(p.nextText());
                    } else if (NAME.equals(tag)) {
                        folder.name = p.nextText();
                    } else {
                        SyncmlXml.bypassTag(p);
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
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return folder;
    }
}
