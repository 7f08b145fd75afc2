/*
 * Reads and writes a Chal element that holds only an optional Meta. Other children are skipped
 * when parsing, and put writes an empty Chal when Meta is absent.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagChal implements ITag {

	public TagMeta Meta;

	public TagChal() {
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			if ("Meta".equals(parser.getName())) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else {
				SyncmlXml.ignoreTag(parser, parser.getName());
			}
		}
		// Steps past the Chal end tag so the caller's loop sees the next sibling.
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Chal");
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		serializer.endTag(null, "Chal");
	}

	public String name() {
		return "Chal";
	}
}
