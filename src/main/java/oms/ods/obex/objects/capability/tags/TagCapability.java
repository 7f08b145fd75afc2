/*
 * Root of the capability tree. parse moves onto the Capability start tag and keeps its first
 * attribute as Version. It then hands the parser to a required General, an optional Inbox and any
 * number of Service elements; each of these consumes its own element and returns positioned on the
 * next sibling. put writes the start tag and Version attribute, then the same children in that
 * order.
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

public class TagCapability implements ITag{
	public static final String NAME = "Capability";
	@Override
	public String name() { return NAME; }
	
	public String Version;
	public TagGeneral General;
	public TagInbox Inbox;
	public List<TagService> Service = new LinkedList<TagService>();
	
	public TagCapability()
	{
	}

	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		boolean parse = true;
		
		parser.nextTag();
		
		// The attribute is taken by position, not by name, so Version must be the element's first
		// attribute.
		this.Version = parser.getAttributeValue(0);
		parser.nextTag();

		this.General = new TagGeneral();
		this.General.parse(parser);
		
		if(peek(parser, START_TAG, TagInbox.NAME)) {	// Optional
			this.Inbox = new TagInbox();
			this.Inbox.parse(parser);
		}
		
		// Unlike the child tags, no final nextTag follows this loop, so the parser is left on the
		// first tag that is not a Service start tag.
		do {
			if(peek(parser, START_TAG, TagService.NAME)) {
				TagService service = new TagService();
				service.parse(parser);
				Service.add(service);
			} else {
				parse = false;
			}
		} while(parse);
	}
	
	@Override
	public void put(XmlSerializer serializer) throws IOException
	{
		serializer.startTag(null, name());
			serializer.attribute(null, "Version", this.Version);	// FIXME - get rid of hard coded "Version"
			
			General.put(serializer);

			if(Inbox != null) {
				Inbox.put(serializer);
			}

			for(TagService service : Service) {
				service.put(serializer);
			}
		serializer.endTag(null, name());
	}
}
