/*
 * Converts one calendar event between the phone's CalendarStruct.EventStruct record and a
 * "Calendar" XML element exchanged with the server. To send, construct from an EventStruct, which
 * fills the string fields, then call serializer to write them out as bytes. To receive, use the
 * no-argument constructor, call parse to fill the same fields from bytes, then call getEventStruct
 * to build the record. Recurrence and exceptions are handed to helper objects that follow the same
 * read/write and phone/server split.
 */
package oms.ods.syncml.datastore.calendar;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.Dur;
import oms.syncml.ds.xml.CalendarXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class EventXmlHelp{

	/**
	 * Command type for which serializer also writes the organizer name and email; any other value
	 * leaves them out.
	 */
	private static final int ADD = 1;
	
	private XmlPullParser parser;
	private String mTimeZone;
	private String mDTStamp;
	private String mStartTime;
	private String mSubject;
	private String mUID;
	private String mOrganizerName;
	private String mOrganizerEmail;
	private String mLocation;
	private String mEndTime;
	private Integer mMeetingStatus;
	private String mBody;
	private String mSensitivity;
	private String mBusyStatus;
	/**
	 * Holds one entry per Reminder_MinsBefore element, in document order; parsing appends, while
	 * the EventStruct constructor replaces the whole list.
	 */
	private List<String> mReminders = new ArrayList<String>();
	private String mAllDayEvent;
	// sub complicated
	private SyncAttendee mAttendee = new SyncAttendee();;
	private SyncRecurrence mRecurrence = new SyncRecurrence();
	/**
	 * Typed as the interface, so it is only reached through parse, serialize, toPhone and
	 * toServer, and its serialize receives the same command type as serializer.
	 */
	private ICalendarComplexItem mExceptions = new EventExceptions();

	// 用于将服务器得到的数据转成手机db中对应的数据
	public EventXmlHelp() {
	}

	// 用于将对象数据串转成某种具体的串
	public byte[] serializer(int commandType) {
		// Fields are written in a fixed order inside one Calendar element, and every scalar goes
		// through CalendarXml.notPutEmptyValue; any IllegalArgumentException,
		// IllegalStateException or IOException makes the method return null, so callers must check
		// for null.
		try {
			XmlSerializer serializer = CalendarXml.createSerializer();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			serializer.setOutput(baos, null);

			serializer.startDocument("UTF-8", null);

			serializer.startTag(null, "Calendar");

			CalendarXml.notPutEmptyValue(serializer, "Calendar:TimeZone", mTimeZone);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:DTStamp", mDTStamp);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:StartTime", mStartTime);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Subject", mSubject);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:UID", mUID);
			if (commandType == ADD) {
				CalendarXml.notPutEmptyValue(serializer, "Calendar:Organizer_Name", mOrganizerName);
				CalendarXml.notPutEmptyValue(serializer, "Calendar:Organizer_Email", mOrganizerEmail);
			}
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Location", mLocation);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:EndTime", mEndTime);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Body", mBody);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:Sensitivity", mSensitivity);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:BusyStatus", mBusyStatus);
			CalendarXml.notPutEmptyValue(serializer, "Calendar:AllDayEvent", mAllDayEvent);
			// Each reminder becomes its own Reminder_MinsBefore element, so three reminders give
			// three sibling elements.
			if (mReminders != null && mReminders.size() > 0) {
				for (String reminder : mReminders) {
					CalendarXml.notPutEmptyValue(serializer, "Calendar:Reminder_MinsBefore", reminder);
				}
			}

			CalendarXml.notPutEmptyValue(serializer, "Calendar:MeetingStatus", mMeetingStatus);
			// Recurrence and exceptions are written after the scalar fields and before the
			// Calendar end tag, so they nest inside it.
			mRecurrence.serialize(serializer);
			mExceptions.serialize(serializer, commandType);

			serializer.endTag(null, "Calendar");
			serializer.endDocument();
			// Flushing pushes any buffered output into baos before its bytes are copied out.
			serializer.flush();
			byte[] data = baos.toByteArray();
			System.out.println("send out :");
			CalendarXml.printXmlOutput(data);
			return data;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	private void putCategories(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// TODO 未处理
	}

	/**
	 * Reads until the first end tag or the end of the document; a start tag named Calendar is
	 * handed to handleEvent, which consumes everything up to and including Calendar's own end tag.
	 */
	public void parse(byte[] data) throws XmlPullParserException, IOException {
		System.out.println("received  :");
		CalendarXml.printXmlOutput(data);
		boolean is_end = false;
		parser = CalendarXml.createParser();
		InputStream is = new ByteArrayInputStream(data);
		parser.setInput(is, null);
		while (!is_end) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				if ("Calendar".equals(parser.getName()))
					handleEvent();
				break;
			case XmlPullParser.END_TAG:
				// tag end element
				is_end = true;
				break;
			case XmlPullParser.END_DOCUMENT:
				is_end = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * handle Calendar tag
	 */
	private void handleEvent() {
		// Each child start tag is either read as text into a field, passed to a helper's parse, or
		// skipped with bypassTag, so every child is consumed whole and the first end tag seen here
		// is the one closing Calendar; any exception is printed and stops the loop, keeping only
		// the fields read so far.
		boolean is_end = false;
		try {
			while (!is_end) {
				switch (parser.next()) {
				case XmlPullParser.START_TAG:
					String tag_name = parser.getName();
					if ("Calendar:TimeZone".equals(tag_name))
						mTimeZone = parser.nextText();
					else if ("Calendar:AllDayEvent".equals(tag_name))
						mAllDayEvent = parser.nextText();
					else if ("Calendar:Subject".equals(tag_name))
						mSubject = parser.nextText();
					else if ("Calendar:Attendees".equals(tag_name))
						CalendarXml.bypassTag(parser);
					else if ("Calendar:Body".equals(tag_name))
						mBody = parser.nextText();
					else if ("Calendar:Sensitivity".equals(tag_name))
						mSensitivity = parser.nextText();
					else if ("Calendar:BodyTruncated".equals(tag_name))
						CalendarXml.bypassTag(parser);
					else if ("Calendar:BusyStatus".equals(tag_name))
						mBusyStatus = parser.nextText();
					else if ("Calendar:Categories".equals(tag_name))
						CalendarXml.bypassTag(parser);
					else if ("Calendar:StartTime".equals(tag_name)) {
						mStartTime = parser.nextText();
						android.util.Log.d("mStartTime", mStartTime);
					} else if ("Calendar:EndTime".equals(tag_name)) {
						mEndTime = parser.nextText();
						android.util.Log.d("mEndTime", mEndTime);
					} else if ("Calendar:Reminder_MinsBefore".equals(tag_name))
						mReminders.add(parser.nextText());
					else if ("Calendar:Location".equals(tag_name))
						mLocation = parser.nextText();
					else if ("Calendar:UID".equals(tag_name))
						mUID = parser.nextText();
					else if ("Calendar:Recurrence".equals(tag_name))
						mRecurrence.parse(parser);
					else if ("Calendar:Organizer_Name".equals(tag_name))
						mOrganizerName = parser.nextText();
					else if ("Calendar:Organizer_Email".equals(tag_name))
						mOrganizerEmail = parser.nextText();
					else if ("Calendar:MeetingStatus".equals(tag_name)) {
						// Non-numeric text throws NumberFormatException, which the generic catch
						// below handles, so the remaining children of this Calendar are not read.
						mMeetingStatus = Integer.parseInt(parser.nextText());
					} else if ("Calendar:Exceptions".equals(tag_name))
						mExceptions.parse(parser);
					else if ("Calendar:DTStamp".equals(tag_name))
						mDTStamp = parser.nextText();
					else {
						CalendarXml.bypassTag(parser);
					}
					break;
				case XmlPullParser.END_TAG:
					is_end = true;
					break;
				case XmlPullParser.END_DOCUMENT:
					is_end = true;
					break;
				default:
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从EventStruct中提取出服务器要求的字段
	public EventXmlHelp(CalendarStruct.EventStruct event) {
		// A missing start falls back to the current time; a missing end is taken from the duration
		// added to the start, and without a duration the end equals the start, so an event with no
		// start, end or duration gets start = end = now.
		Long now = new Date().getTime();
		mDTStamp = CalendarDateTime.formatDateTime(now);

		Long startMillis = event.getDtStart() != null ? event.getDtStart() : now;
		Long endMillis = event.getDtEnd() != null ? event.getDtEnd()
				: event.getDuration() != null
						? new Dur(event.getDuration()).getTime(new Date(startMillis)).getTime() : startMillis;
		mStartTime = CalendarDateTime.formatDateTime(startMillis);
		mEndTime = CalendarDateTime.formatDateTime(endMillis);
		mTimeZone = event.getTimezone();
		mSubject = event.getTitle();
		// Only Boolean.TRUE gives "1"; false and null both give "0".
		mAllDayEvent = Boolean.TRUE.equals(event.getAllDay()) ? "1" : "0";
		mBody = event.getDescription();
		mBusyStatus = BusyStatusType.toServer(event.getTransparency());
		mLocation = event.getLocation();
		mSensitivity = SensitivityType.toServer(event.getVisibility());
		mUID = event.getUid();
		mReminders = ReminderType.toServer(event);
		mRecurrence.toServer(event);
		mExceptions.toServer(event);
	}

	// 从解析出的数据中提取出db中对应的数据
	public CalendarStruct.EventStruct getEventStruct() {
		// The duration is derived from the parsed start and end, so the record always carries all
		// three values, and the status is always set to 0.
		CalendarStruct.EventStruct event = new CalendarStruct.EventStruct();
		Long startMillis = CalendarDateTime.parseDateTime(mStartTime);
		Long endMillis = CalendarDateTime.parseDateTime(mEndTime);

		Date start = new Date(startMillis);
		Date end = new Date(endMillis);
		Dur dur = new Dur(start, end);

		event.setDtStart(startMillis);
		event.setDtEnd(endMillis);
		event.setDuration(dur.toString());

		event.setTimezone(mTimeZone);

		event.setAllDay(Convert.stringToBoolean(mAllDayEvent));
		event.setVisibility(SensitivityType.toPhone(mSensitivity));
		event.setTransparency(BusyStatusType.toPhone(mBusyStatus));
		// These four setters are skipped when the server sent no value, so the record keeps its
		// own defaults for them.
		if (mBody != null)
			event.setDescription(mBody);
		if (mLocation != null)
			event.setLocation(mLocation);
		if (mSubject != null)
			event.setTitle(mSubject);
		if (mUID != null)
			event.setUid(mUID);
		ReminderType.toPhone(mReminders, event);
		event.setStatus(0);
		mRecurrence.toPhone(event);
		mExceptions.toPhone(event);

		return event;
	}

	/**
	 * Maps sensitivity values both ways: phone 0↔"1", 1↔"3", 2↔"2", 3↔"0".
	 */
	private static class SensitivityType {

		static String toServer(Integer localSensitivity) {
			if (localSensitivity == null)
				return null;
			switch (localSensitivity) {
			case 0:
				return "1";
			case 1:
				return "3";
			case 2:
				return "2";
			case 3:
				return "0";
			}
			// Null input and phone values outside 0–3 give null, which serializer passes to
			// notPutEmptyValue.
			return null;
		}

		static Integer toPhone(String serverSensitivity) {
			if (serverSensitivity == null)
				return null;
			if ("0".equals(serverSensitivity))
				return 3;
			if ("2".equals(serverSensitivity))
				return 2;
			if ("3".equals(serverSensitivity))
				return 1;
			// Any other string, including "1" and unknown values such as "5", maps to phone value
			// 0.
			return 0;
		}
	}

	private class SyncAttendee {
	}
}
