/*
 * Maps one MapItem element to its two optional children, Target and Source. parse fills them from
 * a pull parser, and put writes them back in Target, Source order, leaving out any that is null.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagMapItem implements ITag {

	public TagTarget Target;
	public TagSource Source;

	public TagMapItem() {
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Called on the MapItem start tag, this moves to the first child's start tag. For an empty
		// MapItem it lands on MapItem's own end tag instead, which ends the loop at once.
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("Target".equals(name)) {
				this.Target = new TagTarget();
				this.Target.parse(parser);
			} else if ("Source".equals(name)) {
				this.Source = new TagSource();
				this.Source.parse(parser);
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "MapItem");
		if (this.Target != null) {
			this.Target.put(serializer);
		}
		if (this.Source != null) {
			this.Source.put(serializer);
		}
		serializer.endTag(null, "MapItem");
	}

	public String name() {
		return "MapItem";
	}
}
