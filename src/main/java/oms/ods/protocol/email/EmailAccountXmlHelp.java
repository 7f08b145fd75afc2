/*
 * Converts an EmailAccountStruct to WBXML bytes and back. composeEmailAccountXml writes one
 * account element whose children each carry one field as text, with numbers turned into decimal
 * strings. parseEmailAccount scans for that element and hands the parser to handleAccount, which
 * reads children by tag name until the account's end tag. Both sides build their codec through
 * EmailXml, so they share the same tag tables, and they must keep doing so for the bytes to
 * round-trip. Failures are printed and turned into a null or partly filled result rather than
 * thrown.
 */
package oms.ods.protocol.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmailAccountXmlHelp {

	/**
	 * Builds the bytes in memory and returns null if the serializer throws, so callers must check
	 * for null.
	 */
	public static byte[] composeEmailAccountXml(EmailAccountStruct struct) {
		try {
			WbxmlSerializer serializer = EmailXml.createSerializer();
			ByteArrayOutputStream actOut = new ByteArrayOutputStream();
			// Output and document must be set before any tag is written; a null encoding is passed
			// here, and UTF-8 is declared at startDocument.
			serializer.setOutput(actOut, null);
			serializer.startDocument("UTF-8", null);
			serializer.startTag(null, EmailXml.ACCOUNT_TAG);
			// Each call writes a complete element; a null string field yields an empty element
			// rather than being skipped, unlike the folder path.
			EmailXml.putTagText(serializer, EmailXml.USERNAME_TAG,
					struct.username);
			EmailXml.putTagText(serializer, EmailXml.PASSWORD_TAG,
					struct.password);
			EmailXml.putTagText(serializer, EmailXml.INSERVER_TAG,
					struct.inserver);
			// Ints and longs are written with String.valueOf, for example inport 993 becomes the
			// text 993, matching the parseInt and parseLong calls in handleAccount.
			EmailXml.putTagText(serializer, EmailXml.INPORT_TAG,
					String.valueOf(struct.inport));
			EmailXml.putTagText(serializer, EmailXml.OUTSERVER_TAG,
					struct.outserver);
			EmailXml.putTagText(serializer, EmailXml.OUTPORT_TAG,
					String.valueOf(struct.ourport));
			EmailXml.putTagText(serializer, EmailXml.FROM_NAME_TAG,
					struct.fromName);
			EmailXml.putTagText(serializer, EmailXml.FROM_ADDRESS_TAG,
					struct.fromAddress);
			EmailXml.putTagText(serializer, EmailXml.REPLY_TO_NAME_TAG,
					struct.replyToName);
			EmailXml.putTagText(serializer, EmailXml.REPLY_TO_ADDRESS_TAG,
					struct.replyToAddress);
			EmailXml.putTagText(serializer, EmailXml.COPY_ADDRESS_TAG,
					struct.copyAddress);
			EmailXml.putTagText(serializer, EmailXml.NEXT_FETCH_TIME_TAG,
					String.valueOf(struct.nextFetchTime));
			EmailXml.putTagText(serializer, EmailXml.SMS_TAG, struct.sms);
			EmailXml.putTagText(serializer, EmailXml.APN_TAG, struct.apn);
			EmailXml.putTagText(serializer, EmailXml.COMPANYID_TAG,
					struct.companyId);
			EmailXml.putTagText(serializer, EmailXml.SIGNATURE_TAG,
					struct.signature);
			EmailXml.putTagText(serializer, EmailXml.ACCOUNT_FLAGS_TAG,
					String.valueOf(struct.flags));
			EmailXml.putTagText(serializer, EmailXml.IMSI_TAG, struct.imsi);
			EmailXml.putTagText(serializer, EmailXml.ATTCONVER_TAG,
					String.valueOf(struct.attconver));
			EmailXml.putTagText(serializer, EmailXml.AUTO_DELETE_DAYS_TAG,
					String.valueOf(struct.autodeletedays));
			EmailXml.putTagText(serializer, EmailXml.LAST_AUTO_DELETE_TIME_TAG,
					String.valueOf(struct.lastautodeletetime));
			EmailXml.putTagText(serializer, EmailXml.PROXY_ADDRESS_TAG,
					struct.proxyaddress);
			EmailXml.putTagText(serializer, EmailXml.PROXY_PORT_TAG,
					String.valueOf(struct.proxyport));
			EmailXml.putTagText(serializer, EmailXml.SERVER_CID_TAG,
					struct.servercid);
			EmailXml.putTagText(serializer, EmailXml.SECUREPSW_TAG,
					struct.securePsw);

			serializer.endTag(null, EmailXml.ACCOUNT_TAG);
			serializer.endDocument();
			// Flush before reading the buffer so no bytes stay held in the serializer.
			serializer.flush();
			byte[] xmlValue = actOut.toByteArray();
			return xmlValue;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the account read from the first account element met, or null if none is met or the
	 * input cannot be read at all; a null src ends up in the generic catch.
	 */
	public static EmailAccountStruct parseEmailAccount(byte[] src) {

		EmailAccountStruct struct = null;
		boolean done = false;
		WbxmlParser parser = EmailXml.createParser();

		try {
			parser.setInput(new ByteArrayInputStream(src), null);
			do {
				// Each pass takes one event; after handleAccount or bypassTag the parser sits on
				// an end tag, so the next event is the following element or the document end.
				int parserEvent = parser.next();
				switch (parserEvent) {
				case XmlPullParser.START_TAG: {
					String tagName = parser.getName();
					if (EmailXml.ACCOUNT_TAG.equals(tagName)) {
						struct = handleAccount(parser);
					} else {
						// Elements other than account are skipped whole, including their children.
						EmailXml.bypassTag(parser);
					}
				}
					break;
				case XmlPullParser.END_DOCUMENT:
				// An end tag here belongs to an enclosing element, so reading stops at the first
				// one.
				case XmlPullParser.END_TAG:
					done = true;
					break;
				default:
					break;
				}
			} while (!done);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return struct;

	}

	/**
	 * Reads the account's child elements until the account's own end tag; the parser must be on
	 * the account start tag. Children consume their end tags through nextText or bypassTag, so the
	 * first END_TAG this loop sees closes the account.
	 */
	private static EmailAccountStruct handleAccount(WbxmlParser parser) {

		boolean done = false;
		// Fields whose element is absent keep Java defaults: null strings and zero numbers.
		EmailAccountStruct email = new EmailAccountStruct();
		try {
			while (!done) {
				int parserEvent = parser.next();
				switch (parserEvent) {
				case XmlPullParser.START_TAG: {
					String tagName = parser.getName();
					if (EmailXml.USERNAME_TAG.equals(tagName)) {
						email.username = parser.nextText();
					} else if (EmailXml.PASSWORD_TAG.equals(tagName)) {
						email.password = parser.nextText();
					} else if (EmailXml.INSERVER_TAG.equals(tagName)) {
						email.inserver = parser.nextText();
					} else if (EmailXml.INPORT_TAG.equals(tagName)) {
						String temp = parser.nextText();
						// An empty or non-numeric value throws NumberFormatException, which is
						// caught below. The struct is then returned with only the fields before it
						// set, and parseEmailAccount skips the remaining children.
						email.inport = Integer.parseInt(temp);
					} else if (EmailXml.OUTSERVER_TAG.equals(tagName)) {
						email.outserver = parser.nextText();
					} else if (EmailXml.OUTPORT_TAG.equals(tagName)) {
						String temp = parser.nextText();
						email.ourport = Integer.parseInt(temp);
					} else if (EmailXml.FROM_NAME_TAG.equals(tagName)) {
						email.fromName = parser.nextText();
					} else if (EmailXml.FROM_ADDRESS_TAG.equals(tagName)) {
						email.fromAddress = parser.nextText();
					} else if (EmailXml.REPLY_TO_NAME_TAG.equals(tagName)) {
						email.replyToName = parser.nextText();
					} else if (EmailXml.REPLY_TO_ADDRESS_TAG.equals(tagName)) {
						email.replyToAddress = parser.nextText();
					} else if (EmailXml.COPY_ADDRESS_TAG.equals(tagName)) {
						email.copyAddress = parser.nextText();
					} else if (EmailXml.NEXT_FETCH_TIME_TAG.equals(tagName)) {
						String temp = parser.nextText();
						email.nextFetchTime = Long.parseLong(temp);
					} else if (EmailXml.SMS_TAG.equals(tagName)) {
						email.sms = parser.nextText();
					} else if (EmailXml.APN_TAG.equals(tagName)) {
						email.apn = parser.nextText();
					} else if (EmailXml.COMPANYID_TAG.equals(tagName)) {
						email.companyId = parser.nextText();
					} else if (EmailXml.SIGNATURE_TAG.equals(tagName)) {
						email.signature = parser.nextText();
					} else if (EmailXml.ACCOUNT_FLAGS_TAG.equals(tagName)) {
						String temp = parser.nextText();
						email.flags = Integer.parseInt(temp);
					} else if (EmailXml.IMSI_TAG.equals(tagName)) {
						email.imsi = parser.nextText();
					} else if (EmailXml.ATTCONVER_TAG.equals(tagName)) {
						String temp = parser.nextText();
						email.attconver = Integer.parseInt(temp);
					} else if (EmailXml.AUTO_DELETE_DAYS_TAG.equals(tagName)) {
						String temp = parser.nextText();
						email.autodeletedays = Long.parseLong(temp);
					} else if (EmailXml.LAST_AUTO_DELETE_TIME_TAG
							.equals(tagName)) {
						String temp = parser.nextText();
						email.lastautodeletetime = Long.parseLong(temp);
					} else if (EmailXml.PROXY_ADDRESS_TAG.equals(tagName)) {
						email.proxyaddress = parser.nextText();
					} else if (EmailXml.PROXY_PORT_TAG.equals(tagName)) {
						String temp = parser.nextText();
						email.proxyport = Integer.parseInt(temp);
					} else if (EmailXml.SERVER_CID_TAG.equals(tagName)) {
						email.servercid = parser.nextText();
					} else if (EmailXml.SECUREPSW_TAG.equals(tagName)) {
						email.securePsw = parser.nextText();
					} else {
						// Unknown children, and the type tag, are skipped.
						EmailXml.bypassTag(parser);
					}
				}
					break;
				case XmlPullParser.END_TAG:
					done = true;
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
		return email;
	}
}
