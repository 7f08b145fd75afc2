/*
 * Holds one Ext element as a name and value pair, which is read from and written as two text
 * children.
 */
package oms.ods.obex.objects.capability.tags;

import static oms.syncml.ds.xml.SyncmlXml.putTagText;
import static oms.syncml.ds.xml.SyncmlXml.readText;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagExt implements ITag {
	public static final String NAME = "Ext";
	
	@Override
	public String name() { return NAME; }
	
	public String XNam;
	public String XVal;
	
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.nextTag();
		
		// Children are taken by position: the first becomes XNam and the second XVal, whatever
		// their element names.
		this.XNam = readText(parser);
		this.XVal = readText(parser);
		
		// Steps past the Ext end tag so the caller's next peek sees the following sibling.
		parser.nextTag();
	}
	
	@Override
	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, name());
		
			putTagText(serializer, "XNam", XNam);
			putTagText(serializer, "XVal", XVal);

		serializer.endTag(null, name());
	}
	
}
