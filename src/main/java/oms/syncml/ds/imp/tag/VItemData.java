/*
 * Reads a Data element's content into PcData, choosing the kind by the first token inside it:
 * opaque bytes, character text or a child element. It then skips whatever is left up to Data's end
 * tag. put writes text back as text and otherwise lets PcData write itself.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Data element. Its content is OPAQUE bytes or text (both held as a TagDataBinary) or a child tag
 * known to TagFactory.
 */
public class VItemData implements ITag {

	public ITag PcData;
	/** PcData is a TagDataBinary holding text, written back as text. */
	private boolean mText;

	public VItemData() {
	}

	public VItemData(ITag pcData) {
		this.PcData = pcData;
	}

	public VItemData(String text) {
		this.PcData = new TagDataBinary(XmlPullParser.TEXT, text.getBytes());
		this.mText = true;
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Depth of the Data start tag. Its end tag reports the same depth, which is where the skip
		// loop below stops.
		int depth = parser.getDepth();
		// OPAQUE data is only reported by nextToken()
		int event = parser.nextToken();
		// Event 64 is handed, together with the parser, to a TagDataBinary built with that event,
		// which reads the data itself.
		if (event == 64) {
			this.PcData = new TagDataBinary(event);
			this.PcData.parse(parser);
			this.mText = false;
		} else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
				|| event == XmlPullParser.ENTITY_REF) {
			StringBuilder text = new StringBuilder();
			// Adjacent text, CDATA and entity tokens are joined, so "a" followed by a CDATA
			// section "b" gives "ab".
			while (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
					|| event == XmlPullParser.ENTITY_REF) {
				text.append(parser.getText());
				event = parser.nextToken();
			}
			this.PcData = new TagDataBinary(XmlPullParser.TEXT, text.toString().getBytes("UTF-8"));
			this.mText = true;
		} else if (event == XmlPullParser.START_TAG) {
			ITag tag = TagFactory.createTag(parser.getName());
			if (tag != null) {
				tag.parse(parser);
				this.PcData = tag;
			} else {
				// An unknown child leaves PcData null, so put then writes an empty Data.
				SyncmlXml.ignoreTag(parser, parser.getName());
			}
		}
		// This also covers an empty Data, where the first token is already its end tag and nothing
		// is set.
		while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (parser.next() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Data");
		if (this.PcData != null) {
			if (this.mText) {
				byte[] data = ((TagDataBinary) this.PcData).data();
				if (data != null) {
					serializer.text(new String(data));
				}
			} else {
				this.PcData.put(serializer);
			}
		}
		serializer.endTag(null, "Data");
	}

	public String name() {
		return "Data";
	}
}
