/*
 * Turns an EmailStruct into a WBXML document and back again. composeEmailXml writes an Email
 * element with flag, time, address and id children, then the body as raw WAP extension bytes
 * inside emailitem, then an Ext element with optional XNam and XVal. parseEmail finds the Email
 * element and passes it to handleEmail, which fills a fresh EmailStruct field by field and hands
 * Ext to handleEmailExt. The readers match children by name, so their order in the input does not
 * matter, and unknown tags go to EmailXml.bypassTag. Parsing prints and swallows every exception,
 * while composing does so for I/O, argument and state errors and then returns null.
 */
package oms.ods.protocol.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.syncml.ds.imp.common.Util;
import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmailXmlHelp {
    
    /**
     * Composes the email xml data.
     */
    public static byte[] composeEmailXml(EmailStruct emailStruct) {
        // Any IllegalArgumentException, IllegalStateException or IOException below is printed and
        // swallowed, which leaves emailContent null, so callers must check for a null result.
        WbxmlSerializer emailSerializer = EmailXml.createSerializer();
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byte[] emailContent = null;
        try {
            emailSerializer.setOutput(byteOutputStream, null);
            emailSerializer.startDocument("UTF-8", null);
        
            emailSerializer.startTag(null, "Email");
            // Flags and timestamps go out as decimal text, and handleEmail reads them back with
            // Integer.parseInt or Long.parseLong, so a type change here must be matched there.
            EmailXml.putTagText(emailSerializer, "read", String.valueOf(emailStruct.isRead));
            EmailXml.putTagText(emailSerializer, "forward", String.valueOf(emailStruct.forwarded));
            EmailXml.putTagText(emailSerializer, "replied", String.valueOf(emailStruct.replied));
            EmailXml.putTagText(emailSerializer, "received", String.valueOf(emailStruct.received));
            EmailXml.putTagText(emailSerializer, "created", String.valueOf(emailStruct.created));
            EmailXml.putTagText(emailSerializer, "modified", String.valueOf(emailStruct.modified));
            EmailXml.putTagText(emailSerializer, "deleted", String.valueOf(emailStruct.deleted));
            EmailXml.putTagText(emailSerializer, "flagged", String.valueOf(emailStruct.flagged));
            // Util.formatDate here pairs with Util.parseDate in handleEmail, and the two must
            // agree on the text form.
            EmailXml.putTagText(emailSerializer, "date", Util.formatDate(emailStruct.date));
            EmailXml.putTagText(emailSerializer, "subject", emailStruct.subject);
            EmailXml.putTagText(emailSerializer, "from", emailStruct.from);
            EmailXml.putTagText(emailSerializer, "to", emailStruct.to);
            EmailXml.putTagText(emailSerializer, "account", String.valueOf(emailStruct.accountId));
            EmailXml.putTagText(emailSerializer, "track_flag", String.valueOf(emailStruct.track_flag));
            EmailXml.putTagText(emailSerializer, "uuid", emailStruct.uuid);
            
            emailSerializer.startTag(null, "emailitem");
            // The body is written as raw bytes through a WAP extension with code 0xc3 rather than
            // as text, so any byte value survives; handleEmail gets the bytes back with
            // getWapExtensionData.
            emailSerializer.writeWapExtension(0xc3, emailStruct.emailBody);
            emailSerializer.endTag(null, "emailitem");
            
            // Ext is always written, even when both of its children are left out and it ends up
            // empty.
            emailSerializer.startTag(null, "Ext");
            
            // A null xName or xValue is left out, so it reads back as null.
            if (emailStruct.xName != null) {
                EmailXml.putTagText(emailSerializer, "XNam", emailStruct.xName);
            }
            if (emailStruct.xValue != null) {
                EmailXml.putTagText(emailSerializer, "XVal", emailStruct.xValue);
            }
            emailSerializer.endTag(null, "Ext");
            emailSerializer.endTag(null, "Email");
            emailSerializer.endDocument();
            emailSerializer.flush();

            // This line runs only when every write above has succeeded.
            emailContent = byteOutputStream.toByteArray();
        } catch  (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return emailContent;
    }
    
    /**
     * Parses the input byte array to an EmailStruct.
     */
    public static EmailStruct parseEmail(byte[] rawData) {
        WbxmlParser emailParser = EmailXml.createParser();
        EmailStruct es = null;
        try {
            emailParser.setInput(new ByteArrayInputStream(rawData), null);
            boolean isEnd = false;
            int state = 0;
            // The loop stops at the first top-level END_TAG or END_DOCUMENT, so es stays null when
            // no Email element appears or an error comes before one; any other top-level element
            // is skipped.
            while (!isEnd) {
                state = emailParser.next();
                switch (state) {
                case XmlPullParser.START_TAG:
                    if ("Email".equals(emailParser.getName())) {
                        es = handleEmail(emailParser);
                    } else {
                        EmailXml.bypassTag(emailParser);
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
        } catch  (XmlPullParserException xppe) {
            xppe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return es;
    }
    
    /**
     * Reads the children of one Email element into a new EmailStruct and returns when Email's own
     * end tag arrives. Each nextText call leaves the parser on that child's end tag, so the only
     * END_TAG the switch sees is Email's. On any exception the struct comes back with the fields
     * read so far; for example, a non-numeric read value leaves every field after it at its
     * default.
     */
    private static EmailStruct handleEmail(WbxmlParser parser) {
        EmailStruct es = new EmailStruct();
        boolean isEnd = false;
        int state = 0;
        try {
            while (!isEnd) {
                state = parser.next();
                switch (state) {
                case XmlPullParser.START_TAG:
                    String tempString = parser.getName();
                    if ("read".equals(tempString)) {
                        es.isRead = Integer.parseInt(parser.nextText());
                    } else if ("forward".equals(tempString)) {
                        es.forwarded = Integer.parseInt(parser.nextText());
                    } else if ("replied".equals(tempString)) {
                        es.replied = Integer.parseInt(parser.nextText());
                    } else if ("received".equals(tempString)) {
                        es.received = Long.parseLong(parser.nextText());
                    } else if ("created".equals(tempString)) {
                        es.created = Long.parseLong(parser.nextText());
                    } else if ("modified".equals(tempString)) {
                        es.modified = Long.parseLong(parser.nextText());
                    } else if ("deleted".equals(tempString)) {
                        es.deleted = Integer.parseInt(parser.nextText());
                    } else if ("flagged".equals(tempString)) {
                        es.flagged = Integer.parseInt(parser.nextText());
                    } else if ("subject".equals(tempString)) {
                        es.subject = parser.nextText();
                    } else if ("date".equals(tempString)) {
                        es.date = Util.parseDate(parser.nextText());
                    } else if ("from".equals(tempString)) {
                        es.from = parser.nextText();
                    }else if ("to".equals(tempString)) {
                        es.to = parser.nextText();
                    }else if ("track_flag".equals(tempString)) {
                        es.track_flag = Long.valueOf(parser.nextText());
                    }else if ("uuid".equals(tempString)) {
                        es.uuid = parser.nextText();
                    } else if ("emailitem".equals(tempString)) {
                        // nextToken moves onto the extension event so its bytes can be fetched.
                        // The loop then walks to emailitem's END_TAG, because otherwise the next
                        // outer next() would return that end tag and the switch would end Email
                        // too early.
                        parser.nextToken();
                        es.emailBody = (byte[]) parser.getWapExtensionData();
                        while (parser.getEventType() != XmlPullParser.END_TAG) {
                            parser.next();
                        }
                    } else if ("Ext".equals(tempString)) {
                        handleEmailExt(es, parser);
                    } else if ("account".equals(tempString)) {
                        es.accountId = Integer.parseInt(parser.nextText());
                    } else {
                        EmailXml.bypassTag(parser);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    isEnd = true;
                    break;
                default:
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return es;
        } catch (Exception e) {
            e.printStackTrace();
            return es;
        }
        return es;
    }
    
    /**
     * Fills xName and xValue from Ext's children in either order and returns on Ext's end tag; a
     * missing child leaves its field null, which matches composeEmailXml. Exceptions are printed
     * here and not passed on, so handleEmail keeps reading from wherever the parser stopped.
     */
    private static void handleEmailExt(EmailStruct es, WbxmlParser parser) {
        boolean isEnd = false;
        int state = 0;
        try {
            while (!isEnd) {
                state = parser.next();
                switch (state) {
                    case XmlPullParser.START_TAG:
                        String tempString = parser.getName();
                        if ("XNam".equals(tempString)) {
                            es.xName = parser.nextText();
                        } else if ("XVal".equals(tempString)) {
                            es.xValue = parser.nextText();
                        } else {
                            EmailXml.bypassTag(parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        isEnd = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
