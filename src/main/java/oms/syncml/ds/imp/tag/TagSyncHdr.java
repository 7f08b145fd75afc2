/*
 * Holds a SyncHdr: the protocol and DTD versions, session and message IDs, Target and Source,
 * RespURI, a NoResp flag, Cred and Meta. parse accepts the children in any order and skips unknown
 * ones. put always writes VerDTD, VerProto, SessionID and MsgID, and writes the rest only when
 * set, in a fixed order.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * SyncHdr; parse ends on the start tag that follows it (SyncBody).
 */
public class TagSyncHdr implements ITag {

	public String VerDTD;
	public String VerProto;
	public String SessionID;
	public String MsgID;
	public TagTarget Target;
	public TagSource Source;
	public String RespURI;
	public boolean NoResp;
	public TagCred Cred;
	public TagMeta Meta;

	public TagSyncHdr() {
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		// Each branch leaves the parser on the next child's start tag or on SyncHdr's end tag, and
		// the end tag ends the loop.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("VerDTD".equals(name)) {
				this.VerDTD = SyncmlXml.readText(parser);
			} else if ("VerProto".equals(name)) {
				this.VerProto = SyncmlXml.readText(parser);
			} else if ("SessionID".equals(name)) {
				this.SessionID = SyncmlXml.readText(parser);
			} else if ("MsgID".equals(name)) {
				this.MsgID = SyncmlXml.readText(parser);
			} else if ("Target".equals(name)) {
				this.Target = new TagTarget();
				this.Target.parse(parser);
			} else if ("Source".equals(name)) {
				this.Source = new TagSource();
				this.Source.parse(parser);
			} else if ("RespURI".equals(name)) {
				this.RespURI = SyncmlXml.readText(parser);
			} else if ("Cred".equals(name)) {
				this.Cred = new TagCred();
				this.Cred.parse(parser);
			} else if ("Meta".equals(name)) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else {
				// NoResp has no content; its presence alone sets the flag before the element is
				// skipped.
				if ("NoResp".equals(name)) {
					this.NoResp = true;
				}
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Moving past the end tag here lets the caller start on the next element without an extra
		// step.
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "SyncHdr");
		SyncmlXml.putTagText(serializer, "VerDTD", this.VerDTD);
		SyncmlXml.putTagText(serializer, "VerProto", this.VerProto);
		SyncmlXml.putTagText(serializer, "SessionID", this.SessionID);
		SyncmlXml.putTagText(serializer, "MsgID", this.MsgID);
		if (this.Target != null) {
			this.Target.put(serializer);
		}
		if (this.Source != null) {
			this.Source.put(serializer);
		}
		if (this.RespURI != null) {
			SyncmlXml.putTagText(serializer, "RespURI", this.RespURI);
		}
		if (this.NoResp) {
			// Written with null text, so it comes out as an empty element, the form parse detects.
			SyncmlXml.putTagText(serializer, "NoResp", null);
		}
		if (this.Cred != null) {
			this.Cred.put(serializer);
		}
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		serializer.endTag(null, "SyncHdr");
	}

	public String name() {
		return "SyncHdr";
	}
}
