/*
 * Reads and writes General, the one required child of Capability. parse expects Manufacturer and
 * Model first, then optional SN, OEM, SW, FW, HW and Language in that order, then lists of Memory
 * and Ext elements. Each nested tag consumes its own element, so control returns here positioned
 * on the next sibling. put writes the same sequence, leaving out null fields and writing list
 * entries in stored order.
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

public class TagGeneral implements ITag {
	public static final String NAME = "General";
	@Override
	public String name() { return NAME; }
	
	public String			   Manufacturer;
	public String			   Model;
	public String			   SN;
	public String			   OEM;
	public TagSW			   SW;
	public TagFW			   FW;
	public TagHW			   HW;
	public String			   Language;
	public List<TagMemory>	   Memory = new LinkedList<TagMemory>();
	public List<TagExt>		   Ext	  = new LinkedList<TagExt>();
	
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		boolean parse = true;
		
		parser.nextTag();
		
		// Manufacturer and Model are read without a peek, so they are required and are taken by
		// position.
		this.Manufacturer = readText(parser);
		this.Model 		  = readText(parser);
		
		if(peek(parser, START_TAG, "SN")) {
			this.SN = readText(parser);
		}

		if(peek(parser, START_TAG, "OEM")) {
			this.OEM = readText(parser);
		}

		if(peek(parser, START_TAG, TagSW.NAME)) {
			this.SW = new TagSW();
			this.SW.parse(parser);
		}

		if(peek(parser, START_TAG, TagFW.NAME)) {
			this.FW = new TagFW();
			this.FW.parse(parser);
		}

		if(peek(parser, START_TAG, TagHW.NAME)) {
			this.HW = new TagHW();
			this.HW.parse(parser);
		}

		if(peek(parser, START_TAG, "Language")) {
			this.Language = readText(parser);
		}
		
		do {
			if(peek(parser, START_TAG, TagMemory.NAME)) {
				TagMemory memory = new TagMemory();
				memory.parse(parser);
				Memory.add(memory);
			} else {
				parse = false;
			}
		} while(parse);

		// Resets the flag that the Memory loop left false; without this, the do-while would run
		// once and read at most one Ext.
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
	
		// Steps past the General end tag so Capability can peek for Inbox or Service.
		parser.nextTag();
	}
	
	@Override
	public void put(XmlSerializer serializer) throws IOException
	{
		serializer.startTag(null, name());
		
		// Written unconditionally, matching parse, which always expects these two elements.
		putTagText(serializer, "Manufacturer", Manufacturer);
		putTagText(serializer, "Model", Model);
		
		if(SN != null) {
			putTagText(serializer, "SN", SN);
		}

		if(OEM != null) {
			putTagText(serializer, "OEM", OEM);
		}

		if(SW != null) {
			SW.put(serializer);
		}

		if(FW != null) {
			FW.put(serializer);
		}

		if(HW != null) {
			HW.put(serializer);
		}

		if(Language != null) {
			putTagText(serializer, "Language", Language);
		}
		
		for(TagMemory memory : Memory) {
			memory.put(serializer);
		}
		
		for(TagExt ext : Ext) {
			ext.put(serializer);
		}
		
		serializer.endTag(null, name());
	}

}
