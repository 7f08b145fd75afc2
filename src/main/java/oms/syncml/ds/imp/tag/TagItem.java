/*
 * Reads and writes one SyncML Item. It holds optional Target, Source, Meta and Data, plus a
 * MoreData flag marking a chunk that is not the last one. parse starts on the Item start tag,
 * skips unknown children and ends past the end tag. put writes the parts in fixed order and leaves
 * out absent ones. The accessor methods hide the Target, Source and Data wrappers and return null
 * when a part is missing.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagItem implements ITag {

	public TagTarget Target;
	public TagSource Source;
	public TagMeta Meta;
	public VItemData Data;
	/**
	 * Set in parse by the presence of an empty MoreData element; put writes that element back only
	 * when this is true.
	 */
	public boolean MoreData;

	public TagItem() {
	}

	public TagItem(TagTarget target, TagSource source, TagMeta meta, VItemData data,
			boolean moreData) {
		this.Target = target;
		this.Source = source;
		this.Meta = meta;
		this.Data = data;
		this.MoreData = moreData;
	}

	public String getSrcLocUri() {
		return this.Source == null ? null : this.Source.LocURI;
	}

	public String getTarLocUri() {
		return this.Target == null ? null : this.Target.LocURI;
	}

	/** The item's data (a TagDataBinary for OPAQUE or text content), or null. */
	public ITag getData() {
		// Unwraps the VItemData, returning null when no Data element was read or set.
		return this.Data == null ? null : this.Data.PcData;
	}

	/**
	 * A null argument clears the data; otherwise the tag is wrapped in a new VItemData.
	 */
	public void setData(ITag data) {
		this.Data = data == null ? null : new VItemData(data);
	}

	/**
	 * Text counterpart of setData(ITag), with the same null handling.
	 */
	public void setData(String text) {
		this.Data = text == null ? null : new VItemData(text);
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		// Each child parser must leave the parser on the next sibling start tag or on the Item end
		// tag for this loop to continue correctly.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("Target".equals(name)) {
				this.Target = new TagTarget();
				this.Target.parse(parser);
			} else if ("Source".equals(name)) {
				this.Source = new TagSource();
				this.Source.parse(parser);
			} else if ("Meta".equals(name)) {
				this.Meta = new TagMeta();
				this.Meta.parse(parser);
			} else if ("Data".equals(name)) {
				this.Data = new VItemData();
				this.Data.parse(parser);
			} else {
				if ("MoreData".equals(name)) {
					this.MoreData = true;
				}
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Moves past the Item end tag.
		parser.nextTag();
	}

	/**
	 * Order is Target, Source, Meta, Data, then MoreData; absent parts are skipped.
	 */
	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Item");
		if (this.Target != null) {
			this.Target.put(serializer);
		}
		if (this.Source != null) {
			this.Source.put(serializer);
		}
		if (this.Meta != null) {
			this.Meta.put(serializer);
		}
		if (this.Data != null) {
			this.Data.put(serializer);
		}
		if (this.MoreData) {
			SyncmlXml.putTagText(serializer, "MoreData", null);
		}
		serializer.endTag(null, "Item");
	}

	public String name() {
		return "Item";
	}
}
