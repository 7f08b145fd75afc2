/*
 * Holds the HW element's Version and Date attributes, which parse reads and put writes back as an
 * empty HW element.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagHW implements ITag {
	public static final String NAME = "HW";

	@Override
	public String name() { return NAME; }
	
	public String Version;
	public String Date;
	
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// Both values come from attribute positions 0 and 1 on the start tag, so input with the
		// attributes swapped stores them swapped.
		this.Version = parser.getAttributeValue(0);
		this.Date    = parser.getAttributeValue(1);
	
		// For an empty element, the first step reaches its end tag and the second moves past it.
		parser.nextTag();
		parser.nextTag();
	}

	@Override
	public void put(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, name());
		
			serializer.attribute(null, "Version", this.Version);
			serializer.attribute(null, "Date", this.Date);
		
		serializer.endTag(null, name());
	}

}
