/*
 * Maps an Object element: an optional Type, any number of Name-Ext texts, an optional Size and a
 * list of Ext children. parse reads them in that order, and put writes them back in the same
 * order, one Name-Ext element per list entry.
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

public class TagObject implements ITag {
	public static final String NAME = "Object";
	@Override
	public String name() { return NAME; }
	
	public String 	  	 Type;
	public List<String>  NameExt 	= new LinkedList<String>();
	public String 		 Size;
	public List<TagExt>  Ext   		= new LinkedList<TagExt>();
	
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		boolean parse = true;
		
		parser.nextTag();
		
		if(peek(parser, START_TAG, "Type")) {
			this.Type = readText(parser);
		}

		// Collects consecutive Name-Ext elements in document order; a Name-Ext placed after Size
		// is not read.
		do {
			if(peek(parser, START_TAG, "Name-Ext")) {
				this.NameExt.add(readText(parser));
			} else {
				parse = false;
			}
		} while(parse);

		if(peek(parser, START_TAG, "Size")) {
			this.Size = readText(parser);
		}
		
		// Sets the flag back to true, since the Name-Ext loop ended by clearing it.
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

		// Steps past the Object end tag so the enclosing Inbox or Service loop can peek for
		// another Object.
		parser.nextTag();
	}

	@Override
	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, name());
		
			if(Type != null) {
				putTagText(serializer, "Type", Type);
			}
			
			for(String nameExt : NameExt) {
				putTagText(serializer, "Name-Ext", nameExt);
			}
			
			if(Size != null) {
				putTagText(serializer, "Size", Size);
			}
			
			for(TagExt ext : Ext) {
				ext.put(serializer);
			}
		
		serializer.endTag(null, name());
	}
}
