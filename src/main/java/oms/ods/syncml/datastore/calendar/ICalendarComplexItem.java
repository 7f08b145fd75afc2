/*
 * Contract for event parts too complex for one element: each converts between EventStruct and XML,
 * parsing from a positioned parser and serializing with a command type passed through.
 */
package oms.ods.syncml.datastore.calendar;

import java.io.IOException;

import oms.android.vdata.calendar.CalendarStruct;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface ICalendarComplexItem {
		
	void toPhone(CalendarStruct.EventStruct output);
	void toServer(CalendarStruct.EventStruct input);
	
	void parse(XmlPullParser parser) throws XmlPullParserException, IOException;
	void serialize(XmlSerializer serializer, int tag) throws IllegalArgumentException, IllegalStateException, IOException;
}
