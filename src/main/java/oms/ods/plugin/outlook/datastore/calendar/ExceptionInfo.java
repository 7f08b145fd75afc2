/*
 * Builds and serializes the per-exception record of a recurring appointment by comparing an
 * exception event with its parent. The constructor converts the exception's times to minute counts
 * and, for each value that differs from the parent, sets an override bit and fills the matching
 * optional field. It also mirrors those values into an OutlookExceptionItem and fills an
 * ExtendedException with wide-character subject and location. toBytes writes the fixed fields and
 * then each non-null optional field, little-endian, into a buffer sized by getLength, so both must
 * count the same fields; getExtendedException and getExtendedLength choose between the full and
 * the empty extended block.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct;
import oms.mapi.OutlookExceptionItem;
import oms.ods.ui.calendar.CalendarUtils;

/*
 * ExceptionInfo block of one exception of a recurring appointment
 */
public class ExceptionInfo {
	/**
	 * The three times are minute counts taken from FILETIME values; an int holds them because such
	 * minute counts stay well below Integer.MAX_VALUE.
	 */
	private int StartDateTime = 0; // 00 - 03
	private int EndDateTime = 0; // 04 - 07
	private int OriginalStartDate = 0; // 08 - 11
	private short OverrideFlags = 0; // 12 - 13 Indicates which fields are overridden
	/**
	 * Optional fields are boxed: null means absent, and getLength and toBytes both skip the field.
	 * SubjectLength must be set whenever SubjectLength2 is, and Subject must hold exactly
	 * SubjectLength2 bytes, or toBytes throws or leaves a gap; the same holds for the location
	 * trio.
	 */
	private Short SubjectLength; // 14 - 15
	private Short SubjectLength2; // 16 - 17
	private byte[] Subject; // 18 -(17 + SubjectLength2)
	private Integer MeetingType; // (18 + SubjectLength2)-(21 + SubjectLength2)
	private Integer ReminderDelta; // (22 + SubjectLength2)-(25 + SubjectLength2)
	private Integer ReminderSet; // (26 + SubjectLength2)-(29 + SubjectLength2)
	private Short LocationLength; // (30 + SubjectLength2)-(31 + SubjectLength2)
	private Short LocationLength2; // (32 + SubjectLength2)-(33 + SubjectLength2)
	private byte[] Location; // (34 + SubjectLength2)-(33 + SubjectLength2 + LocationLength2)
	private Integer BusyStatus; // (34 + SubjectLength2 + LocationLength2)-(the 4 bytes)
	private Integer Attachment; // (38 + SubjectLength2 + LocationLength2)-(the 4 bytes)
	private Integer SubType; // (42 + SubjectLength2 + LocationLength2)-(the 4 bytes)
	private Integer AppointmentColor; // (46 + SubjectLength2 + LocationLength2)-(the 4 bytes)
	/**
	 * Not written by toBytes or counted by getLength; the constructor sends a changed description
	 * through outlookItem.Body instead.
	 */
	private byte[] ExceptionalBody;
	private ExtendedException extended;
	/**
	 * Created lazily by the constructor branches that record a change, and also whenever both
	 * alarm flags are non-null; otherwise getOutlookException returns null.
	 */
	private OutlookExceptionItem outlookItem;

	public OutlookExceptionItem getOutlookException() {
		return this.outlookItem;
	}

	/**
	 * Bit values for OverrideFlags; the constructor ORs the same numbers as literals, and
	 * getExtendedException and getExtendedLength test 0x0001 and 0x0010.
	 */
	public static final short ARO_SUBJECT = 0x0001;
	public static final short ARO_MEETINGTYPE = 0x0002;
	public static final short ARO_REMINDERDELTA = 0x0004;
	public static final short ARO_REMINDER = 0x0008;
	public static final short ARO_LOCATION = 0x0010;
	public static final short ARO_BUSYSTATUS = 0x0020;
	public static final short ARO_ATTCHMENT = 0x0040;
	public static final short ARO_SUBTYPE = (short) 0x0080;
	public static final short ARO_APPCOLOR = (short) 0x0100;
	public static final short ARO_EXCEPTIONAL_BODY = (short) 0x0200;

