/*
 * Writes one SyncML document to a stream. begin must run first because it creates the serializer
 * and opens the root element; write then appends each tag through its own put, and end closes the
 * root and the document.
 */
package oms.ods.syncml;

import java.io.IOException;
import java.io.OutputStream;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlSerializer;

class ServerResponse {
	
	private XmlSerializer serializer;
	
	public void begin(OutputStream os) throws IOException {
		serializer = SyncmlXml.createSerializer();
		serializer.setOutput(os, "UTF-8");
		serializer.startDocument("UTF-8", null);
		serializer.startTag(null, "SyncML");
	}
	
	public void end() throws IOException {
		serializer.endTag(null, "SyncML");
		serializer.endDocument();
	}
	
	public void write(ITag tag) throws IOException {
		tag.put(serializer);
	}

}
