/*
 * Maps a device-information document to nine text fields, three presence flags and a list of data
 * stores. parse reads the root's children in any order; it appends each DataStore, and a repeated
 * text child overwrites the earlier value. put always writes VerDTD, DevID and DevTyp and writes
 * the other text fields only when non-null. It then writes the flags as empty elements and the
 * data stores in list order.
 */
package oms.syncml.ds.imp.tag.devinfo;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * DevInf 1.1 document root (SyncmlXml.devInfSerializer/devInfParser); CTCap and Ext are skipped.
 * As the root, parse ends on the event after its end tag (normally END_DOCUMENT).
 */
public class TagDevInf implements ITag {

	public String VerDTD;
	public String Man;
	public String Mod;
	public String OEM;
	public String FwV;
	public String SwV;
	public String HwV;
	public String DevID;
	public String DevTyp;
	public boolean UTC;
	public boolean SupportLargeObjs;
	public boolean SupportNumberOfChanges;
	/**
	 * Never null; it starts empty and is filled by parse or addDataStore.
	 */
	public List<TagDataStore> DataStore = new LinkedList<TagDataStore>();

	public TagDevInf() {
	}

	public void addDataStore(TagDataStore dataStore) {
		this.DataStore.add(dataStore);
	}

	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("VerDTD".equals(name)) {
				this.VerDTD = SyncmlXml.readText(parser);
			} else if ("Man".equals(name)) {
				this.Man = SyncmlXml.readText(parser);
			} else if ("Mod".equals(name)) {
				this.Mod = SyncmlXml.readText(parser);
			} else if ("OEM".equals(name)) {
				this.OEM = SyncmlXml.readText(parser);
			} else if ("FwV".equals(name)) {
				this.FwV = SyncmlXml.readText(parser);
			} else if ("SwV".equals(name)) {
				this.SwV = SyncmlXml.readText(parser);
			} else if ("HwV".equals(name)) {
				this.HwV = SyncmlXml.readText(parser);
			} else if ("DevID".equals(name)) {
				this.DevID = SyncmlXml.readText(parser);
			} else if ("DevTyp".equals(name)) {
				this.DevTyp = SyncmlXml.readText(parser);
			} else if ("DataStore".equals(name)) {
				TagDataStore dataStore = new TagDataStore();
				dataStore.parse(parser);
				this.DataStore.add(dataStore);
			} else {
				// These three flags have no content; presence sets the flag, and the element is
				// then skipped.
				if ("UTC".equals(name)) {
					this.UTC = true;
				} else if ("SupportLargeObjs".equals(name)) {
					this.SupportLargeObjs = true;
				} else if ("SupportNumberOfChanges".equals(name)) {
					this.SupportNumberOfChanges = true;
				}
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		// Uses next() rather than nextTag() because past the root's end tag comes END_DOCUMENT,
		// and nextTag() would throw on it since it is not a tag.
		parser.next();
	}

	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "DevInf");
		SyncmlXml.putTagText(serializer, "VerDTD", this.VerDTD);
		// Man through HwV are optional and are left out when null, through putText below.
		putText(serializer, "Man", this.Man);
		putText(serializer, "Mod", this.Mod);
		putText(serializer, "OEM", this.OEM);
		putText(serializer, "FwV", this.FwV);
		putText(serializer, "SwV", this.SwV);
		putText(serializer, "HwV", this.HwV);
		// Written even when null, as empty elements, and the same holds for VerDTD above.
		SyncmlXml.putTagText(serializer, "DevID", this.DevID);
		SyncmlXml.putTagText(serializer, "DevTyp", this.DevTyp);
		if (this.UTC) {
			SyncmlXml.putTagText(serializer, "UTC", null);
		}
		if (this.SupportLargeObjs) {
			SyncmlXml.putTagText(serializer, "SupportLargeObjs", null);
		}
		if (this.SupportNumberOfChanges) {
			SyncmlXml.putTagText(serializer, "SupportNumberOfChanges", null);
		}
		for (TagDataStore dataStore : this.DataStore) {
			dataStore.put(serializer);
		}
		serializer.endTag(null, "DevInf");
	}

	/**
	 * A null value writes nothing, instead of the empty element putTagText would produce.
	 */
	private static void putText(XmlSerializer serializer, String name, String text)
			throws IOException {
		if (text != null) {
			SyncmlXml.putTagText(serializer, name, text);
		}
	}

	public String name() {
		return "DevInf";
	}
}
