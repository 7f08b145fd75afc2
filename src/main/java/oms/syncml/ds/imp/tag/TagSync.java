/*
 * Holds a Sync element: its header fields, then a list of the Add, Replace and Delete commands
 * found inside it, kept in document order. parse sets each single field from its child, with the
 * last occurrence winning, and hands each command's start tag to a new command object. put writes
 * the fields in a fixed order and then the commands in list order.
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
 * Sync with its Add, Replace and Delete commands; Copy, Atomic and Sequence are skipped.
 */
public class TagSync implements ITag {

	public String CmdID;
	public boolean NoResp;
	public TagCred Cred;
	public TagTarget Target;
	public TagSource Source;
	public TagMeta Meta;
	public String NumberOfChanges;
	/**
	 * parse adds only TagAdd, TagReplace and TagDelete objects, while addSyncCmd adds whatever
	 * ICmdTag it is given.
	 */
	public List<ITag> mSyncCmds = new LinkedList<ITag>();

	public TagSync() {
	}

	public void addSyncCmd(ICmdTag cmd) {
		this.mSyncCmds.add(cmd);
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			// Reset on each pass. It becomes non-null only for a command child, which is parsed
			// after the branch while the parser still stands on that child's start tag.
			ITag cmd = null;
			if ("CmdID".equals(name)) {
				this.CmdID = SyncmlXml.readText(parser);
			} else if ("Cred".equals(name)) {
				this.Cred = new TagCred();
				this.Cred.parse(parser);
			} else if ("Target".equals(name)) {
				this.Target = new TagTarget();
				this.Target.parse(parser);
			} else if ("Source".equals(name)) {
				this.Source = new TagSource();
				this.Source.parse(parser);
			} else if ("Meta".equals(name)) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else if ("NumberOfChanges".equals(name)) {
				this.NumberOfChanges = SyncmlXml.readText(parser);
			} else if ("Add".equals(name)) {
				cmd = new TagAdd();
			} else if ("Replace".equals(name)) {
				cmd = new TagReplace();
			} else if ("Delete".equals(name)) {
				cmd = new TagDelete();
			} else {
				// NoResp has no content: its presence sets the field, and the element is then
				// skipped like any unknown child.
				if ("NoResp".equals(name)) {
					this.NoResp = true;
				}
				SyncmlXml.ignoreTag(parser, name);
			}
			if (cmd != null) {
				cmd.parse(parser);
				this.mSyncCmds.add(cmd);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Sync");
		SyncmlXml.putTagText(serializer, "CmdID", this.CmdID);
		if (this.NoResp) {
			// A null text writes NoResp as an empty element, which is the form parse looks for.
			SyncmlXml.putTagText(serializer, "NoResp", null);
		}
		if (this.Cred != null) {
			this.Cred.put(serializer);
		}
		if (this.Target != null) {
			this.Target.put(serializer);
		}
		if (this.Source != null) {
			this.Source.put(serializer);
		}
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		if (this.NumberOfChanges != null) {
			SyncmlXml.putTagText(serializer, "NumberOfChanges", this.NumberOfChanges);
		}
		for (ITag cmd : this.mSyncCmds) {
			cmd.put(serializer);
		}
		serializer.endTag(null, "Sync");
	}

	public String name() {
		return "Sync";
	}
}
