/*
 * Holds a Results element: reference fields, an optional Meta and a list of Items. parse collects
 * Items in document order and keeps only the last value of each single child. put always writes
 * CmdID and CmdRef, as empty elements when null, writes the other single fields only when set, and
 * then writes the Items in list order.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagResults implements ITag {

	public String CmdID;
	public String MsgRef;
	public String CmdRef;
	public TagMeta Meta;
	public String TargetRef;
	public String SourceRef;
	/**
	 * Starts empty and is never null, so put can loop over it without a check; addItem and parse
	 * both append to it.
	 */
	public List<TagItem> Items = new LinkedList<TagItem>();

	public TagResults() {
	}

	public void addItem(TagItem item) {
		this.Items.add(item);
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name)) {
				this.CmdID = SyncmlXml.readText(parser);
			} else if ("MsgRef".equals(name)) {
				this.MsgRef = SyncmlXml.readText(parser);
			} else if ("CmdRef".equals(name)) {
				this.CmdRef = SyncmlXml.readText(parser);
			} else if ("Meta".equals(name)) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else if ("TargetRef".equals(name)) {
				this.TargetRef = SyncmlXml.readText(parser);
			} else if ("SourceRef".equals(name)) {
				this.SourceRef = SyncmlXml.readText(parser);
			} else if ("Item".equals(name)) {
				TagItem item = new TagItem();
				item.parse(parser);
				this.Items.add(item);
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Moves past the Results end tag. Without this step the enclosing body loop would stay on
		// this end tag and stop reading early.
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Results");
		SyncmlXml.putTagText(serializer, "CmdID", this.CmdID);
		if (this.MsgRef != null) {
			SyncmlXml.putTagText(serializer, "MsgRef", this.MsgRef);
		}
		SyncmlXml.putTagText(serializer, "CmdRef", this.CmdRef);
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		if (this.TargetRef != null) {
			SyncmlXml.putTagText(serializer, "TargetRef", this.TargetRef);
		}
		if (this.SourceRef != null) {
			SyncmlXml.putTagText(serializer, "SourceRef", this.SourceRef);
		}
		for (TagItem item : this.Items) {
			item.put(serializer);
		}
		serializer.endTag(null, "Results");
	}

	public String name() {
		return "Results";
	}
}
