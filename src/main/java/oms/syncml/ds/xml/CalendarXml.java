/*
 * Builds WBXML parsers and serializers that share three tag tables (calendar, meeting response and
 * task), plus helpers that write one element at a time, read or skip elements with an
 * XmlPullParser, dump a document for debugging, and turn plain XML text into WBXML bytes. The
 * tables are string arrays built from the qualified names in the nested constant classes.
 * createParser and createSerializer register the same three tables under the same indexes 1, 2 and
 * 3. xml2Wbxml and the print methods go through these two factories, so all encoding and decoding
 * here uses that one set of tables.
 */
package oms.syncml.ds.xml;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class CalendarXml {
	/**
	 * Each name's position in the array is what the tag table maps, so inserting or reordering
	 * entries changes how existing names are encoded; new names belong at the end.
	 */
	public static final String[] TAG_CALENDAR = { 
		Calendar.Calendar, Calendar.TimeZone, Calendar.AllDayEvent,
		Calendar.Attendees, Calendar.Attendee, Calendar.Attendee_Email,
		Calendar.Attendee_Name, Calendar.Body, Calendar.BodyTruncated,
		Calendar.BusyStatus, Calendar.Categories, Calendar.Category,
		Calendar.Compressed_RTF, Calendar.DTStamp, Calendar.EndTime,
		Calendar.Exception, Calendar.Exceptions, Calendar.Exception_IsDeleted,
		Calendar.Exception_StartTime, Calendar.Location,Calendar.MeetingStatus,
		Calendar.Organizer_Email, Calendar.Organizer_Name, Calendar.Recurrence,
		Calendar.Recurrence_Type, Calendar.Recurrence_Until,
		Calendar.Recurrence_Occurrences, Calendar.Recurrence_Interval, 
		Calendar.Recurrence_DayOfWeek, Calendar.Recurrence_DayOfMonth,
		Calendar.Recurrence_WeekOfMonth, Calendar.Recurrence_MonthOfYear,
		Calendar.Reminder_MinsBefore, Calendar.Sensitivity, Calendar.Subject,
		Calendar.StartTime, Calendar.UID, Calendar.Attendee_Status,
		Calendar.Attendee_Type };

	/**
	 * Registered at index 2 in both factories.
	 */
	public static final String[] TAG_MEETING_RESPONSE = {
		MeetingResponse.CalendarId, MeetingResponse.CollectionId, 
		MeetingResponse.MeetingResponse, MeetingResponse.RequestId,
		MeetingResponse.Request, MeetingResponse.Result, MeetingResponse.Status, 
		MeetingResponse.UserResponse, MeetingResponse.Version};
	
	/**
	 * Registered at index 3 in both factories.
	 */
	public static final String[] TAG_TASK = {
		Tasks.Body, Tasks.BodySize, Tasks.BodyTruncated, Tasks.Categories, Tasks.Category,
		Tasks.Complete, Tasks.DateCompleted, Tasks.DueDate, Tasks.UTCDueDate, Tasks.Importance, 
		Tasks.Recurrence, Tasks.RecurrenceType, Tasks.RecurrenceStart, Tasks.RecurrenceUntil,
		Tasks.RecurrenceOccurrences, Tasks.RecurrenceInterval, Tasks.RecurrenceDayOfMonth,
		Tasks.RecurrenceDayOfWeek, Tasks.RecurrenceWeekOfMonth, Tasks.RecurrenceMonthOfYear,
		Tasks.RecurrenceRegenerate, Tasks.RecurrenceDeadOccur, Tasks.ReminderSet, Tasks.ReminderTime,
		Tasks.Sensitivity, Tasks.StartDate, Tasks.UTCStartDate, Tasks.Subject, Tasks.CompressedRTF,
		Tasks.OrdinalDate, Tasks.SubOrdinalDate 
	};
	
	/**
	 * Returns a new parser on each call, so callers do not share parser state.
	 */
	public static WbxmlParser createParser() {
		WbxmlParser parser = new WbxmlParser();
		parser.setTagTable(1, TAG_CALENDAR);
		parser.setTagTable(2, TAG_MEETING_RESPONSE);
		parser.setTagTable(3, TAG_TASK);
		return parser;
	}
	
	/**
	 * Uses the same table indexes as createParser, so bytes it writes are read back with the same
	 * names.
	 */
	public static WbxmlSerializer createSerializer() {
		WbxmlSerializer serializer = new WbxmlSerializer("X-EXAMPLE-CALENDAR");
		serializer.setTagTable(1, TAG_CALENDAR);
		serializer.setTagTable(2, TAG_MEETING_RESPONSE);
		serializer.setTagTable(3, TAG_TASK);
		return serializer;
	}

	/**
	 * Always writes the element, even when text is null; for example, name Calendar:Subject with
	 * null text yields an empty Calendar:Subject element.
	 */
	public static void putTagText(XmlSerializer serializer, String name,
			String text) throws IOException {
		serializer.startTag(null, name);
		if (text != null) {
			serializer.text(text);
		}
		serializer.endTag(null, name);
	}

	/**
	 * Skips the element entirely when text is null or "", unlike putTagText, which would still
	 * write an empty element.
	 */
	public static void notPutEmptyValue(XmlSerializer serializer, String name,
			String text) throws IOException {
		if (!TextUtils.isEmpty(text)) {
			putTagText(serializer, name, text);
		}
	}

	/**
	 * Only null is skipped; 0 is written as the text "0".
	 */
	public static void notPutEmptyValue(XmlSerializer serializer, String name,
			Integer text) throws IOException {
		if (text != null) {
			putTagText(serializer, name, text.toString());
		}
	}

	/**
	 * Same shape as putTagText, but non-null text goes out as a CDATA section rather than escaped
	 * text.
	 */
	public static void putTagCdsect(XmlSerializer serializer, String name,
			String text) throws IOException {
		serializer.startTag(null, name);
		if (text != null) {
			serializer.cdsect(text);
		}
		serializer.endTag(null, name);
	}

	/**
	 * Expects the parser on a wrapper element whose child holds the text; trace from <A> in
	 * <A><B>x</B></A>: next reaches <B>, nextText returns "x" and leaves the parser on </B>, then
	 * next reaches </A> and the loop ends. If several children appear, the last child's text wins;
	 * if called on <B> itself, only TEXT and </B> are seen and null is returned.
	 */
	public static String getTagText(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		boolean isEnd = false;
		String text = null;
		int event = -1;
		while (!isEnd) {
			event = parser.next();
			switch (event) {
			case XmlPullParser.START_TAG:
				/* start element */
				text = parser.nextText();
				break;
			case XmlPullParser.END_TAG:
				/* end element */
				isEnd = true;
				break;
			case XmlPullParser.TEXT:
				break;
			}
		}
		return text;
	}

	/**
	 * Skips from the current event to the end tag at the depth recorded on entry, or to
	 * END_DOCUMENT; a start tag and its matching end tag report the same depth, so nested elements
	 * are passed over.
	 */
	public static void bypassTag(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		boolean isEnd = false;
		/* 遍历直到最外层TAG结束 */
		int topTagDepth = parser.getDepth();
		int event = parser.getEventType();
		while (!isEnd) {
			switch (event) {
			case XmlPullParser.END_DOCUMENT:
				isEnd = true;
				break;
			case XmlPullParser.START_TAG:
				/* start element */
				break;
			case XmlPullParser.END_TAG:
				/* end element */
				/* 需要判定深度，最外层的结束TAG */
				if (parser.getDepth() == topTagDepth)
					isEnd = true;
				break;
			case XmlPullParser.TEXT:
				break;
			}
			// No next call once isEnd is set, so the parser is left on the closing tag and the
			// caller's next call moves past it.
			if (!isEnd)
				event = parser.next();
		}
	}

	/* 输出wbxml格式 */
	public static void printXmlOutput(byte[] xmlBytes) {
		if (null == xmlBytes) {
			return;
		}
		try {
			XmlPullParser parser = createParser();
			parser.setInput(new ByteArrayInputStream(xmlBytes), "UTF-8");
			parserData(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* debug 格式打印 */
	public static void printXml(InputStream xmlContent) {
		if (null == xmlContent) {
			return;
		}
		try {
			XmlPullParser parser;

			parser = createParser();
			parser.setInput(xmlContent, null);
			parserData(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Buffers start tags and text, and prints and clears the buffer at each end tag;
	 * <A><B>x</B></A> prints "<A><B>x</B>" then "</A>", each followed by a newline.
	 */
	public static void parserData(XmlPullParser parser) {
		boolean isEnd = false;
		StringBuilder sb = new StringBuilder();
		try {
			int event = -1;
			while (!isEnd) {
				event = parser.next();
				switch (event) {
				case XmlPullParser.START_TAG:
					sb.append("<").append(parser.getName()).append(">");
					break;
				case XmlPullParser.END_TAG:
					sb.append("</").append(parser.getName()).append(">")
							.append("\n");
					System.out.println(sb.toString());
					sb = new StringBuilder();
					break;
				case XmlPullParser.TEXT:
					sb.append(parser.getText());
					break;
				case XmlPullParser.END_DOCUMENT:
					isEnd = true;
					break;
				}
			}
			// Prints whatever was buffered after the last end tag.
			System.out.println(sb.toString());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 将标准xml转换成wbxml格式 */
	public static byte[] xml2Wbxml(String content) {
		KXmlParser parser = new KXmlParser();
		StringReader sr = new StringReader(content);
		XmlSerializer ser = CalendarXml.createSerializer();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			boolean isEnd = false;
			parser.setInput(sr);
			ser.setOutput(os, null);
			// startDocument must come before the first startTag call on the serializer.
			ser.startDocument("UTF-8", null);
			while (!isEnd) {
				int event = parser.next();
				switch (event) {
				case XmlPullParser.START_TAG:
					ser.startTag(null, parser.getName());
					break;
				case XmlPullParser.END_TAG:
					ser.endTag(null, parser.getName());
					break;
				case XmlPullParser.TEXT:
					ser.text(parser.getText());
					break;
				case XmlPullParser.END_DOCUMENT:
					// endDocument finishes the output before the stream is read below.
					ser.endDocument();
					isEnd = true;
					break;
				}
			}
			// Reached only after END_DOCUMENT; each of the four caught exception types instead
			// falls through to return null.
			return os.toByteArray();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Tag names as they appear in documents: the root is plain "Calendar" and every other value
	 * carries the "Calendar:" prefix.
	 */
	public static class Calendar {
		public static final String Calendar = "Calendar";
		public static final String TimeZone = "Calendar:TimeZone";
		public static final String AllDayEvent = "Calendar:AllDayEvent";
		public static final String Attendees = "Calendar:Attendees";
		public static final String Attendee = "Calendar:Attendee";
		public static final String Attendee_Email = "Calendar:Attendee_Email";
		public static final String Attendee_Name = "Calendar:Attendee_Name";
		public static final String Body = "Calendar:Body";
		public static final String BodyTruncated = "Calendar:BodyTruncated";
		public static final String BusyStatus = "Calendar:BusyStatus";
		public static final String Categories = "Calendar:Categories";
		public static final String Category = "Calendar:Category";
		public static final String Compressed_RTF = "Calendar:Compressed_RTF";
		public static final String DTStamp = "Calendar:DTStamp";
		public static final String EndTime = "Calendar:EndTime";
		public static final String Exception = "Calendar:Exception";
		public static final String Exceptions = "Calendar:Exceptions";
		public static final String Exception_IsDeleted = "Calendar:Exception_IsDeleted";
		public static final String Exception_StartTime = "Calendar:Exception_StartTime";
		public static final String Location = "Calendar:Location";
		public static final String MeetingStatus = "Calendar:MeetingStatus";
		public static final String Organizer_Email = "Calendar:Organizer_Email";
		public static final String Organizer_Name = "Calendar:Organizer_Name";
		public static final String Recurrence = "Calendar:Recurrence";
		public static final String Recurrence_Type = "Calendar:Recurrence_Type";
		public static final String Recurrence_Until = "Calendar:Recurrence_Until";
		public static final String Recurrence_Occurrences = "Calendar:Recurrence_Occurrences";
		public static final String Recurrence_Interval = "Calendar:Recurrence_Interval";
		public static final String Recurrence_DayOfWeek = "Calendar:Recurrence_DayOfWeek";
		public static final String Recurrence_DayOfMonth = "Calendar:Recurrence_DayOfMonth";
		public static final String Recurrence_WeekOfMonth = "Calendar:Recurrence_WeekOfMonth";
		public static final String Recurrence_MonthOfYear = "Calendar:Recurrence_MonthOfYear";
		public static final String Reminder_MinsBefore = "Calendar:Reminder_MinsBefore";
		public static final String Sensitivity = "Calendar:Sensitivity";
		public static final String Subject = "Calendar:Subject";
		public static final String StartTime = "Calendar:StartTime";
		public static final String UID = "Calendar:UID";
		public static final String Attendee_Status = "Calendar:Attendee_Status";
		public static final String Attendee_Type = "Calendar:Attendee_Type";
	}

	/**
	 * Values carry the "MeetingResponse:" prefix.
	 */
	public static class MeetingResponse {
		public static final String CalendarId = "MeetingResponse:CalendarId";
		public static final String CollectionId = "MeetingResponse:CollectionId";
		public static final String MeetingResponse = "MeetingResponse:MeetingResponse";
		public static final String RequestId = "MeetingResponse:RequestId";
		public static final String Request = "MeetingResponse:Request";
		public static final String Result = "MeetingResponse:Result";
		public static final String Status = "MeetingResponse:Status";
		public static final String UserResponse = "MeetingResponse:UserResponse";
		public static final String Version = "MeetingResponse:Version";
	}
	
	/**
	 * Values carry the "Tasks:" prefix.
	 */
	public static class Tasks {
		public static final String Body = "Tasks:Body";
		public static final String BodySize = "Tasks:BodySize";
		public static final String BodyTruncated = "Tasks:BodyTruncated";
		public static final String Categories = "Tasks:Categories";
		public static final String Category = "Tasks:Category";
		public static final String Complete = "Tasks:Complete";
		public static final String DateCompleted = "Tasks:DateCompleted";
		public static final String DueDate = "Tasks:DueDate";
		public static final String UTCDueDate = "Tasks:UTCDueDate";
		public static final String Importance = "Tasks:Importance";
		public static final String Recurrence = "Tasks:Recurrence";
		public static final String RecurrenceType = "Tasks:RecurrenceType";
		public static final String RecurrenceStart = "Tasks:RecurrenceStart";
		public static final String RecurrenceUntil = "Tasks:RecurrenceUntil";
		public static final String RecurrenceOccurrences = "Tasks:RecurrenceOccurrences";
		public static final String RecurrenceInterval = "Tasks:RecurrenceInterval";
		public static final String RecurrenceDayOfMonth = "Tasks:RecurrenceDayOfMonth";
		public static final String RecurrenceDayOfWeek = "Tasks:RecurrenceDayOfWeek";
		public static final String RecurrenceWeekOfMonth = "Tasks:RecurrenceWeekOfMonth";
		public static final String RecurrenceMonthOfYear = "Tasks:RecurrenceMonthOfYear";
		public static final String RecurrenceRegenerate = "Tasks:RecurrenceRegenerate";
		public static final String RecurrenceDeadOccur = "Tasks:RecurrenceDeadOccur";
		public static final String ReminderSet = "Tasks:ReminderSet";
		public static final String ReminderTime = "Tasks:ReminderTime";
		public static final String Sensitivity = "Tasks:Sensitivity";
		public static final String StartDate = "Tasks:StartDate";
		public static final String UTCStartDate = "Tasks:UTCStartDate";
		public static final String Subject = "Tasks:Subject";
		public static final String CompressedRTF = "Tasks:CompressedRTF";
		public static final String OrdinalDate = "Tasks:OrdinalDate";
		public static final String SubOrdinalDate = "Tasks:SubOrdinalDate";
	}
}