	public void setSubject(String subject) {
		if (subject != null) {
			Subject = NativeHelper.StringToAscii(subject);
			SubjectLength2 = (short) Subject.length;
		}
	}

	public void setLocation(String location) {
		if (location != null) {
			Location = NativeHelper.StringToAscii(location);
			LocationLength2 = (short) Location.length;
		}
	}

	public ExceptionInfo(CalendarStruct.EventStruct parent, CalendarStruct.EventStruct exception) {
		extended = new ExtendedException();
		boolean needMakeEx = false; // one exception maybe make only one extended exception
		long sDt;
		if ((parent.getAllDay() != null) && parent.getAllDay()) { // parent is allday, is change to be localtime
			sDt = exception.getDtStart();
		} else { // parent is not allDay, is change to be utctime
			sDt = NativeHelper.localTimetoUTC(exception.getDtStart());
		}
		// FILETIME ticks to minutes
		this.StartDateTime = (int) (new WindowsFileTime(sDt).getQuadTime() / 600000000L);
		long eDt;
		if ((parent.getAllDay() != null) && parent.getAllDay()) { // parent is allday, is change to be localtime
			eDt = exception.getDtEnd();
		} else {
			eDt = NativeHelper.localTimetoUTC(exception.getDtEnd());
		}
		this.EndDateTime = (int) (new WindowsFileTime(eDt).getQuadTime() / 600000000L);
		this.OriginalStartDate = this.calcOriginalStartDate(parent, exception);
		// start time is change to UTC time in calOriginalStartDate, but originalStartDate of extended exception is AllDay time
		if ((parent.getAllDay() != null) && parent.getAllDay()) {
			// The 60L forces long arithmetic, since the minute count times 60000 exceeds int
			// range; the converted millis are divided back to minutes.
			this.OriginalStartDate = (int) (CalendarUtils.UtcLongToLocalLong(OriginalStartDate * 60L * 1000) / (60 * 1000));
		}

		// Subject override applies only when the exception has a title that the parent lacks or
		// that differs. The ASCII copy goes into this record with SubjectLength one more than
		// SubjectLength2; the wide copy goes into the extended block with its length as byte count
		// / 2.
		if (exception.getTitle() != null) {
			if ((parent.getTitle() == null) || !parent.getTitle().equals(exception.getTitle())) {
				needMakeEx = true;
				this.OverrideFlags |= 0x0001;
				this.Subject = NativeHelper.StringToAscii(exception.getTitle());
				this.SubjectLength = (short) (Subject.length + 1);
				this.SubjectLength2 = (short) Subject.length;
				extended.WideCharSubject = NativeHelper.StringToUnicode(exception.getTitle());
				extended.WideCharSubjectLength = (short) (extended.WideCharSubject.length / 2);
				if (outlookItem == null)
					outlookItem = new OutlookExceptionItem();
				outlookItem.Subject = exception.getTitle();
			}
		}
		// Runs when the parent's and exception's alarm flags differ by !=; ReminderSet records the
		// new state with null counted as off. ReminderDelta is set only when the alarm is turned
		// on, from the first reminder's minutes, or 0 when there is none.
		if (parent.getHasAlarm() != exception.getHasAlarm()) { // is reminderset is change
			this.OverrideFlags |= 0x0008;
			boolean boolValue = (exception.getHasAlarm() != null) && exception.getHasAlarm();
			this.ReminderSet = boolValue ? 1 : 0;
			if ((exception.getHasAlarm() != null) && exception.getHasAlarm()) {
				this.OverrideFlags |= 0x0004;
				List list = exception.getReminderList();
				if ((list != null) && (list.size() > 0)) {
					this.ReminderDelta = ((CalendarStruct.Reminder) exception.getReminderList().get(0)).getMinutes();
				} else {
					this.ReminderDelta = 0;
				}
			}
			if (outlookItem == null)
				outlookItem = new OutlookExceptionItem();
			outlookItem.ReminderSet = boolValue;
			outlookItem.ReminderDelta = (ReminderDelta == null ? 0 : ReminderDelta);
		}
		// both reminder flags set, the reminderdelta may change
		if ((parent.getHasAlarm() != null) && (exception.getHasAlarm() != null)) {
			Integer pValue = null, eValue = null;
			List parentList = parent.getReminderList();
			List exList = exception.getReminderList();
			if ((parentList != null) && (parentList.size() > 0)) {
				pValue = ((CalendarStruct.Reminder) parentList.get(0)).getMinutes();
			}
			if ((exList != null) && (exList.size() > 0)) {
				eValue = ((CalendarStruct.Reminder) exList.get(0)).getMinutes();
			}
			if ((eValue != null) && (exception.getHasAlarm()) && !eValue.equals(pValue)) {
				this.OverrideFlags |= 0x0004;
				this.ReminderDelta = eValue;
			}
			if (outlookItem == null)
				outlookItem = new OutlookExceptionItem();
			outlookItem.ReminderSet = (exception.getHasAlarm() != null) && exception.getHasAlarm();
			// An unchanged delta is not an override, but the item still gets the exception's value.
			outlookItem.ReminderDelta = (ReminderDelta != null ? ReminderDelta : (eValue != null && exception.getHasAlarm()) ? eValue : 0);
		}
		// Same pattern as the subject: ASCII copy here with LocationLength one more than
		// LocationLength2, and a wide copy in the extended block.
		if (exception.getLocation() != null) {
			if ((parent.getLocation() == null) || !parent.getLocation().equals(exception.getLocation())) {
				needMakeEx = true;
				this.OverrideFlags |= 0x0010;
				this.Location = NativeHelper.StringToAscii(exception.getLocation());
				this.LocationLength = (short) (Location.length + 1);
				this.LocationLength2 = (short) Location.length;
				extended.WideCharLocation = NativeHelper.StringToUnicode(exception.getLocation());
				extended.WideCharLocationLength = (short) (extended.WideCharLocation.length / 2);
				if (outlookItem == null)
					outlookItem = new OutlookExceptionItem();
				outlookItem.Location = exception.getLocation();
			}
		}
		// SubType records the exception's all-day state as 1 or 0, with null as 0; this change
		// alone neither creates outlookItem nor fills the extended times.
		if (parent.getAllDay() != exception.getAllDay()) {
			this.OverrideFlags |= 0x0080;
			this.SubType = ((exception.getAllDay() != null) && exception.getAllDay()) ? 1 : 0;
		}
		// A changed description sets bit 0x0200 and passes RTF only through outlookItem.Body;
		// nothing goes into this record, and if TxtToRtf returns null the bit stays set with no
		// body.
		if (exception.getDescription() != null) {
			if ((parent.getDescription() == null) || !parent.getDescription().equals(exception.getDescription())) {
				needMakeEx = true;
				this.OverrideFlags |= 0x0200;
				byte[] body = RTFUtils.TxtToRtf(exception.getDescription());
				if (body != null) {
					if (outlookItem == null)
						outlookItem = new OutlookExceptionItem();
					outlookItem.Body = body;
				}
			}
		}

		// Only subject, location and description changes copy the three minute counts into the
		// extended block; otherwise they stay null there and ExtendedException writes no time
		// fields.
		if (needMakeEx) { // is change StartDt, EndDt, originalStartDate to extended
			extended.StartDateTime = StartDateTime;
			extended.EndDateTime = EndDateTime;
			extended.OriginalStartDate = OriginalStartDate;
			if (outlookItem == null)
				outlookItem = new OutlookExceptionItem();
		}
		// For an all-day exception the stored times are taken as UTC and converted to local;
		// otherwise they are taken as local and converted to UTC, so the item always carries both
		// pairs.
		if (outlookItem != null) {
			if ((exception.getAllDay() != null) && (exception.getAllDay())) {
				outlookItem.StartTimeUtc = exception.getDtStart();
				outlookItem.EndTimeUtc = exception.getDtEnd();
				outlookItem.StartTimeLocal = CalendarUtils.UtcLongToLocalLong(exception.getDtStart());
				outlookItem.EndTimeLocal = CalendarUtils.UtcLongToLocalLong(exception.getDtEnd());
			} else {
				outlookItem.StartTimeLocal = exception.getDtStart();
				outlookItem.EndTimeLocal = exception.getDtEnd();
				outlookItem.StartTimeUtc = CalendarUtils.LocalLongToUtcLong(exception.getDtStart());
				outlookItem.EndTimeUtc = CalendarUtils.LocalLongToUtcLong(exception.getDtEnd());
			}
		}
	}

