/*
 * Reads and writes a SyncML Map command. It holds CmdID, optional Target, Source, Cred and Meta,
 * and a list of map items. parse starts on the Map start tag, skips unknown children and ends past
 * the end tag. put writes the children in that order, leaves out absent single parts and writes
 * one element per map item.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagMap implements ITag {

	public String CmdID;
	public TagTarget Target;
	public TagSource Source;
	public TagCred Cred;
	public TagMeta Meta;
	/**
	 * Starts empty and never null, so put can loop without a check; a Map with no items writes no
	 * MapItem elements.
	 */
	public List<TagMapItem> MapItem = new LinkedList<TagMapItem>();

	public TagMap() {
	}

	public void addMapItem(TagMapItem item) {
		this.MapItem.add(item);
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		// The loop runs while child start tags follow; each child parser must end on the next
		// sibling or on the Map end tag.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name)) {
				this.CmdID = SyncmlXml.readText(parser);
			} else if ("Target".equals(name)) {
				this.Target = new TagTarget();
				this.Target.parse(parser);
			} else if ("Source".equals(name)) {
				this.Source = new TagSource();
				this.Source.parse(parser);
			} else if ("Cred".equals(name)) {
				this.Cred = new TagCred();
				this.Cred.parse(parser);
			} else if ("Meta".equals(name)) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else if ("MapItem".equals(name)) {
				TagMapItem item = new TagMapItem();
				item.parse(parser);
				this.MapItem.add(item);
			} else {
				// Unknown children are skipped whole; no flags are recognised here.
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Steps past the Map end tag so the enclosing loop sees the next sibling.
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Map");
		// CmdID is written whether or not it is set; the other parts only when present.
		SyncmlXml.putTagText(serializer, "CmdID", this.CmdID);
		if (this.Target != null) {
			this.Target.put(serializer);
		}
		if (this.Source != null) {
			this.Source.put(serializer);
		}
		if (this.Cred != null) {
			this.Cred.put(serializer);
		}
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		for (TagMapItem item : this.MapItem) {
			item.put(serializer);
		}
		serializer.endTag(null, "Map");
	}

	public String name() {
		return "Map";
	}
}
