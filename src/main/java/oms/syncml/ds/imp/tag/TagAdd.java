package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagAdd implements ICmdTag {

	public String CmdID;
	public boolean NoResp;
	public TagCred Cred;
	public TagMeta Meta;
	public List<TagItem> items = new LinkedList<TagItem>();

	public TagAdd() {
	}

	public TagAdd(String cmdId, boolean noResp, TagCred cred, TagMeta meta) {
		this.CmdID = cmdId;
		this.NoResp = noResp;
		this.Cred = cred;
		this.Meta = meta;
	}

	public void setCmdId(String id) {
		this.CmdID = id;
	}

	public void addItem(TagItem item) {
		this.items.add(item);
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
				if ("NoResp".equals(name)) {
					this.NoResp = true;
				}
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Add");
		SyncmlXml.putTagText(serializer, "CmdID", this.CmdID);
		if (this.NoResp) {
			SyncmlXml.putTagText(serializer, "NoResp", null);
		}
		if (this.Cred != null) {
			this.Cred.put(serializer);
		}
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		for (TagItem item : this.items) {
			item.put(serializer);
		}
		serializer.endTag(null, "Add");
	}

	public String name() {
		return "Add";
	}
}
