/*
 * Reads and writes a Cred element with an optional Meta and Data. parse starts on the Cred start
 * tag, skips unknown children and ends past the end tag. put writes Meta before Data and leaves
 * out either one when null.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Credentials; for basic auth the data is the base64 text of "user:password".
 */
public class TagCred implements ITag {

	public TagMeta Meta;
	/**
	 * Stored as item data; for the format the Meta describes, the caller decodes it.
	 */
	public VItemData Data;

	public TagCred() {
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		// The loop runs while child start tags follow; every child parser must end on the next
		// sibling or on the Cred end tag.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("Meta".equals(name)) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else if ("Data".equals(name)) {
				this.Data = new VItemData();
				this.Data.parse(parser);
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Leaves the parser after the Cred end tag.
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Cred");
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		if (this.Data != null) {
			this.Data.put(serializer);
		}
		serializer.endTag(null, "Cred");
	}

	public String name() {
		return "Cred";
	}
}
