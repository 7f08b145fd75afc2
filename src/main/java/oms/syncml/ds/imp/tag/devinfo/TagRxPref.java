/*
 * Holds a content type and its version for a data store's receive preference. TagTxPref reuses it
 * and changes only the element name.
 */
package oms.syncml.ds.imp.tag.devinfo;

import java.io.IOException;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagRxPref implements ITag {

	public String CTType;
	public String VerCT;

	public TagRxPref() {
	}

	public TagRxPref(String ctType, String verCT) {
		this.CTType = ctType;
		this.VerCT = verCT;
	}

	/**
	 * parse does not check the element name, so the same method reads both Rx-Pref and Tx-Pref.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CTType".equals(name)) {
				this.CTType = SyncmlXml.readText(parser);
			} else if ("VerCT".equals(name)) {
				this.VerCT = SyncmlXml.readText(parser);
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		// Uses name() instead of a literal, so a TagTxPref writes Tx-Pref around the same two
		// children.
		serializer.startTag(null, name());
		// Both children are always written, a null value as an empty element.
		SyncmlXml.putTagText(serializer, "CTType", this.CTType);
		SyncmlXml.putTagText(serializer, "VerCT", this.VerCT);
		serializer.endTag(null, name());
	}

	public String name() {
		return "Rx-Pref";
	}
}
