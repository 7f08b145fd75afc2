/*
 * Shared WBXML vocabulary and helpers for the email, account and folder structs. createParser and
 * createSerializer both register the three tag tables on code pages 0, 1 and 2, which is what lets
 * the XmlHelp classes decode what they encode. putTagText and bypassTag are the write and skip
 * steps those helpers build on. printXml with parserData dumps any encoded document to the log for
 * inspection.
 */
package oms.ods.protocol.email;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class EmailXml {
	/**
	 * These are for use with the EmailStruct
	 */
	public static final String EMAIL_TAG = "Email";
	public static final String UIDL_TAG = "uidl";
	public static final String MSGBOX_TAG = "msgbox";
	public static final String FROM_TAG = "from";
	public static final String FROM_DISPLAY_TAG = "from_display";
	public static final String TO_TAG = "to";
	public static final String TO_DISPLAY_TAG = "to_display";
	public static final String CC_TAG = "cc";
	public static final String BCC_TAG = "bcc";
	public static final String REPLY_TO_TAG = "replyto";
	public static final String DATE_TAG = "date";
	public static final String SUBJECT_TAG = "subject";
	public static final String HEADERS_TAG = "headers";
	public static final String EMAIL_FLAGS_TAG = "flags";
	public static final String READ_SIZE_TAG = "readsize";
	public static final String TOTAL_SIZE_TAG = "totalsize";
	public static final String MEETING_TAG = "meeting";
	public static final String EMAIL_ACCOUNT_TAG = "account";
	public static final String EMAIL_READ = "read";
	public static final String EMAIL_FORWARD = "forward";
	public static final String EMAIL_REPLY = "replied";
	public static final String EMAIL_RECEIVED = "received";
	public static final String EMAIL_CREATED = "created";
	public static final String EMAIL_MODIFY = "modified";
	public static final String EMAIL_DELETE = "deleted";
	public static final String EMAIL_FLAG = "flagged";
	public static final String EMAIL_ITEM = "emailitem";
	public static final String EMAIL_ITEM_ENC = "enc";
	public static final String EMAIL_EXT = "Ext";
	public static final String EMAIL_XNAME = "XNam";
	public static final String EMAIL_XVAL = "XVal";
	public static final String EMAIL_TRACK_FLAG = "track_flag";
	public static final String EMAIL_UUID = "uuid";

	/**
	 * These are for use with the EmailAccountStruct
	 */
	public static final String ACCOUNT_TAG = "account";
	public static final String USERNAME_TAG = "username";
	public static final String PASSWORD_TAG = "password";
	public static final String ACCOUNT_TYPE_TAG = "type";
	public static final String INSERVER_TAG = "inserver";
	public static final String INPORT_TAG = "inport";
	public static final String OUTSERVER_TAG = "outserver";
	public static final String OUTPORT_TAG = "outport";
	public static final String FROM_NAME_TAG = "fromname";
	public static final String FROM_ADDRESS_TAG = "fromaddress";
	public static final String REPLY_TO_NAME_TAG = "replytoname";
	public static final String REPLY_TO_ADDRESS_TAG = "replytoaddress";
	public static final String COPY_ADDRESS_TAG = "copyaddress";
	public static final String NEXT_FETCH_TIME_TAG = "nextfetchtime";
	public static final String SMS_TAG = "sms";
	public static final String APN_TAG = "apn";
	public static final String COMPANYID_TAG = "companyid";
	public static final String SIGNATURE_TAG = "signature";
	public static final String ATTCONVER_TAG = "attconver";
	public static final String AUTO_DELETE_DAYS_TAG = "autodeletedays";
	public static final String LAST_AUTO_DELETE_TIME_TAG = "lastautodeletetime";
	public static final String PROXY_ADDRESS_TAG = "proxyaddress";
	public static final String SERVER_CID_TAG = "servercid";
	public static final String PROXY_PORT_TAG = "proxyport";
	public static final String IMSI_TAG = "imsi";
	public static final String SECUREPSW_TAG = "securepsw";
	public static final String ACCOUNT_FLAGS_TAG = "flags";

	/**
	 * These are for use with the folder struct
	 */
	public static final String FOLDER_TAG = "folder";
	public static final String FOLDER_NAME_TAG = "name";
	public static final String FOLDER_TYPE_TAG = "type";
	public static final String FOLDER_ACCOUNT_TAG = "account";
	public static final String FOLDER_SORTT_TYPE_TAG = "sortttype";
	public static final String FOLDER_PARENT = "parent";
	public static final String FOLDER_PATH = "path";

	/**
	 * Each table lists its page's tags in order, and both codec factories register these same
	 * arrays. The order must therefore stay identical on both ends, because encoded data relies on
	 * both ends seeing the same table.
	 */
	public static final String[] TAG_TABLE_EMAIL = { EMAIL_TAG, UIDL_TAG,
			MSGBOX_TAG, FROM_TAG, FROM_DISPLAY_TAG, TO_TAG, TO_DISPLAY_TAG,
			CC_TAG, BCC_TAG, REPLY_TO_TAG, DATE_TAG, SUBJECT_TAG, HEADERS_TAG,
			EMAIL_FLAGS_TAG, READ_SIZE_TAG, TOTAL_SIZE_TAG, MEETING_TAG,
			EMAIL_ACCOUNT_TAG, EMAIL_READ, EMAIL_FORWARD, EMAIL_REPLY,
			EMAIL_RECEIVED, EMAIL_CREATED, EMAIL_MODIFY, EMAIL_DELETE,
			EMAIL_FLAG, EMAIL_ITEM, EMAIL_ITEM_ENC, EMAIL_EXT, EMAIL_XNAME,
			EMAIL_XVAL, EMAIL_TRACK_FLAG, EMAIL_UUID };

	/**
	 * Code page 1; ACCOUNT_TYPE_TAG is listed, though the account helper does not read or write
	 * it.
	 */
	public static final String[] TAG_TABLE_ACCOUNT = { ACCOUNT_TAG,
			USERNAME_TAG, PASSWORD_TAG, ACCOUNT_TYPE_TAG, INSERVER_TAG,
			INPORT_TAG, OUTSERVER_TAG, OUTPORT_TAG, FROM_NAME_TAG,
			FROM_ADDRESS_TAG, REPLY_TO_NAME_TAG, REPLY_TO_ADDRESS_TAG,
			COPY_ADDRESS_TAG, NEXT_FETCH_TIME_TAG, SMS_TAG, APN_TAG,
			COMPANYID_TAG, SIGNATURE_TAG, ATTCONVER_TAG, AUTO_DELETE_DAYS_TAG,
			LAST_AUTO_DELETE_TIME_TAG, PROXY_ADDRESS_TAG, SERVER_CID_TAG,
			PROXY_PORT_TAG, IMSI_TAG, SECUREPSW_TAG, ACCOUNT_FLAGS_TAG, };

	public static final String[] TAG_TABLE_FOLDER = { FOLDER_TAG,
			FOLDER_NAME_TAG, FOLDER_TYPE_TAG, FOLDER_SORTT_TYPE_TAG,
			FOLDER_ACCOUNT_TAG, FOLDER_PARENT, FOLDER_PATH };

	/**
	 * Debug aid that decodes WBXML bytes with the shared tables and logs them as tag text; any
	 * failure is printed, never thrown.
	 */
	public static void printXml(byte[] src) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(src);
			WbxmlParser parser = createParser();
			parser.setInput(in, "UTF-8");
			parserData(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every token with nextToken rather than next, appending start tags, text and extension
	 * data to a buffer. It logs the buffer at each end tag, so each log line ends with one closing
	 * element; attributes are not shown.
	 */
	public static void parserData(XmlPullParser parser) {
		boolean done = false;
		StringBuilder builder = new StringBuilder();
		try {
			do {
				int parserEvent = parser.nextToken();
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					builder.append("<").append(parser.getName()).append(">");
					break;
				case XmlPullParser.TEXT:
					builder.append(parser.getText());
					break;
				case XmlPullParser.END_TAG:
					builder.append("</").append(parser.getName()).append(">")
							.append("\n");
					Log.d("EmailXml", builder.toString());
					builder = new StringBuilder();
					break;
				case XmlPullParser.END_DOCUMENT:
					done = true;
					break;
				case 64: // WBXML extension data
					// The cast means this branch only works for a WbxmlParser; the bytes are
					// turned into a String with the platform default charset.
					builder.append(new String((byte[]) ((WbxmlParser) parser)
							.getWapExtensionData()));
					break;
				default:
					break;
				}
			} while (!done);
			// Logs whatever was gathered after the last end tag.
			Log.d("EmailXml", builder.toString());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one complete element: start tag, optional text and end tag. An IOException from the
	 * serializer is passed to the caller.
	 */
	public static void putTagText(XmlSerializer serializer, String tag,
			String text) throws IOException {
		serializer.startTag(null, tag);

		// Null text gives an empty element
		if (text != null) {
			serializer.text(text);
		}
		serializer.endTag(null, tag);
	}

	/**
	 * Skips the current element with all its children. Call it with the parser on that element's
	 * START_TAG; it records that depth and advances until an END_TAG at the same depth. It leaves
	 * the parser on that end tag, so the caller's next call to next moves past the element. For
	 * example, starting on x at depth 2 with a child y, it passes y's start and end at depth 3 and
	 * stops at x's end at depth 2.
	 */
	public static void bypassTag(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int start = parser.getDepth();
		boolean done = false;

		int parserEvent = parser.getEventType();
		while (!done) {
			switch (parserEvent) {
			case XmlPullParser.END_TAG:
				if (parser.getDepth() == start) {
					done = true;
				}
				break;
			// A truncated document ends the skip instead of looping forever.
			case XmlPullParser.END_DOCUMENT:
				done = true;
				break;
			default:
				break;
			}
			if (!done) {
				parserEvent = parser.next();
			}
		}
	}

	/**
	 * A new parser is made per call, so each parse starts with its own state.
	 */
	public static WbxmlParser createParser() {
		WbxmlParser parser = new WbxmlParser();
		parser.setTagTable(0, TAG_TABLE_EMAIL);
		parser.setTagTable(1, TAG_TABLE_ACCOUNT);
		parser.setTagTable(2, TAG_TABLE_FOLDER);
		return parser;
	}

	public static WbxmlSerializer createSerializer() {
		// The string given to the constructor is passed as is; the page numbers below must match
		// createParser.
		WbxmlSerializer serializer = new WbxmlSerializer("X-BORQS-EMAIL");
		serializer.setTagTable(0, TAG_TABLE_EMAIL);
		serializer.setTagTable(1, TAG_TABLE_ACCOUNT);
		serializer.setTagTable(2, TAG_TABLE_FOLDER);
		return serializer;
	}
}
