/*
 * Converts an SmsStruct to and from XML with a send_sms root and Address, Content and SentDate
 * children. composeMessageXml writes the document with kXML into a byte array, and returns null if
 * serialization throws. parseMessageXml pulls events from UTF-8 bytes into a new SmsStruct. On a
 * parse error it returns whatever fields were set before the error.
 */
package oms.ods.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.ods.OdsLog;
import oms.ods.protocol.BaseXmlHelper;
import oms.ods.protocol.message.SmsStruct;
import oms.syncml.ds.xml.SyncmlXml;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MessageXmlBuilder {
	private final String TAG = "MessageXmlBuilder";
	
	public byte[] composeMessageXml(SmsStruct smsObj){
		try {
			XmlSerializer serializer = new KXmlSerializer();
		    ByteArrayOutputStream xmlOutputStream = new ByteArrayOutputStream();
		    serializer.setOutput(xmlOutputStream, null);
		    
		    serializer.startDocument(null, null);
		    serializer.startTag(null, "send_sms");
		    BaseXmlHelper.putTagText(serializer, "Address", smsObj.address);
		    BaseXmlHelper.putTagText(serializer, "Content", smsObj.body);
		    // SentDate is written as the long's decimal text, which parseMessageXml reads back
		    // with Long.parseLong.
		    BaseXmlHelper.putTagText(serializer, "SentDate", new Long(smsObj.sentDate).toString());
		    serializer.endTag(null, "send_sms");
		    serializer.endDocument();
		    serializer.flush();

		    return xmlOutputStream.toByteArray();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public SmsStruct parseMessageXml(byte[] data){
		OdsLog.d(TAG, new String(data));
		
		SmsStruct dummy = new SmsStruct();
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			boolean finished = false;
			do{
				int eventType = parser.next();
				switch(eventType){
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					// The root element is only stepped into; its children arrive as later
					// START_TAG events.
					if("send_sms".equals(tag)){
					}
					else if("Address".equals(tag)){
						dummy.address = parser.nextText();
					}
					else if("Content".equals(tag)){
						dummy.body = parser.nextText();
					}
					else if("SentDate".equals(tag)){
						// Non-numeric text throws NumberFormatException, which propagates to the
						// caller.
						dummy.sentDate = Long.parseLong(parser.nextText());
					}
					else{
						SyncmlXml.bypassTag(parser);
					}
					break;
					
				case XmlPullParser.END_DOCUMENT:
				// nextText leaves the parser on each known child's end tag, and the next call to
				// next() moves past it, so the first END_TAG seen here is normally the root's
				// close. Text events between elements fall through the switch.
				case XmlPullParser.END_TAG:
					finished = true;
					break;
				}
			}while(finished==false);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return dummy;
	}
}