	/**
	 * Get extended exception from exception info
	 * 
	 * @return extended exception
	 */
	public byte[] getExtendedException() {
		// The full block is returned only when the subject or the location is overridden; other
		// changes, including a description-only one, give the empty block. extended is null only
		// for objects made with the no-arg constructor.
		if (extended != null) {
			if (((this.OverrideFlags & 0x0001) != 0) || ((this.OverrideFlags & 0x0010) != 0)) {
				return extended.toBytes();
			} else {
				return extended.getEmptyBytes();
			}
		}
		return null;
	}

	/**
	 * Layout follows getLength exactly. Example: a changed 4-byte subject plus an alarm turned on
	 * gives flags 0x000D and 14 + 8 + 4 + 4 = 30 bytes.
	 */
	public byte[] toBytes() {
		byte[] bytes = new byte[this.getLength()];
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(this.StartDateTime);
		byteBuffer.putInt(this.EndDateTime);
		byteBuffer.putInt(this.OriginalStartDate);
		byteBuffer.putShort(this.OverrideFlags);
		if (this.SubjectLength2 != null) {
			byteBuffer.putShort(this.SubjectLength);
			byteBuffer.putShort(this.SubjectLength2);
			byteBuffer.put(this.Subject);
		}
		if (MeetingType != null) {
			byteBuffer.putInt(MeetingType);
		}
		if (ReminderDelta != null) {
			byteBuffer.putInt(ReminderDelta);
		}
		if (ReminderSet != null) {
			byteBuffer.putInt(ReminderSet);
		}
		if (LocationLength2 != null) {
			byteBuffer.putShort(LocationLength);
			byteBuffer.putShort(LocationLength2);
			byteBuffer.put(Location);
		}
		if (BusyStatus != null) {
			byteBuffer.putInt(BusyStatus);
		}
		if (Attachment != null) {
			byteBuffer.putInt(Attachment);
		}
		if (SubType != null) {
			byteBuffer.putInt(SubType);
		}
		if (AppointmentColor != null) {
			byteBuffer.putInt(AppointmentColor);
		}
		return bytes;
	}

