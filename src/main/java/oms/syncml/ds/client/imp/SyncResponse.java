/*
 * Wraps a reply's input stream. parser reads the stream as UTF-8 through a SyncML pull parser, and
 * close closes the stream when it is not null.
 */
package oms.syncml.ds.client.imp;

import java.io.IOException;
import java.io.InputStream;

import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SyncResponse implements IResponse {

    private InputStream mContent;

    public SyncResponse(InputStream in) {
        mContent = in;
    }

    /**
     * Each call sets a new parser on the same stream without resetting it, so a second parser
     * starts wherever the first stopped reading.
     */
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
