/*
 * Delete command on the shared item-command body, adding the empty Archive and SftDel flag
 * elements.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlSerializer;

public class TagDelete extends TagItemCommand {

	public boolean Archive;
	public boolean SftDel;

	public TagDelete() {
		super("Delete");
	}

	/**
	 * Called for every unrecognised child name, so names other than the two flags are simply
	 * ignored here.
	 */
	protected void readFlag(String name) {
		if ("Archive".equals(name)) {
			this.Archive = true;
		} else if ("SftDel".equals(name)) {
			this.SftDel = true;
		}
	}

	/**
	 * Runs right after NoResp in put, so Archive precedes SftDel and both precede Cred.
	 */
	protected void putFlags(XmlSerializer serializer) throws IOException {
		if (this.Archive) {
			SyncmlXml.putTagText(serializer, "Archive", null);
		}
		if (this.SftDel) {
			SyncmlXml.putTagText(serializer, "SftDel", null);
		}
	}
}
