package oms.ods.syncml;

import java.io.IOException;
import java.io.InputStream;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One SyncML message from the client, read as WBXML.
 */
class ClientRequest {
	private InputStream mContent;

	public ClientRequest(InputStream in) {
		mContent = in;
	}

	public XmlPullParser parser() throws XmlPullParserException {
		XmlPullParser p = SyncmlXml.createParser();
		p.setInput(mContent, "UTF-8");
		return p;
	}

	public void close() throws IOException {
		if (mContent != null) {
			mContent.close();
		}
	}
}
