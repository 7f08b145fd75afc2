/*
 * Holds the Last and Next values of a SyncML Anchor element. It reads them with parse and writes
 * them back with put, both through the SyncmlXml helpers. Last is optional in both directions,
 * while Next is always read and written.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagAnchor implements ITag {

	public String Last;
	public String Next;

	public TagAnchor() {

	}

	public TagAnchor(String last, String next) {
		this.Last = last;
		this.Next = next;
	}
	
	public String getLast() {
		return Last;
	}

	public void setLast(String last) {
		Last = last;
	}


	public String getNext() {
		return Next;
	}

	public void setNext(String next) {
		Next = next;
	}




	/**
	 * Expects the parser on the Anchor start tag. nextTag steps to the first child, and Last is
	 * read only when SyncmlXml.peek finds it. Next is then read unconditionally, and a last
	 * nextTag moves on to the Anchor end.
	 */
	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {

		parser.nextTag();
		
		
		// Last (optional)
		if (SyncmlXml.peek(parser, 2, "Last")) {
			this.Last = SyncmlXml.readText(parser);
		}


		// Next (required)
		this.Next = SyncmlXml.readText(parser);

		// end Anchor
		parser.nextTag();

	}

	public void put(XmlSerializer serializer) throws IllegalArgumentException,
			IllegalStateException, IOException {

		serializer.startTag(null, "Anchor");
		
		// A null Last is left out of the output, matching how parse treats Last as optional.
		if (this.Last != null) {
			SyncmlXml.putTagText(serializer, "Last", this.Last);
		}
		SyncmlXml.putTagText(serializer, "Next", this.Next);
		
		serializer.endTag(null, "Anchor");
	
	}

	/**
	 * Same string as the element put writes and the key TagFactory maps to this class.
	 */
	public String name() {
		return "Anchor";
	}

}
