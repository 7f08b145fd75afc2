/*
 * Contract for one element of a capability document: each implementation reads its element from a
 * pull parser and writes it back out.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface ITag {
	public String name();
	
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
	public void put(XmlSerializer serializer) throws IOException;
}