	public int getLength() {
		// 14 covers StartDateTime, EndDateTime and OriginalStartDate (4 bytes each) and
		// OverrideFlags (2).
		int start = 14;
		if (SubjectLength2 != null) {
			start += 2 + 2 + SubjectLength2;
		}
		if (MeetingType != null) {
			start += 4;
		}
		if (ReminderDelta != null) {
			start += 4;
		}
		if (ReminderSet != null) {
			start += 4;
		}
		if (LocationLength2 != null) {
			start += 2 + 2 + LocationLength2;
		}
		if (BusyStatus != null) {
			start += 4;
		}
		if (Attachment != null) {
			start += 4;
		}
		if (SubType != null) {
			start += 4;
		}
		if (AppointmentColor != null) {
			start += 4;
		}
		return start;
	}

	/**
	 * Return the real extended exception length
	 * 
	 * @return int extended exception length
	 */
	public int getExtendedLength() {
		// Uses the same test as getExtendedException, so the length matches the bytes that method
		// returns.
		if (((this.OverrideFlags & 0x0001) != 0) || ((this.OverrideFlags & 0x0010) != 0)) {
			return extended.getLength();
		} else {
			return extended.getEmptyLength();
		}
	}

	/**
	 * Calculate the originalStartdate
	 *
	 * @param parentItem
	 * @param exceptionItem
	 * @return int the originalstartdate
	 */
	private int calcOriginalStartDate(CalendarStruct.EventStruct parentItem, CalendarStruct.EventStruct exceptionItem) {
		int originalStartDate = 0;
		Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Both inputs go through localTimetoUTC before their UTC fields are read, whatever the
		// all-day state.
		long startMillis = NativeHelper.localTimetoUTC(parentItem.getDtStart());
		startCal.setTimeInMillis(startMillis);
		Calendar originalCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long originalMillis = NativeHelper.localTimetoUTC(exceptionItem.getExceptionStartTime());
		originalCal.setTimeInMillis(originalMillis);
		// date of the occurrence the exception replaces, with the time of day of the parent
		Calendar newstartCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// set(y, m, d) keeps the time fields from getInstance's current time; the next four sets
		// overwrite all of them, MILLISECOND included, so no part of the current time leaks into
		// the result.
		newstartCal.set(originalCal.get(Calendar.YEAR), originalCal.get(Calendar.MONTH), originalCal.get(Calendar.DAY_OF_MONTH));
		newstartCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
		newstartCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
		newstartCal.set(Calendar.SECOND, startCal.get(Calendar.SECOND));
		newstartCal.set(Calendar.MILLISECOND, startCal.get(Calendar.MILLISECOND));
		long newstartMillis = newstartCal.getTimeInMillis();
		WindowsFileTime winTime = new WindowsFileTime(newstartMillis);
		// Example: the parent starts at 09:30 and the replaced occurrence fell on day D, so the
		// result is D at 09:30, counted in minutes.
		originalStartDate = (int) (winTime.getQuadTime() / 600000000L);
		return originalStartDate;
	}

