/*
 * A received reply that is read as XML through a pull parser and released with close.
 */
package oms.syncml.ds.client;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface IResponse {

    XmlPullParser parser() throws XmlPullParserException;

    void close() throws IOException;
}
