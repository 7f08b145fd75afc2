/*
 * Holds the list of sync types a data store supports, read from and written to repeated SyncType
 * children in list order.
 */
package oms.syncml.ds.imp.tag.devinfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagSyncCap implements ITag {

	/** Supported sync types, "1" (two-way) to "7" (server alerted). */
	public List<String> SyncType = new LinkedList<String>();

	public TagSyncCap() {
	}

	public TagSyncCap(String[] syncTypes) {
		// Copies the array's strings into the list in order, keeping any duplicates.
		this.SyncType.addAll(Arrays.asList(syncTypes));
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("SyncType".equals(name)) {
				// Each SyncType child is appended, so duplicates and order in the input carry
				// through to put.
				this.SyncType.add(SyncmlXml.readText(parser));
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "SyncCap");
		// An empty list writes a SyncCap element with no children.
		for (String type : this.SyncType) {
			SyncmlXml.putTagText(serializer, "SyncType", type);
		}
		serializer.endTag(null, "SyncCap");
	}

	public String name() {
		return "SyncCap";
	}
}
