/*
 * Holds one data store of a device-information document: its SourceRef, an optional display name
 * and GUID size limit, the preferred receive and transmit formats, and its sync capabilities.
 * parse keeps the last value of each child and skips the rest. put always writes SourceRef and
 * writes the others only when set.
 */
package oms.syncml.ds.imp.tag.devinfo;

import java.io.IOException;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * DataStore of a DevInf; Rx, Tx and DSMem are skipped.
 */
public class TagDataStore implements ITag {

	public String SourceRef;
	public String DisplayName;
	public String MaxGUIDSize;
	public TagRxPref RxPref;
	public TagTxPref TxPref;
	public TagSyncCap SyncCap;

	public TagDataStore() {
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("SourceRef".equals(name)) {
				this.SourceRef = SyncmlXml.readText(parser);
			} else if ("DisplayName".equals(name)) {
				this.DisplayName = SyncmlXml.readText(parser);
			} else if ("MaxGUIDSize".equals(name)) {
				this.MaxGUIDSize = SyncmlXml.readText(parser);
			} else if ("Rx-Pref".equals(name)) {
				this.RxPref = new TagRxPref();
				this.RxPref.parse(parser);
			} else if ("Tx-Pref".equals(name)) {
				this.TxPref = new TagTxPref();
				this.TxPref.parse(parser);
			} else if ("SyncCap".equals(name)) {
				this.SyncCap = new TagSyncCap();
				this.SyncCap.parse(parser);
			} else {
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "DataStore");
		// Written even when null, as an empty element, so SourceRef is never left out.
		SyncmlXml.putTagText(serializer, "SourceRef", this.SourceRef);
		if (this.DisplayName != null) {
			SyncmlXml.putTagText(serializer, "DisplayName", this.DisplayName);
		}
		if (this.MaxGUIDSize != null) {
			SyncmlXml.putTagText(serializer, "MaxGUIDSize", this.MaxGUIDSize);
		}
		if (this.RxPref != null) {
			// Rx-Pref is written before Tx-Pref and SyncCap; this output order is fixed regardless
			// of the input order.
			this.RxPref.put(serializer);
		}
		if (this.TxPref != null) {
			this.TxPref.put(serializer);
		}
		if (this.SyncCap != null) {
			this.SyncCap.put(serializer);
		}
		serializer.endTag(null, "DataStore");
	}

	public String name() {
		return "DataStore";
	}
}
