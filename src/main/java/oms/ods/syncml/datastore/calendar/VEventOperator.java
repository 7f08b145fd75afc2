/*
 * Converts between CalendarStruct.EventStruct objects and the XML bytes handled by EventXmlHelp,
 * passing the description through NormalizeString.toLinux before composing and
 * NormalizeString.toWindows after parsing.
 */
package oms.ods.syncml.datastore.calendar;

import java.io.IOException;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.NormalizeString;

import org.xmlpull.v1.XmlPullParserException;

public class VEventOperator implements IVDataOperator{

	
	
	/**
	 * 调用EventXmlHelp的serializer方法序列化日程事件
	 */
	@Override
	public byte[] compose(Object data) {
		CalendarStruct.EventStruct es = (CalendarStruct.EventStruct)data;
		// Events with a nonzero original event id are not composed and yield null. The description
		// is rewritten on the caller's object itself.
		if(es.getOriginalEventId() != 0l)
			return null;
		es.description = NormalizeString.toLinux(es.description);
		EventXmlHelp evh = new EventXmlHelp(es);
        return evh.serializer(0);
	}

	@Override
	public Object parse(byte[] data) {
		EventXmlHelp evh;
		// Parse failures are printed and turned into a null result.
		try {
			evh = new EventXmlHelp();
			evh.parse(data);
			CalendarStruct.EventStruct es = evh.getEventStruct();
			if(es != null)
				es.description = NormalizeString.toWindows(es.description);
			return es;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