	/**
	 * Leaves extended and outlookItem null; fields are then filled through the setters.
	 */
	public ExceptionInfo() {
	}

	public int getStartDateTime() {
		return this.StartDateTime;
	}

	public void setStartDateTime(int startDateTime) {
		this.StartDateTime = startDateTime;
	}

	public int getEndDateTime() {
		return this.EndDateTime;
	}

	public void setEndDateTime(int endDateTime) {
		this.EndDateTime = endDateTime;
	}

	public int getOriginalStartDate() {
		return this.OriginalStartDate;
	}

	public void setOriginalStartDate(int originalStartDate) {
		this.OriginalStartDate = originalStartDate;
	}

	public byte[] getSubject() {
		return this.Subject;
	}

	public void setSubject(byte[] subject) {
		this.Subject = subject;
	}

	public Integer getReminderDelta() {
		return this.ReminderDelta;
	}

	public void setReminderDelta(Integer reminderDelta) {
		this.ReminderDelta = reminderDelta;
	}

	public Integer getReminderSet() {
		return this.ReminderSet;
	}

	public void setReminderSet(Integer reminderSet) {
		this.ReminderSet = reminderSet;
	}

	public byte[] getLocation() {
		return this.Location;
	}

	public void setLocation(byte[] location) {
		this.Location = location;
	}

	public Integer getSubType() {
		return this.SubType;
	}

	public void setSubType(Integer subType) {
		this.SubType = subType;
	}

	public short getOverrideFlags() {
		return this.OverrideFlags;
	}

	public void setOverrideFlags(short overrideFlags) {
		this.OverrideFlags = overrideFlags;
	}

	public Short getSubjectLength() {
		return this.SubjectLength;
	}

	public void setSubjectLength(Short subjectLength) {
		this.SubjectLength = subjectLength;
	}

	public Short getSubjectLength2() {
		return this.SubjectLength2;
	}

	public void setSubjectLength2(Short subjectLength2) {
		this.SubjectLength2 = subjectLength2;
	}

	public Short getLocationLength() {
		return this.LocationLength;
	}

	public void setLocationLength(Short locationLength) {
		this.LocationLength = locationLength;
	}

	public Short getLocationLength2() {
		return this.LocationLength2;
	}

	public void setLocationLength2(Short locationLength2) {
		this.LocationLength2 = locationLength2;
	}

	public byte[] getExceptionalBody() {
		return this.ExceptionalBody;
	}

	public void setExceptionalBody(byte[] exceptionalBody) {
		this.ExceptionalBody = exceptionalBody;
	}
}
