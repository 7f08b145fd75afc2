/*
 * Holds a location made of a LocURI and an optional LocName. It is the base of TagTarget, whose
 * only override is name().
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagSource implements ITag {

	public String LocURI;
	public String LocName;

	public TagSource() {
	}

	public TagSource(String locUri, String locName) {
		this.LocURI = locUri;
		this.LocName = locName;
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("LocURI".equals(name)) {
				this.LocURI = SyncmlXml.readText(parser);
			} else if ("LocName".equals(name)) {
				this.LocName = SyncmlXml.readText(parser);
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		// Uses name() rather than a literal so that a TagTarget writes Target tags around the same
		// body. parse does not check the element name, so both classes share it.
		serializer.startTag(null, name());
		// LocURI is written even when null, as an empty element; LocName is written only when set.
		SyncmlXml.putTagText(serializer, "LocURI", this.LocURI);
		if (this.LocName != null) {
			SyncmlXml.putTagText(serializer, "LocName", this.LocName);
		}
		serializer.endTag(null, name());
	}

	public String name() {
		return "Source";
	}
}
