/*
 * Static helpers for pull-parsing and serializing XML. They skip a whole element, read an
 * element's text, test the current event, and write text or number elements.
 */
package oms.ods.protocol;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BaseXmlHelper {

	// skip tag until the </tag> is found.
	public static void bypassTag(XmlPullParser xp) throws IOException,
			XmlPullParserException {
		boolean finish = false;
		// A start tag and its matching end tag report the same depth, so the first END_TAG at the
		// starting depth is this element's close. END_DOCUMENT ends the loop early on truncated
		// input.
		int orginDepth = xp.getDepth();
		int xpType = xp.getEventType();
		do {
			switch (xpType) {
			case XmlPullParser.END_TAG:
				if (xp.getDepth() == orginDepth)
					finish = true;
				break;
			case XmlPullParser.END_DOCUMENT:
				finish = true;
				break;
			}
			if (!finish) {
				xpType = xp.next();
			}
		} while (!finish);
	}

	// skip the whole element if the parser is positioned at its start tag.
	public static void ignoreTag(XmlPullParser pp, String tag)
			throws IOException, XmlPullParserException {
		if (peek(pp, XmlPullParser.START_TAG, tag)) {
			bypassTag(pp);
			// Moves past the closing tag to the next start or end tag.
			pp.nextTag();
		}
	}

	public static String readText(XmlPullParser pp) throws XmlPullParserException, IOException 
	{
	    String text = pp.nextText();
	    // nextText leaves the parser on the element's end tag, and this step moves past it.
	    pp.next();
	    return text;
	}
	
	public static boolean peek(XmlPullParser pp, int eventType, String tag)
			throws XmlPullParserException {
		// The event type is checked first, so getName is reached only on the requested event type.
		return (pp.getEventType() == eventType && pp.getName().equals(tag));
	}

	public static void putTagText(XmlSerializer xserial, String tag, String text)
			throws IOException {
		xserial.startTag(null, tag);
		// A null text still writes an empty element.
		if (null != text) {
			xserial.text(text);
		}
		xserial.endTag(null, tag);
	}

	public static void putTag(XmlSerializer xmlSerial,
			String tag, int i) throws IOException {
		putTagText(xmlSerial, tag, Integer.toString(i));
	}

	public static void putTag(XmlSerializer xmlSerial,
			String tag, long l) throws IOException {
		putTagText(xmlSerial, tag, Long.toString(l));
	}
}
