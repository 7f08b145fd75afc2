/*
 * Contract for one SyncML element: parse reads it from a pull parser, put writes it to a
 * serializer, and name gives its element name.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface ITag{
	abstract public void parse(XmlPullParser parser)
	throws IOException, XmlPullParserException;

	

	abstract public void put(XmlSerializer serializer)
	throws IOException;

	abstract public String name();
}
