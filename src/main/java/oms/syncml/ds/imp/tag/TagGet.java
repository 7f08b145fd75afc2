/*
 * Reads and writes a Get-shaped command: CmdID, optional NoResp, Lang, Cred, Meta and items. parse
 * starts on the element's start tag, skips unknown children and ends past its end tag. put writes
 * the children in fixed order under the element name chosen at construction, which name() also
 * returns.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagGet implements ITag {

	public String CmdID;
	public boolean NoResp;
	public String Lang;
	public TagCred Cred;
	public TagMeta Meta;
	/**
	 * Starts empty and never null; parse appends to it, so parsing into a used object keeps the
	 * old items.
	 */
	public List<TagItem> Items = new LinkedList<TagItem>();

	/**
	 * Used only for writing and for name(); parse does not check the start tag's name, so the same
	 * parse serves any command with this body.
	 */
	private final String mName;

	public TagGet() {
		this("Get");
	}

	/** Put has the same body under another name. */
	protected TagGet(String name) {
		mName = name;
	}

	public void addItem(TagItem item) {
		this.Items.add(item);
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		// The loop runs while child start tags follow; each child parser must stop on the next
		// sibling or the end tag.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name)) {
				this.CmdID = SyncmlXml.readText(parser);
			} else if ("Lang".equals(name)) {
				this.Lang = SyncmlXml.readText(parser);
			} else if ("Cred".equals(name)) {
				this.Cred = new TagCred();
				this.Cred.parse(parser);
			} else if ("Meta".equals(name)) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else if ("Item".equals(name)) {
				TagItem item = new TagItem();
				item.parse(parser);
				this.Items.add(item);
			} else {
				// NoResp is an empty element, so its presence alone sets the flag; other unknown
				// children are skipped whole.
				if ("NoResp".equals(name)) {
					this.NoResp = true;
				}
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	/**
	 * Order is CmdID (always written), NoResp, Lang, Cred, Meta and the items; absent parts are
	 * left out.
	 */
	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, mName);
		SyncmlXml.putTagText(serializer, "CmdID", this.CmdID);
		if (this.NoResp) {
			SyncmlXml.putTagText(serializer, "NoResp", null);
		}
		if (this.Lang != null) {
			SyncmlXml.putTagText(serializer, "Lang", this.Lang);
		}
		if (this.Cred != null) {
			this.Cred.put(serializer);
		}
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		for (TagItem item : this.Items) {
			item.put(serializer);
		}
		serializer.endTag(null, mName);
	}

	public String name() {
		return mName;
	}
}
