/*
 * Holds the SW element's Version and Date attributes. parse reads them by name, and put writes
 * them back as an empty SW element.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagSW implements ITag  {
	public static final String NAME = "SW";
	@Override
	public String name() { return NAME; }
	
	public String Version;
	public String Date;

	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		// Looked up by attribute name, so attribute order does not matter; an absent attribute
		// yields null.
		this.Version = parser.getAttributeValue(null, "Version");
		this.Date    = parser.getAttributeValue(null, "Date");
		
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
