/*
 * Holds one calendar's sync account, time zone name, and lists of events and tasks, plus nested
 * value types for events (with reminders, attendees, recurrence data and exception events),
 * expanded instances, per-day busy bits and tasks. The event and task lists start as null and are
 * created by the first add call, so their getters return null until something has been added.
 * Static helpers turn epoch milliseconds into compact UTC text such as yyyyMMdd'T'HHmmss'Z' and
 * parse such text back. The parser falls back to local time and then to a plain number.
 */
package oms.android.vdata.calendar;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CalendarStruct {
	private String syncAccount;
	private List<EventStruct> eventList;
	private List<TaskStruct> taskList;
	private String timezone;

	public String getSyncAccount() {
		return syncAccount;
	}

	public void setSyncAccount(String syncAccount) {
		this.syncAccount = syncAccount;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen here; null if
	 * addEventList was never called.
	 */
	public List<EventStruct> getEventList() {
		return eventList;
	}

	public List<TaskStruct> getTaskList() {
		return taskList;
	}

	/**
	 * Creates the list on the first call and appends after that; a null argument is appended like
	 * any other element.
	 */
	public void addEventList(EventStruct obj) {
		if (eventList == null) {
			eventList = new ArrayList<EventStruct>();
		}
		eventList.add(obj);
	}

	public void addTaskList(TaskStruct obj) {
		if (taskList == null) {
			taskList = new ArrayList<TaskStruct>();
		}
		taskList.add(obj);
	}

	/**
	 * Null input gives null; otherwise the milliseconds become a Date and go through the Date
	 * overload, so both overloads share one format.
	 */
	public static String formatDateTime(Long millisec) {
		if (millisec != null) {
			return formatDateTime(new Date(millisec.longValue()));
		}
		return null;
	}

	/**
	 * A new formatter is built on each call, so no formatter instance is shared between threads.
	 * The zone is fixed to GMT, so the same instant gives the same text whatever the device's zone
	 * is.
	 */
	public static String formatDateTime(Date date) {
		if (date != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMdd'T'HHmmss'Z'");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			return dateFormat.format(date);
		}
		return null;
	}

	/**
	 * Tries three readings in order and returns the first that succeeds: UTC text ending in Z,
	 * then the same layout read in the device's default zone, then a bare number. Empty or null
	 * input, or input that fits none of them, returns null rather than throwing.
	 */
	public static Long parseDateTime(String str) {
		// first, try to interpret as a date-time in UTC
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMdd'T'HHmmss'Z'");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			// The Z pattern must come first. DateFormat.parse(String) ignores unparsed trailing
			// text, so the pattern without Z would also accept a string ending in Z and silently
			// read it as local time.
			return dateFormat.parse(str).getTime();
		} catch (java.text.ParseException e) {
		}

		// then try as a date-time in the default time zone
		try {
			// No zone is set here, so the formatter uses the device's default zone and the result
			// depends on where the device is.
			return new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(str)
					.getTime();
		} catch (java.text.ParseException e) {
		}
		// just try to parse as a long
		try {
			// strip anything from the first semicolon on
			int semicolonIndex = str.indexOf(';');
			// Digit-only text fails both patterns above because they need a literal T after the
			// date digits, so numbers reach this step. For example "1234;extra" is cut to "1234"
			// and returns 1234.
			if (semicolonIndex != -1) {
				str = str.substring(0, semicolonIndex);
			}
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			// Reached for non-numeric text, for a value outside the long range, or for an empty
			// remainder such as from ";abc".
			return null;
		}
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getTimezone() {
		return timezone;
	}

	/**
	 * Mutable holder for one event. Times and flags are boxed, so null means "not set" and zero is
	 * a real value. Recurrences are kept both as raw strings and as parsed arrays.
	 */
	public static class EventStruct {
		private Long dtstart;
		private Long dtend;
		/**
		 * (String) The duration of the event in RFC2445 format.
		 */
		private String duration;
		private Integer selfAttendeeStatus;
		private String location;
		private String title;
		/**
		 * Public, so it can be read or written directly as well as through the accessors below.
		 */
		public String description;
		private Integer status;
		private Boolean hasAlarm;
		private Boolean allDay;
		private Integer visibility;
		private Integer transparency;
		private String timezone;
		private String rruleStr;
		private String exdateStr;
		/**
		 * The recurrence and exclusion arrays stay null until set, and the setters store the
		 * caller's arrays as they are.
		 */
		private EventRecurrence[] rrules = null;
		private long[] rdates = null;
		private EventRecurrence[] exrules = null;
		private long[] exdates = null;
		private Long lastDate;
		private String uid;
		private long calendarId;
		private long eventId;
		private List<Reminder> reminderList;
		private List<Attendee> attendeeList;
		private String categories;
		private Integer meetingStatus;
		/**
		 * Modified occurrences of this event, each stored as its own EventStruct; null until
		 * setExceptions or addException supplies a list.
		 */
		private List<EventStruct> mExceptions;
		private Long ExceptionStartTime;
		private int instanceId;
		private long syncId;
		private long originalEventId;

		public long getOriginalEventId() {
			return originalEventId;
		}

		public void setOriginalEventId(long originalEventId) {
			this.originalEventId = originalEventId;
		}

		public long getSyncId() {
			return syncId;
		}

		public void setSyncId(long syncId) {
			this.syncId = syncId;
		}

		public int getInstanceId() {
			return instanceId;
		}

		public void setInstanceId(int instanceId) {
			this.instanceId = instanceId;
		}

		public Integer getSelfAttendeeStatus() {
			return selfAttendeeStatus;
		}

		public void setSelfAttendeeStatus(Integer selfAttendeeStatus) {
			this.selfAttendeeStatus = selfAttendeeStatus;
		}

		public Long getExceptionStartTime() {
			return ExceptionStartTime;
		}

		public void setExceptionStartTime(Long exceptionStartTime) {
			ExceptionStartTime = exceptionStartTime;
		}

		public List<EventStruct> getExceptions() {
			return mExceptions;
		}

		/**
		 * Stores the caller's list itself, so later addException calls append to that same list.
		 */
		public void setExceptions(List<EventStruct> mExceptions) {
			this.mExceptions = mExceptions;
		}

		/**
		 * Creates the list on the first call, matching the lazy lists in the outer class.
		 */
		public void addException(EventStruct ex) {
			if (mExceptions == null) {
				mExceptions = new ArrayList<EventStruct>();
			}
			mExceptions.add(ex);
		}

		public Integer getMeetingStatus() {
			return meetingStatus;
		}

		public void setMeetingStatus(Integer meetingStatus) {
			this.meetingStatus = meetingStatus;
		}

		/**
		 * Lazily creates the reminder list; a later setReminderList replaces it, and if that sets
		 * null, the next add starts a fresh list.
		 */
		public void addReminderList(Reminder obj) {
			if (reminderList == null) {
				reminderList = new ArrayList<Reminder>();
			}
			reminderList.add(obj);
		}

		/**
		 * Same lazy creation as reminders; setAttendeeList can swap the list out afterwards.
		 */
		public void addAttendee(Attendee obj) {
			if (attendeeList == null) {
				attendeeList = new ArrayList<Attendee>();
			}
			attendeeList.add(obj);
		}

		public void setDtEnd(Long value) {
			dtend = value;
		}

		public Long getDtEnd() {
			return dtend;
		}

		public void setDtStart(Long value) {
			dtstart = value;
		}

		public Long getDtStart() {
			return dtstart;
		}

		public void setDtLast(Long value) {
			lastDate = value;
		}

		public Long getDtLast() {
			return lastDate;
		}

		public void setUid(String value) {
			uid = value;
		}

		public String getUid() {
			return uid;
		}

		public void setDescription(String value) {
			description = value;
		}

		public String getDescription() {
			return description;
		}

		public void setDuration(String value) {
			duration = value;
		}

		public String getDuration() {
			return duration;
		}

		public void setLocation(String value) {
			location = value;
		}

		public String getLocation() {
			return location;
		}

		public long getCalendarId() {
			return calendarId;
		}

		public void setCalendarId(long calendarid) {
			this.calendarId = calendarid;
		}

		public void setTitle(String value) {
			title = value;
		}

		public String getTitle() {
			return title;
		}

		public void setStatus(Integer value) {
			status = value;
		}

		public Integer getStatus() {
			return status;
		}

		public void setHasAlarm(Boolean value) {
			hasAlarm = value;
		}

		public Boolean getHasAlarm() {
			return hasAlarm;
		}

		public void setReminderList(List<Reminder> value) {
			reminderList = value;
		}

		public List<Reminder> getReminderList() {
			return reminderList;
		}

		public void setAllDay(Boolean value) {
			allDay = value;
		}

		public Boolean getAllDay() {
			return allDay;
		}

		public void setVisibility(Integer v) {
			visibility = v;
		}

		public Integer getVisibility() {
			return visibility;
		}

		public void setTransparency(Integer value) {
			transparency = value;
		}

		public Integer getTransparency() {
			return transparency;
		}

		public String getTimezone() {
			return timezone;
		}

		public void setTimezone(String value) {
			timezone = value;
		}

		public void setAttendeeList(List<Attendee> value) {
			attendeeList = value;
		}

		public List<Attendee> getAttendeeList() {
			return attendeeList;
		}

		public void setRrules(EventRecurrence[] value) {
			rrules = value;
		}

		public EventRecurrence[] getRrules() {
			return rrules;
		}

		public String getRruleStr() {
			return rruleStr;
		}

		public void setRruleStr(String value) {
			rruleStr = value;
		}

		public void setRdates(long[] value) {
			rdates = value;
		}

		public long[] getRdates() {
			return rdates;
		}

		public void setExrules(EventRecurrence[] value) {
			exrules = value;
		}

		public EventRecurrence[] getExrules() {
			return exrules;
		}

		public void setExdates(long[] value) {
			exdates = value;
		}

		public long[] getExdates() {
			return exdates;
		}

		public void setCategories(String value) {
			categories = value;
		}

		public String getCategories() {
			return categories;
		}
		public void setEventId(long eventid){
			this.eventId=eventid;
		}
		public long getEventId(){
			return eventId;
		}
	}

	/**
	 * Plain holder for one expanded occurrence; every field is primitive, so unset values read as
	 * zero, not null.
	 */
	public static class InstanceStruct {
		private long Id;
		private long eventId;
		private long begin;
		private long end;
		private int startDay;
		private int endDay;
		private int startMinute;
		private int endMinute;

		public long getId() {
			return Id;
		}

		public void setId(long id) {
			Id = id;
		}

		public long getEventId() {
			return eventId;
		}

		public void setEventId(long eventId) {
			this.eventId = eventId;
		}

		public long getBegin() {
			return begin;
		}

		public void setBegin(long begin) {
			this.begin = begin;
		}

		public long getEnd() {
			return end;
		}

		public void setEnd(long end) {
			this.end = end;
		}

		public int getStartDay() {
			return startDay;
		}

		public void setStartDay(int day) {
			startDay = day;
		}

		public int getEndDay() {
			return endDay;
		}

		public void setEndDay(int day) {
			endDay = day;
		}

		public int getStartMinute() {
			return startMinute;
		}

		public void setStartMinute(int minute) {
			startMinute = minute;
		}

		public int getEndMinute() {
			return endMinute;
		}

		public void setEndMinute(int minute) {
			endMinute = minute;
		}
	}

	/**
	 * Alarm setting as a method code and a minute count; both default to zero with the no-argument
	 * constructor.
	 */
	public static class Reminder {
		private int minutes;
		private int method;

		public Reminder() {
		}

		/**
		 * The argument order is method first, then minutes, which is the reverse of the field
		 * order above.
		 */
		public Reminder(int m, int mins) {
			method = m;
			minutes = mins;
		}

		public int getMinutes() {
			return minutes;
		}

		public void setMinutes(int value) {
			minutes = value;
		}

		public int getMethod() {
			return method;
		}

		public void setMethod(int value) {
			method = value;
		}

		/**
		 * Two reminders are equal when both minutes and method match. ArrayList methods such as
		 * contains and remove on a reminder list therefore match by value.
		 */
		@Override
		public boolean equals(Object o) {
			// Null and objects of other types fail the instanceof test and fall through to false.
			if (o instanceof Reminder) {
				Reminder rem = (Reminder) o;
				if (this.minutes == rem.minutes && this.method == rem.method) {
					return true;
				}
			}

			return false;
		}
	}

	public static class Attendee {
		private long eventId;
		private String name;
		private String email;
		private int relationship;
		private int status;
		private int type;

		public String getName() {
			return name;
		}

		public void setName(String value) {
			name = value;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String value) {
			email = value;
		}

		public int getRelationship() {
			return relationship;
		}

		public void setRelationship(int value) {
			relationship = value;
		}

		public int getType() {
			return type;
		}

		public void setType(int value) {
			type = value;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int value) {
			status = value;
		}

		public long getEventId() {
			return eventId;
		}

		public void setEventId(long eventid) {
			eventId = eventid;
		}
	}

	/**
	 * Per-day busy summary. The fields are package-private, so code in this package can read them
	 * without the accessors.
	 */
	public static class BusyBitsStruct {
		int day;
		int busyBits;
		int allDayCount;

		public int getDay() {
			return day;
		}

		public void setDay(int v) {
			day = v;
		}

		public int getBusyBits() {
			return busyBits;
		}

		public void setBusyBits(int v) {
			busyBits = v;
		}

		public int getAllDayCount() {
			return allDayCount;
		}

		public void setAllDayCount(int v) {
			allDayCount = v;
		}
	}

	/**
	 * Title and notes start as empty strings rather than null and are public. The other fields are
	 * boxed and stay null until set.
	 */
	public static class TaskStruct {
		private int id;
		public String title = "";
		private Long dueStart;
		private Long dueEnd;
		private Integer priority;
		private Integer reminder;
		private String alarm;
		public String notes = "";
		private Integer state;
		private Long created;
		private Long modified;

		public String getTitle() {
			return title;
		}

		public void setTitle(String value) {
			title = value;
		}

		/**
		 * Returns 0 when no start is set, so callers cannot tell "unset" from an actual zero;
		 * setContent copies the raw field and keeps that difference.
		 */
		public Long getDueStart() {
			if (dueStart == null)
				return (long) 0;
			return dueStart;
		}

		public void setDueStart(Long value) {
			dueStart = value;
		}

		/**
		 * Same zero fallback as getDueStart.
		 */
		public Long getDueEnd() {
			if (dueEnd == null)
				return (long) 0;
			return dueEnd;
		}

		public void setDueEnd(Long value) {
			dueEnd = value;
		}

		public Integer getPriority() {
			return priority;
		}

		public void setPriority(Integer value) {
			priority = value;
		}

		public Integer getReminder() {
			return reminder;
		}

		public void setReminder(Integer value) {
			reminder = value;
		}

		public String getAlarm() {
			return alarm;
		}

		public void setAlarm(String value) {
			alarm = value;
		}

		public String getNotes() {
			return notes;
		}

		public void setNotes(String value) {
			notes = value;
		}

		public Integer getState() {
			return state;
		}

		public void setState(Integer value) {
			state = value;
		}

		public Long getCreated() {
			return created;
		}

		public void setCreated(Long value) {
			created = value;
		}

		public Long getModified() {
			return modified;
		}

		public void setModified(Long value) {
			modified = value;
		}

		public void setId(int value) {
			id = value;
		}

		public int getId() {
			return id;
		}

		/**
		 * Copies every field except id, so the target keeps its own identity while taking the
		 * other task's content. Values are copied by reference, including the boxed numbers and
		 * strings.
		 */
		public void setContent(TaskStruct obj) {
			title = obj.title;
			dueStart = obj.dueStart;
			dueEnd = obj.dueEnd;
			priority = obj.priority;
			reminder = obj.reminder;
			alarm = obj.alarm;
			notes = obj.notes;
			state = obj.state;
			created = obj.created;
			modified = obj.modified;
		}
	}

	/**
	 * Subtracts the default zone's raw offset, which leaves out daylight saving. For example, with
	 * a +8 hour zone (28,800,000 ms), an input of 28,800,000 gives 0.
	 */
	public static long getDeviceTime(long UTC_timestamp) {
		return UTC_timestamp - TimeZone.getDefault().getRawOffset();
	}

	public static enum VERSION {
		VER_10, VER_20
	};
}
