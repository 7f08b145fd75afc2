/*
 * Holds a Status element: a command ID, message and command references, the command name, any
 * number of target and source references, optional Cred and Chal, the numeric status code and
 * Items. The code is kept as an int and is read from and written to the Data child; isSuccess
 * judges it through StatusValue. The seven-argument constructor fills the fields directly, parse
 * fills them from XML, and put writes them back.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagStatus implements ITag {

	public String CmdID;
	public String MsgRef;
	public String CmdRef;
	/**
	 * Null until the first addTgtRef. After that, getTgtRef returns this same list, not a copy.
	 */
	public List<String> mTargetRefs;
	public List<String> mSourceRefs;
	public TagCred Cred;
	public TagChal Chal;

	private String mCmd;
	/**
	 * Zero unless the constructor, setStatus or a Data child has set it.
	 */
	private int mStatus;
	private List<TagItem> mItems = new LinkedList<TagItem>();

	public TagStatus() {
	}

	/** A null sourceRef or targetRef adds no reference. */
	public TagStatus(String cmdId, String msgRef, String cmdRef, String cmd, String sourceRef,
			String targetRef, int status) {
		this.CmdID = cmdId;
		this.MsgRef = msgRef;
		this.CmdRef = cmdRef;
		this.mCmd = cmd;
		this.mStatus = status;
		if (sourceRef != null) {
			addSrcRef(sourceRef);
		}
		if (targetRef != null) {
			addTgtRef(targetRef);
		}
	}

	public String getCmd() {
		return mCmd;
	}

	public void setCmd(String cmd) {
		this.mCmd = cmd;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public boolean isSuccess() {
		return StatusValue.isSuccess(mStatus);
	}

	public void addSrcRef(String ref) {
		// The list is created on first use, so a status with no source reference keeps a null list
		// and put writes no SourceRef.
		if (mSourceRefs == null) {
			mSourceRefs = new LinkedList<String>();
		}
		mSourceRefs.add(ref);
	}

	public void addTgtRef(String ref) {
		if (mTargetRefs == null) {
			mTargetRefs = new LinkedList<String>();
		}
		mTargetRefs.add(ref);
	}

	public List<String> getSrcRef() {
		return mSourceRefs;
	}

	public List<String> getTgtRef() {
		return mTargetRefs;
	}

	public void addItem(TagItem item) {
		mItems.add(item);
	}

	public List<TagItem> getItems() {
		return mItems;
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
			} else if ("Cmd".equals(name)) {
				this.mCmd = SyncmlXml.readText(parser);
			} else if ("TargetRef".equals(name)) {
				// Each repeated TargetRef child adds an entry instead of overwriting the previous
				// one.
				addTgtRef(SyncmlXml.readText(parser));
			} else if ("SourceRef".equals(name)) {
				addSrcRef(SyncmlXml.readText(parser));
			} else if ("Cred".equals(name)) {
				this.Cred = new TagCred();
				this.Cred.parse(parser);
			} else if ("Chal".equals(name)) {
				this.Chal = new TagChal();
				this.Chal.parse(parser);
			} else if ("Data".equals(name)) {
				// readText returns "" for an empty Data, and parseInt rejects that just like any
				// other non-number.
				String code = SyncmlXml.readText(parser);
				try {
					// Surrounding whitespace is trimmed first, so " 200 " gives 200.
					this.mStatus = Integer.parseInt(code.trim());
				} catch (NumberFormatException e) {
					// Rethrown as a parse error that carries the parser position and the original
					// exception as its cause.
					throw new XmlPullParserException("status code " + code, parser, e);
				}
			} else if ("Item".equals(name)) {
				TagItem item = new TagItem();
				item.parse(parser);
				mItems.add(item);
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Status");
		// CmdID, MsgRef, CmdRef and Cmd are written even when null, as empty elements.
		SyncmlXml.putTagText(serializer, "CmdID", this.CmdID);
		SyncmlXml.putTagText(serializer, "MsgRef", this.MsgRef);
		SyncmlXml.putTagText(serializer, "CmdRef", this.CmdRef);
		SyncmlXml.putTagText(serializer, "Cmd", this.mCmd);
		if (mTargetRefs != null) {
			for (String ref : mTargetRefs) {
				SyncmlXml.putTagText(serializer, "TargetRef", ref);
			}
		}
		if (mSourceRefs != null) {
			for (String ref : mSourceRefs) {
				SyncmlXml.putTagText(serializer, "SourceRef", ref);
			}
		}
		if (this.Cred != null) {
			this.Cred.put(serializer);
		}
		if (this.Chal != null) {
			this.Chal.put(serializer);
		}
		// The status code is always written as decimal text, and is 0 when it was never set.
		SyncmlXml.putTagText(serializer, "Data", Integer.toString(mStatus));
		for (TagItem item : mItems) {
			item.put(serializer);
		}
		serializer.endTag(null, "Status");
	}

	public String name() {
		return "Status";
	}
}
