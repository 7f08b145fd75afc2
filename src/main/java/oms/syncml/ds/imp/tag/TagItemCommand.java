/*
 * Shared base for commands whose body is CmdID, NoResp, Cred, Meta and a list of items. The
 * element name is fixed at construction and returned by name(). Subclasses plug in their own empty
 * elements through the readFlag and putFlags hooks. parse starts on the command's start tag and
 * ends past its end tag. put writes the children in fixed order.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The body Add, Replace and Delete share: CmdID, NoResp, Cred, Meta and the items, in DTD order.
 */
public abstract class TagItemCommand implements ICmdTag {

	public String CmdID;
	public boolean NoResp;
	public TagCred Cred;
	public TagMeta Meta;
	/**
	 * Starts empty and never null; parse appends to it, so a reused object keeps its earlier
	 * items.
	 */
	public List<TagItem> items = new LinkedList<TagItem>();

	/**
	 * Used for writing and name() only; parse accepts whatever start tag it is positioned on.
	 */
	private final String mName;

	protected TagItemCommand(String name) {
		mName = name;
	}

	/**
	 * Sets the command id, which put writes as the first child.
	 */
	public void setCmdId(String id) {
		this.CmdID = id;
	}

	public void addItem(TagItem item) {
		this.items.add(item);
	}

	/** Notes an empty element of the command's own (Delete's Archive, SftDel). */
	protected void readFlag(String name) {
	}

	/** Writes the command's own empty elements, after NoResp. */
	protected void putFlags(XmlSerializer serializer) throws IOException {
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name)) {
				this.CmdID = SyncmlXml.readText(parser);
			} else if ("Cred".equals(name)) {
				this.Cred = new TagCred();
				this.Cred.parse(parser);
			} else if ("Meta".equals(name)) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else if ("Item".equals(name)) {
				TagItem item = new TagItem();
				item.parse(parser);
				this.items.add(item);
			} else {
				// NoResp is handled here, so readFlag never receives it.
				if ("NoResp".equals(name)) {
					this.NoResp = true;
				} else {
					// readFlag gets every other unknown name, not only the subclass's flags, so an
					// override must ignore names it does not know.
					readFlag(name);
				}
				// The element is skipped after the flag is noted, so even a non-empty unknown
				// element is stepped over whole.
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Leaves the parser past the command's end tag.
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, mName);
		SyncmlXml.putTagText(serializer, "CmdID", this.CmdID);
		if (this.NoResp) {
			SyncmlXml.putTagText(serializer, "NoResp", null);
		}
		// Subclass flags go right after NoResp and before Cred, Meta and the items.
		putFlags(serializer);
		if (this.Cred != null) {
			this.Cred.put(serializer);
		}
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		for (TagItem item : this.items) {
			item.put(serializer);
		}
		serializer.endTag(null, mName);
	}

	public String name() {
		return mName;
	}
}
