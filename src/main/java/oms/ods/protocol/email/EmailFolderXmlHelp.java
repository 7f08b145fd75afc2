/*
 * Converts an EmailFolderStruct to WBXML bytes and back, in the same way as the account helper. It
 * writes one folder element with a child per field, and parses by locating the folder element and
 * reading its children by name. Both directions use EmailXml's codec factories so the tag tables
 * agree; id is not carried.
 */
package oms.ods.protocol.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmailFolderXmlHelp {

	/**
	 * Returns the encoded folder, or null when the serializer throws.
	 */
	public static byte[] composeEmailFolderXml(EmailFolderStruct struct) {
		try {
			WbxmlSerializer serializer = EmailXml.createSerializer();
			ByteArrayOutputStream actOut = new ByteArrayOutputStream();
			serializer.setOutput(actOut, null);
			serializer.startDocument("UTF-8", null);
			serializer.startTag(null, EmailXml.FOLDER_TAG);
			// Numbers are written in decimal, for example parent 0 becomes the text 0.
			EmailXml.putTagText(serializer, EmailXml.FOLDER_ACCOUNT_TAG,
					String.valueOf(struct.accountId));
			EmailXml.putTagText(serializer, EmailXml.FOLDER_NAME_TAG,
					struct.name);
			EmailXml.putTagText(serializer, EmailXml.FOLDER_TYPE_TAG,
					String.valueOf(struct.type));
			EmailXml.putTagText(serializer, EmailXml.FOLDER_SORTT_TYPE_TAG,
					String.valueOf(struct.sortType));
			EmailXml.putTagText(serializer, EmailXml.FOLDER_PARENT,
					String.valueOf(struct.parent));
			// A null path is not written, so it stays unset when parsed back. A null name instead
			// gives an empty element.
			if (struct.path != null) {
				EmailXml.putTagText(serializer, EmailXml.FOLDER_PATH,
						struct.path);
			}
			serializer.endTag(null, EmailXml.FOLDER_TAG);
			serializer.endDocument();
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
	 * Returns the folder from the first folder element found, or null if there is none or input
	 * fails before it; other top-level elements are skipped by bypassTag.
	 */
	public static EmailFolderStruct parseEmailFolder(byte[] src) {

		EmailFolderStruct folder = null;
		boolean done = false;
		WbxmlParser parser = EmailXml.createParser();

		try {
			parser.setInput(new ByteArrayInputStream(src), null);
			do {
				int parserEvent = parser.next();
				switch (parserEvent) {
				case XmlPullParser.START_TAG: {
					String tagName = parser.getName();
					if (EmailXml.FOLDER_TAG.equals(tagName)) {
						folder = handleFolder(parser);
					} else {
						EmailXml.bypassTag(parser);
					}
				}
					break;
				case XmlPullParser.END_DOCUMENT:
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
		return folder;

	}

	/**
	 * Expects the parser on the folder start tag and returns at its end tag. Each child is fully
	 * consumed by nextText or bypassTag, so the first END_TAG seen is the folder's.
	 */
	private static EmailFolderStruct handleFolder(WbxmlParser parser) {

		boolean done = false;
		// Absent children leave a null name or path and zero numbers.
		EmailFolderStruct folder = new EmailFolderStruct();
		try {
			while (!done) {
				int parserEvent = parser.next();
				switch (parserEvent) {
				case XmlPullParser.START_TAG: {
					String tagName = parser.getName();
					if (EmailXml.FOLDER_NAME_TAG.equals(tagName)) {
						folder.name = parser.nextText();
					} else if (EmailXml.FOLDER_ACCOUNT_TAG.equals(tagName)) {
						String temp = parser.nextText();
						// An empty or non-numeric text throws NumberFormatException, which is
						// caught below. The folder then comes back with only earlier fields set,
						// since parseEmailFolder skips the remaining children.
						folder.accountId = Integer.parseInt(temp);
					} else if (EmailXml.FOLDER_TYPE_TAG.equals(tagName)) {
						String temp = parser.nextText();
						folder.type = Integer.parseInt(temp);
					} else if (EmailXml.FOLDER_SORTT_TYPE_TAG.equals(tagName)) {
						String temp = parser.nextText();
						folder.sortType = Integer.parseInt(temp);
					} else if (EmailXml.FOLDER_PARENT.equals(tagName)) {
						String temp = parser.nextText();
						folder.parent = Integer.parseInt(temp);
					} else if (EmailXml.FOLDER_PATH.equals(tagName)) {
						// path is the only field that may be missing from composed output, in
						// which case it stays null.
						folder.path = parser.nextText();
					} else {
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
		return folder;
	}
}
