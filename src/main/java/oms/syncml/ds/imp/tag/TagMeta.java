/*
 * Holds a Meta element: eight text children kept as strings and a nested Anchor. parse reads the
 * children in any order; a repeated child overwrites the earlier value, and an unknown child is
 * skipped. put writes only the children that are set, in a fixed order, so the output order need
 * not match the input.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Meta; its children are MetInf elements (code page 1).
 */
public class TagMeta implements ITag {

	public String Format;
	public String Type;
	public String Mark;
	public String Size;
	public TagAnchor Anchor;
	public String Version;
	public String NextNonce;
	public String MaxMsgSize;
	public String MaxObjSize;

	public TagMeta() {
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Moves from the Meta start tag to the first child's start tag. Each branch below must
		// leave the parser on the tag after that child, which readText and ignoreTag do and the
		// nested Anchor parse is relied on to do.
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("Format".equals(name)) {
				this.Format = SyncmlXml.readText(parser);
			} else if ("Type".equals(name)) {
				this.Type = SyncmlXml.readText(parser);
			} else if ("Mark".equals(name)) {
				this.Mark = SyncmlXml.readText(parser);
			} else if ("Size".equals(name)) {
				this.Size = SyncmlXml.readText(parser);
			} else if ("Anchor".equals(name)) {
				this.Anchor = new TagAnchor();
				this.Anchor.parse(parser);
			} else if ("Version".equals(name)) {
				this.Version = SyncmlXml.readText(parser);
			} else if ("NextNonce".equals(name)) {
				this.NextNonce = SyncmlXml.readText(parser);
			} else if ("MaxMsgSize".equals(name)) {
				this.MaxMsgSize = SyncmlXml.readText(parser);
			} else if ("MaxObjSize".equals(name)) {
				this.MaxObjSize = SyncmlXml.readText(parser);
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Steps past Meta's end tag to whatever tag follows it, so the caller's loop sees its next
		// sibling or its own end tag.
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Meta");
		putText(serializer, "Format", this.Format);
		putText(serializer, "Type", this.Type);
		putText(serializer, "Mark", this.Mark);
		putText(serializer, "Size", this.Size);
		if (this.Anchor != null) {
			this.Anchor.put(serializer);
		}
		putText(serializer, "Version", this.Version);
		putText(serializer, "NextNonce", this.NextNonce);
		putText(serializer, "MaxMsgSize", this.MaxMsgSize);
		putText(serializer, "MaxObjSize", this.MaxObjSize);
		serializer.endTag(null, "Meta");
	}

	/**
	 * A null value writes nothing at all, whereas putTagText alone would write an empty element.
	 */
	private static void putText(XmlSerializer serializer, String name, String text)
			throws IOException {
		if (text != null) {
			SyncmlXml.putTagText(serializer, name, text);
		}
	}

	public String name() {
		return "Meta";
	}
}
