/*
 * Describes one Memory element as mostly optional text fields plus two presence flags, Shared and
 * CaseSenN. parse checks for each child once, in a fixed order, so a child out of that order is
 * not stored. put writes the non-null fields and set flags in the same order, then the Ext list.
 */
package oms.ods.obex.objects.capability.tags;

import static oms.syncml.ds.xml.SyncmlXml.ignoreTag;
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

public class TagMemory implements ITag {
	public static final String NAME = "Memory";
	@Override
	public String name() { return NAME; }
	
	public String 	  MemType;
	public String 	  Location;
	/**
	 * Free, Used and the size and length fields hold the raw text of their elements, with no
	 * numeric parsing.
	 */
	public String 	  Free;
	public String 	  Used;
	/**
	 * True only when a Shared element was present; its content is not stored.
	 */
	public boolean	  Shared;
	public String	  FileSize;
	public String	  FolderSize;
	public String	  FileNLen;	
	public String	  FolderNLen;
	public boolean	  CaseSenN;	
	public List<TagExt>   Ext = new LinkedList<TagExt>();

	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		boolean parse = true;
		
		parser.nextTag();
		
		if(peek(parser, START_TAG, "MemType")) {
			this.MemType = readText(parser);
		}

		if(peek(parser, START_TAG, "Location")) {
			this.Location = readText(parser);
		}

		if(peek(parser, START_TAG, "Free")) {
			this.Free = readText(parser);
		}

		if(peek(parser, START_TAG, "Used")) {
			this.Used = readText(parser);
		}
		
		// Presence alone sets the flag: ignoreTag is given the element to pass over, and none of
		// its content is kept.
		if(peek(parser, START_TAG, "Shared")) {
			ignoreTag(parser, "Shared");
			this.Shared = true;
		}
		
		if(peek(parser, START_TAG, "FileSize")) {
			this.FileSize = readText(parser);
		}

		if(peek(parser, START_TAG, "FolderSize")) {
			this.FolderSize = readText(parser);
		}
		
		if(peek(parser, START_TAG, "FileNLen")) {
			this.FileNLen = readText(parser);
		}

		if(peek(parser, START_TAG, "FolderNLen")) {
			this.FolderNLen = readText(parser);
		}
		
		if(peek(parser, START_TAG, "CaseSenN")) {
			ignoreTag(parser, "CaseSenN");
			this.CaseSenN = true;
		}
		
		// Ext children must come last; the loop stops at the first tag of any other kind.
		do {
			if(peek(parser, START_TAG, TagExt.NAME)) {
				TagExt ext = new TagExt();
				ext.parse(parser);
				Ext.add(ext);
			} else {
				parse = false;
			}
		} while(parse);

		// Moves past the Memory end tag so General's loop can peek for another Memory.
		parser.nextTag();
	}
	
	@Override
	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, name());
		
		if(MemType != null) {
			putTagText(serializer, "MemType", MemType);
		}
		
		if(Location != null) {
			putTagText(serializer, "Location", Location);
		}
		
		if(Free != null) {
			putTagText(serializer, "Free", Free);
		}
		
		if(Used != null) {
			putTagText(serializer, "Used", Used);
		}
		
		// A set flag is written as a Shared element with null text. A false flag writes nothing,
		// so parse leaves the field at its default false.
		if(Shared) {
			putTagText(serializer, "Shared", null);
		}
		
		if(FileSize != null) {
			putTagText(serializer, "FileSize", FileSize);
		}
		
		if(FolderSize != null) {
			putTagText(serializer, "FolderSize", FolderSize);
		}
		
		if(FileNLen != null) {
			putTagText(serializer, "FileNLen", FileNLen);
		}
		
		if(FolderNLen != null) {
			putTagText(serializer, "FolderNLen", FolderNLen);
		}
		
		if(CaseSenN) {
			putTagText(serializer, "CaseSenN", null);
		}
		
		for(TagExt ext : Ext) {
			ext.put(serializer);
		}
		
		serializer.endTag(null, name());
	}
}
