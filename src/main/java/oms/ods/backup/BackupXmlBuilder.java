/*
 * Converts backup data between objects and XML byte arrays in both directions: a component list
 * (BackupList, with Component elements that each hold entry elements) and a progress record
 * (BackupStatus). Writers and readers are paired, so each reader expects exactly the element names
 * and order its writer produces. BackupWizard passes the output of buildBackupListXml to the
 * working page and rebuilds the selectable item list with buildBackupList. Writers return null
 * after a serialization failure, while readers log the failure and return whatever object they had
 * filled so far.
 */
package oms.ods.backup;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.bru.services.BackupList;
import oms.bru.services.BackupListItem;
import oms.bru.services.BackupListItemEntry;
import oms.bru.services.BackupStatus;
import oms.ods.OdsLog;
import oms.syncml.ds.xml.SyncmlXml;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BackupXmlBuilder {
	private final String TAG = "BackupXmlBuilder";
	/**
	 * Encoding declared in written documents and used to decode parsed input.
	 */
	final public static String XmlEncoding = "UTF-8";

	public byte[] buildBackupListXml(BackupList list) {
		byte[] xmldata = null;
		try {
			XmlSerializer serializer = new KXmlSerializer();
			// Set the output to MemoryCache
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			serializer.setOutput(out, null);
			serializer.startDocument(XmlEncoding, null);
			serializer.startTag(null, "BackupList");
			// version is written before description because buildBackupList reads the two
			// attributes by position, index 0 then index 1.
			serializer.attribute(null, "version", list.version);
			serializer.attribute(null, "description", list.description);
			for (BackupListItem item : list.listItem) {
				serializer.startTag(null, "Component");
				SyncmlXml.putTagText(serializer, "name", item.name);
				SyncmlXml.putTagText(serializer, "id", item.id);
				// An empty description is left out rather than written as an empty element; the
				// reader treats description as optional, so the field comes back with the default
				// a new BackupListItem holds.
				if (0 != item.description.length())
					SyncmlXml
							.putTagText(serializer, "description",
									item.description);
				for (BackupListItemEntry entry : item.listItemEntry) {
					serializer.startTag(null, "entry");
					SyncmlXml.putTagText(serializer, "name", entry.name);
					SyncmlXml.putTagText(serializer, "id", entry.id);
					if (0 != entry.description.length())
						SyncmlXml.putTagText(serializer, "description",
								entry.description);
					serializer.endTag(null, "entry");
				}
				serializer.endTag(null, "Component");
			}
			serializer.endTag(null, "BackupList");
			serializer.endDocument();
			serializer.flush();
			xmldata = out.toByteArray();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xmldata;
	}

	public BackupList buildBackupList(byte[] srcData) {
		// Logs the raw input, decoded with the platform default charset, before parsing.
		OdsLog.d(TAG, new String(srcData));
		BackupList list = new BackupList();
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(srcData), XmlEncoding);
			parser.next();
			// Each require call throws XmlPullParserException if the current event is not the
			// named tag, which stops parsing and returns the list with the items read so far.
			parser.require(XmlPullParser.START_TAG, null, "BackupList");
			// Attributes are read by position, so version must come first and description second,
			// as buildBackupListXml writes them.
			list.version = parser.getAttributeValue(0);
			list.description = parser.getAttributeValue(1);
			parser.nextTag();
			// After nextTag the parser is on either a Component start tag or, for a list with no
			// components, the BackupList end tag, which ends the loop at once.
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "Component");
				BackupListItem item = new BackupListItem();
				list.listItem.add(item);
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "name");
				item.name = parser.nextText();
				parser.require(XmlPullParser.END_TAG, null, "name");
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "id");
				item.id = parser.nextText();
				parser.require(XmlPullParser.END_TAG, null, "id");
				parser.nextTag();
				// description is optional: it is read only when the tag after id is a start tag
				// with that name; otherwise the parser is already on an entry start tag or the
				// Component end tag.
				if (XmlPullParser.END_TAG != parser.getEventType()
						&& parser.getName().equals("description")) {
					parser.require(XmlPullParser.START_TAG, null, "description");
					item.description = parser.nextText();
					parser.require(XmlPullParser.END_TAG, null, "description");
					parser.nextTag();
				}
				// Reads entries until the Component end tag; each entry must hold name, id and an
				// optional description in that order.
				while (XmlPullParser.END_TAG != parser.getEventType()) {
					parser.require(XmlPullParser.START_TAG, null, "entry");
					BackupListItemEntry entry = new BackupListItemEntry();
					item.listItemEntry.add(entry);
					parser.nextTag();
					parser.require(XmlPullParser.START_TAG, null, "name");
					entry.name = parser.nextText();
					parser.require(XmlPullParser.END_TAG, null, "name");
					parser.nextTag();
					parser.require(XmlPullParser.START_TAG, null, "id");
					entry.id = parser.nextText();
					parser.require(XmlPullParser.END_TAG, null, "id");
					parser.nextTag();
					if (XmlPullParser.END_TAG != parser.getEventType()
							&& parser.getName().equals("description")) {
						parser.require(XmlPullParser.START_TAG, null,
								"description");
						entry.description = parser.nextText();
						parser.require(XmlPullParser.END_TAG, null,
								"description");
						parser.nextTag();
					}
					parser.require(XmlPullParser.END_TAG, null, "entry");
					parser.nextTag();
				}
				parser.require(XmlPullParser.END_TAG, null, "Component");
				parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, null, "BackupList");
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
		} catch (XmlPullParserException e) {
			Log.d(TAG, e);
		} catch (IOException e) {
			Log.d(TAG, e);
		}
		return list;
	}

	/**
	 * Parses decimal text, returning 0 for null or unparsable input; for example "42" gives 42 and
	 * "4x" gives 0.
	 */
	private int getInt(String intStr) {
		try {
			return Integer.parseInt(intStr);
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	public BackupStatus buildBackupStatus(byte[] srcData) {
		OdsLog.d(TAG, new String(srcData));
		BackupStatus backup = new BackupStatus();
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(srcData), XmlEncoding);
			parser.next();
			parser.require(XmlPullParser.START_TAG, null, "BackupStatus");
			// The first nextTag moves onto the status start tag; after one full block it lands on
			// the BackupStatus end tag and the loop stops, so if the block repeats, the last
			// values win.
			while (XmlPullParser.END_TAG != parser.nextTag()) {
				parser.require(XmlPullParser.START_TAG, null, "status");
				backup.status = getInt(parser.nextText());
				parser.require(XmlPullParser.END_TAG, null, "status");
				parser.nextTag();

				parser.require(XmlPullParser.START_TAG, null, "totalPercent");
				backup.totalPercent = getInt(parser.nextText());
				parser.require(XmlPullParser.END_TAG, null, "totalPercent");
				parser.nextTag();

				parser.require(XmlPullParser.START_TAG, null,
						"curComponentName");
				// The curComponentName element is stored in curComponentId, mirroring
				// buildBackupStatusXml, which writes curComponentId under that element name.
				backup.curComponentId = parser.nextText();
				parser.require(XmlPullParser.END_TAG, null, "curComponentName");
				parser.nextTag();

				parser.require(XmlPullParser.START_TAG, null,
						"curComponentPercent");
				backup.curComponentPercent = getInt(parser.nextText());
				parser.require(XmlPullParser.END_TAG, null,
						"curComponentPercent");
			}
			parser.require(XmlPullParser.END_TAG, null, "BackupStatus");
			parser.next();
			parser.require(XmlPullParser.END_DOCUMENT, null, null);
		} catch (XmlPullParserException e) {
			Log.d(TAG, e);
		} catch (IOException e) {
			Log.d(TAG, e);
		}
		return backup;
	}

	/**
	 * Writes the four status fields as child elements in the exact order buildBackupStatus
	 * requires, with integers as decimal text.
	 */
	public byte[] buildBackupStatusXml(BackupStatus status) {
		byte[] xmldata = null;
		try {
			XmlSerializer serializer = new KXmlSerializer();
			// Set the output to MemoryCache
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			serializer.setOutput(out, null);
			serializer.startDocument(XmlEncoding, null);
			serializer.startTag(null, "BackupStatus");
			SyncmlXml.putTagText(serializer, "status", new Integer(status.status)
					.toString());
			SyncmlXml.putTagText(serializer, "totalPercent",
					new Integer(status.totalPercent).toString());
			SyncmlXml.putTagText(serializer, "curComponentName",
					status.curComponentId);
			SyncmlXml.putTagText(serializer, "curComponentPercent",
					new Integer(status.curComponentPercent).toString());
			serializer.endTag(null, "BackupStatus");
			serializer.endDocument();
			serializer.flush();
			xmldata = out.toByteArray();
		}catch (IllegalArgumentException e) {
			Log.d(TAG, e);
		} catch (IllegalStateException e) {
			Log.d(TAG, e);
		} catch (IOException e) {
			Log.d(TAG, e);
		}
		return xmldata;
	}
}
