/*
 * Maps an Access element to fields and back. parse is entered on the Access start tag. It reads
 * the optional Protocol, Endpoint and Target texts in that fixed order, then any number of Ext
 * children, and steps past the end tag. put writes the same children in the same order and skips
 * null fields, so its output parses back to the same values.
 */
package oms.ods.obex.objects.capability.tags;

import static oms.syncml.ds.xml.SyncmlXml.peek;
import static oms.syncml.ds.xml.SyncmlXml.putTagText;
import static oms.syncml.ds.xml.SyncmlXml.readText;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagAccess implements ITag {
	public static final String NAME = "Access";
	@Override
	public String name() { return NAME; }
	
	public String   Protocol;
	public String   Endpoint;
	public String   Target;
	public List<TagExt> Ext = new LinkedList<TagExt>();
	
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		boolean parse = true;
		
		// Moves from the Access start tag to its first child, or to its end tag if it has none.
		parser.nextTag();
		if(peek(parser, START_TAG, "Protocol")) {
			this.Protocol = readText(parser);
		}
		if(peek(parser, START_TAG, "Endpoint")) {
			this.Endpoint = readText(parser);
		}
		if(peek(parser, START_TAG, "Target")) {
			this.Target = readText(parser);
		}
		
		do {
			if(peek(parser, START_TAG, TagExt.NAME)) {
				TagExt ext = new TagExt();
				ext.parse(parser);
				Ext.add(ext);
			} else {
				parse = false;
			}
		} while(parse);
	
		// Steps past the Access end tag so the loop in the enclosing Service can peek for another
		// Access.
		parser.nextTag();
	}
	
	@Override
	public void put(XmlSerializer serializer) throws IOException
	{
		serializer.startTag(null, name());
		
		if(Protocol != null) {
			putTagText(serializer, "Protocol", Protocol);
		}

		if(Endpoint != null) {
			putTagText(serializer, "Endpoint", Endpoint);
		}

		if(Target != null) {
			putTagText(serializer, "Target", Target);
		}

		for(TagExt ext : Ext) {
			ext.put(serializer);
		}
		
		serializer.endTag(null, name());
	}
}
