/*
 * Reads and writes a SyncML Alert. Its children are CmdID, an optional NoResp flag, Cred, the
 * alert code in Data and any number of items. parse expects the parser on the Alert start tag and
 * leaves it past the matching end tag. put writes the children in fixed order and skips absent
 * ones.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagAlert implements ITag {

	public String CmdID;
	public boolean NoResp;
	public TagCred Cred;
	/** The alert code, e.g. "200". */
	public String Data;
	/**
	 * Starts empty and is never null, so getItemMetaAnchor and put can loop without checks.
	 */
	public List<TagItem> Item = new LinkedList<TagItem>();

	public TagAlert() {
	}

	public void addItem(TagItem item) {
		this.Item.add(item);
	}

	/** Next anchor in the first item's Meta, or null. */
	public String getItemMetaAnchor() {
		if (this.Item.isEmpty()) {
			return null;
		}
		TagItem item = this.Item.get(0);
		if (item.Meta == null || item.Meta.Anchor == null) {
			return null;
		}
		// Gives the first item's Next anchor; Last and later items are not looked at.
		return item.Meta.Anchor.Next;
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		// Each child handler must leave the parser on the next sibling start tag or on the Alert
		// end tag, or the loop stops early or misreads.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name)) {
				this.CmdID = SyncmlXml.readText(parser);
			} else if ("Cred".equals(name)) {
				this.Cred = new TagCred();
				this.Cred.parse(parser);
			} else if ("Data".equals(name)) {
				this.Data = SyncmlXml.readText(parser);
			} else if ("Item".equals(name)) {
				TagItem item = new TagItem();
				item.parse(parser);
				this.Item.add(item);
			} else {
				// NoResp is an empty element, so its presence alone sets the flag; unknown
				// children are skipped whole.
				if ("NoResp".equals(name)) {
					this.NoResp = true;
				}
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Moves past the Alert end tag to the next element.
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Alert");
		// CmdID is written whether or not it is set; the other children only when present.
		SyncmlXml.putTagText(serializer, "CmdID", this.CmdID);
		if (this.NoResp) {
			SyncmlXml.putTagText(serializer, "NoResp", null);
		}
		if (this.Cred != null) {
			this.Cred.put(serializer);
		}
		if (this.Data != null) {
			SyncmlXml.putTagText(serializer, "Data", this.Data);
		}
		for (TagItem item : this.Item) {
			item.put(serializer);
		}
		serializer.endTag(null, "Alert");
	}

	public String name() {
		return "Alert";
	}
}
