/*
 * Maps a Service element: optional Name, UUID and Version texts, then lists of Object, Access and
 * Ext children. parse fills each part in that fixed order, and each list loop stops at the first
 * tag of another kind. So all Objects must come before all Access elements, and those before all
 * Ext. put writes the non-null texts and each list in the same order.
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

public class TagService implements ITag {
	public static final String NAME = "Service";
	@Override
	public String name() { return NAME; }
	
	public String Name;
	public String UUID;
	public String Version;
	public List<TagObject> Object 	= new LinkedList<TagObject>();
	public List<TagAccess> Access   = new LinkedList<TagAccess>();
	public List<TagExt>    Ext      = new LinkedList<TagExt>();
	
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		boolean parse = true;
		
		// Moves from the Service start tag to its first child.
		parser.nextTag();
		
		if(peek(parser, START_TAG, "Name")) {
			this.Name = readText(parser);
		}
		
		if(peek(parser, START_TAG, "UUID")) {
			this.UUID = readText(parser);
		}
		
		// This Version is a child element's text, unlike the Version attribute on Capability.
		if(peek(parser, START_TAG, "Version")) {
			this.Version = readText(parser);
		}
		
		do {
			if(peek(parser, START_TAG, TagObject.NAME)) {
				TagObject object = new TagObject();
				object.parse(parser);
				Object.add(object);
			} else {
				parse = false;
			}
		} while(parse);

		// Each later loop needs the flag set back to true, since the loop before it ended by
		// clearing it.
		parse = true;
		do {
			if(peek(parser, START_TAG, TagAccess.NAME)) {
				TagAccess access = new TagAccess();
				access.parse(parser);
				Access.add(access);
			} else {
				parse = false;
			}
		} while(parse);
		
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
		
		// Moves past the Service end tag so Capability's loop can peek for the next Service.
		parser.nextTag();
	}
	
	@Override
	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, name());
		
			if(this.Name != null) {
				putTagText(serializer, "Name", Name);
			}
			
			if(this.UUID != null) {
				putTagText(serializer, "UUID", UUID);
			}
			
			if(this.Version != null) {
				putTagText(serializer, "Version", Version);
			}
			
			for(TagObject object : Object) {
				object.put(serializer);
			}
			
			for(TagAccess access : Access) {
				access.put(serializer);
			}
			
			for(TagExt ext : Ext) {
				ext.put(serializer);
			}
		
		serializer.endTag(null, name());
	}
}
