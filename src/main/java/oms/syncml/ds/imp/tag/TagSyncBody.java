/*
 * parse walks the body's children in order, builds a command object for each name it keeps and
 * appends it to BodyCmds. put then replays the commands in the order they were received.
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
 * SyncBody: its commands in order, then Final. Parsing keeps Status, Alert, Put, Get, Results,
 * Sync and Map and skips the others.
 */
public class TagSyncBody implements ITag {

	public List<ITag> BodyCmds = new LinkedList<ITag>();
	/**
	 * Set by parse when a Final child is present; put writes Final only when this is true.
	 */
	public boolean Final;
	/** NumberOfChanges of a parsed Sync. */
	public String numberOfChanges;

	public TagSyncBody() {
	}

	public void addChild(ITag child) {
		this.BodyCmds.add(child);
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			ITag cmd = null;
			if ("Status".equals(name)) {
				cmd = new TagStatus();
			} else if ("Alert".equals(name)) {
				cmd = new TagAlert();
			} else if ("Put".equals(name)) {
				cmd = new TagPut();
			} else if ("Get".equals(name)) {
				cmd = new TagGet();
			} else if ("Results".equals(name)) {
				cmd = new TagResults();
			} else if ("Sync".equals(name)) {
				cmd = new TagSync();
			} else if ("Map".equals(name)) {
				cmd = new TagMap();
			} else {
				// Final has no content; seeing it sets the flag, and the element is then skipped.
				if ("Final".equals(name)) {
					this.Final = true;
				}
				SyncmlXml.ignoreTag(parser, name);
			}
			if (cmd != null) {
				cmd.parse(parser);
				this.BodyCmds.add(cmd);
				// Copied up from each parsed Sync that carries the value, so with several Syncs
				// the last such value is kept. A Sync without it leaves any earlier value in
				// place.
				if (cmd instanceof TagSync && ((TagSync) cmd).NumberOfChanges != null) {
					this.numberOfChanges = ((TagSync) cmd).NumberOfChanges;
				}
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "SyncBody");
		for (ITag cmd : this.BodyCmds) {
			cmd.put(serializer);
		}
		if (this.Final) {
			// Written after every command, as an empty element.
			SyncmlXml.putTagText(serializer, "Final", null);
		}
		serializer.endTag(null, "SyncBody");
	}

	public String name() {
		return "SyncBody";
	}
}
