/*
 * Models the optional Inbox element under Capability. parse collects Object children and then Ext
 * children into lists, and put writes them back in that order inside an Inbox element.
 */
package oms.ods.obex.objects.capability.tags;

import static oms.syncml.ds.xml.SyncmlXml.peek;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagInbox implements ITag {
	public static final String NAME = "Inbox";
	@Override
	public String name() { return NAME; }
	
	public List<TagObject> Object 	= new LinkedList<TagObject>();
	public List<TagExt>    Ext 		= new LinkedList<TagExt>();
	
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		boolean parse = true;
		
		parser.nextTag();
		
		// Each loop ends at the first tag that does not match, so an Object placed after an Ext is
		// not read.
		do {
			if(peek(parser, START_TAG, TagObject.NAME)) {
				TagObject object = new TagObject();
				object.parse(parser);
				Object.add(object);
			} else {
				parse = false;
			}
		} while(parse);
	
		// Resets the flag that the first loop cleared, so the Ext loop can repeat.
		parse = true;
		do {
			if(peek(parser, START_TAG, TagExt.NAME)) {
				TagExt ext = new TagExt();
				ext.parse(parser);
				Ext.add(ext);
			} else {
				parse = false;
			}
		} while(parse);
	
		parser.nextTag();
	}
		
	@Override
	public void put(XmlSerializer serializer) throws IOException
	{
		serializer.startTag(null, name());
		
		for(TagObject object : Object) {
			object.put(serializer);
		}
		
		for(TagExt ext : Ext) {
			ext.put(serializer);
		}
		
		serializer.endTag(null, name());
	}
}
