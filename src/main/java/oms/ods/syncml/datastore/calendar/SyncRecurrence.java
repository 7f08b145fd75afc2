/*
 * Holds one calendar recurrence rule in the flat Calendar:Recurrence_* XML form and converts it to
 * and from the phone's EventRecurrence rule. parse reads child elements into the boxed fields, and
 * serialize writes them back inside a Calendar:Recurrence element. toServer fills the fields from
 * the first rule of an event. toPhone builds a single rule from the fields through setRecurrence,
 * which picks a helper by type to fill the weekday, month-day and month lists. A null field stands
 * for an element that is absent, and the nested DayOfWeek class translates between the weekday bit
 * mask and EventRecurrence weekday values.
 */
package oms.ods.syncml.datastore.calendar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.EventRecurrence;
import oms.syncml.ds.xml.CalendarXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SyncRecurrence {

	/**
	 * Recurrence type codes carried in Calendar:Recurrence_Type; no constant has the value 4, so a
	 * type of 4 reaches the default branch in setRecurrence and gets no freq assigned.
	 */
	static final int TYPE_DAYLY = 0;
	static final int TYPE_WEEKLY = 1;
	static final int TYPE_MONTHLY = 2;
	static final int TYPE_MONTHLY_ON_NTH_DAY = 3;
	static final int TYPE_YEARLY = 5;
	static final int TYPE_YEARLY_ON_NTH_DAY = 6;

	/**
	 * Day-of-month sentinel for the last day, written as -1 in bymonthday; it also equals all
	 * seven DayOfWeek bits OR'd together (1+2+...+64 = 127), which fillMonthWeekDayData relies on.
	 */
	static final int LAST_DAY_OF_MONTH = 127;
	/**
	 * Week-of-month value for the last week, written as -1 in bydayNum.
	 */
	static final int LAST_WEEK_OF_MONTH = 5;

	/**
	 * mDayOfWeek holds a bit mask of DayOfWeek constants rather than a single day.
	 */
	Integer mType;
	String mUntil;
	Integer mOccurrences;
	Integer mInterval;
	Integer mDayOfWeek;
	Integer mDayOfMonth;
	Integer mWeekOfMonth;
	Integer mMonthOfYear;

	public void parse(XmlPullParser p) throws XmlPullParserException,
			IOException {
		// Expects the parser on the Recurrence start tag; nextText and bypassTag consume each
		// child through its end tag, so the first END_TAG seen here closes the enclosing element
		// and ends the loop. Non-numeric text makes Integer.parseInt throw NumberFormatException
		// out of this method.
		boolean over = false;
		do {
			switch (p.next()) {
			case XmlPullParser.START_TAG:
				String tag = p.getName();
				if ("Calendar:Recurrence_Type".equals(tag)) {
					mType = Integer.parseInt(p.nextText());
				} else if ("Calendar:Recurrence_Interval".equals(tag)) {
					mInterval = Integer.parseInt(p.nextText());
				} else if ("Calendar:Recurrence_Occurrences".equals(tag)) {
					mOccurrences = Integer.parseInt(p.nextText());
				} else if ("Calendar:Recurrence_DayOfWeek".equals(tag)) {
					mDayOfWeek = Integer.parseInt(p.nextText());
				} else if ("Calendar:Recurrence_DayOfMonth".equals(tag)) {
					mDayOfMonth = Integer.parseInt(p.nextText());
				} else if ("Calendar:Recurrence_WeekOfMonth".equals(tag)) {
					mWeekOfMonth = Integer.parseInt(p.nextText());
				} else if ("Calendar:Recurrence_MonthOfYear".equals(tag)) {
					mMonthOfYear = Integer.parseInt(p.nextText());
				} else if ("Calendar:Recurrence_Until".equals(tag)) {
					mUntil = p.nextText();
				} else {
					CalendarXml.bypassTag(p);
				}
				break;
			case XmlPullParser.END_TAG:
				over = true;
				break;
			}
		} while (!over);
	}

	public void serialize(XmlSerializer s) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// Without a type nothing is written, matching setRecurrence, which ignores every other
		// field when mType is null.
		if (mType == null)
			return;
		String tag = "Calendar:Recurrence";
		s.startTag(null, tag);
		
		CalendarXml.notPutEmptyValue(s, "Calendar:Recurrence_Type", mType);
		CalendarXml.notPutEmptyValue(s, "Calendar:Recurrence_Occurrences", mOccurrences);
		CalendarXml.notPutEmptyValue(s, "Calendar:Recurrence_Interval", mInterval);
		CalendarXml.notPutEmptyValue(s, "Calendar:Recurrence_DayOfWeek", mDayOfWeek);
		CalendarXml.notPutEmptyValue(s, "Calendar:Recurrence_DayOfMonth", mDayOfMonth);
		CalendarXml.notPutEmptyValue(s, "Calendar:Recurrence_WeekOfMonth", mWeekOfMonth);
		CalendarXml.notPutEmptyValue(s, "Calendar:Recurrence_MonthOfYear", mMonthOfYear);
		CalendarXml.notPutEmptyValue(s, "Calendar:Recurrence_Until", mUntil);

		s.endTag(null, tag);
	}

	/**
	 * Only the first rule of the event is used; any further rules are ignored.
	 */
	public void toServer(CalendarStruct.EventStruct e) {
		EventRecurrence[] erArr = e.getRrules();
		if (erArr == null || erArr.length == 0)
			return;
		EventRecurrence er = erArr[0];

		// An interval of zero or less is sent as 1.
		if (er.interval > 0)
			mInterval = er.interval;
		else
			mInterval = 1;

		// freq: 4 daily, 5 weekly, 6 monthly, 7 yearly
		switch (er.freq) {
		case 4:
			mType = TYPE_DAYLY;
			break;
		case 5:
			mType = TYPE_WEEKLY;
			break;
		case 6:
			// Any non-null bydayNum array selects the nth-day type, even when its entries are
			// zero.
			if(er.bydayNum != null)
				mType = TYPE_MONTHLY_ON_NTH_DAY;
			else
				mType = TYPE_MONTHLY;
			break;
		case 7:
			if(er.bydayNum != null)
				mType = TYPE_YEARLY_ON_NTH_DAY;
			else
				mType = TYPE_YEARLY;
			break;
		// Other frequencies return with mInterval already set but mType still null, so serialize
		// writes nothing.
		default:
			return;
		}

		mUntil = er.until;
		// ORs the weekday bits, for example byday {131072, 2097152} gives 2 | 32 = 34; a null
		// byday clears the field to null.
		mDayOfWeek = DayOfWeek.weekDay2Int(er.byday);

		if (er.count > 0)
			mOccurrences = er.count;

		// Only the first month day is kept; zero or a negative value such as -1 is sent as 127.
		if (er.bymonthday != null && er.bymonthday.length > 0) {
			if (er.bymonthday[0] > 0)
				mDayOfMonth = er.bymonthday[0];
			else
				mDayOfMonth = LAST_DAY_OF_MONTH;
		}

		// The first entry in 1..4 or equal to -1 decides the week; entries such as 0, 5 or -2 are
		// skipped, and if none match mWeekOfMonth keeps its previous value.
		if (er.bydayNum != null) {
			for (int i : er.bydayNum) {
				if (i > 0 && i < 5) {
					mWeekOfMonth = i;
					break;
				} else if (i == -1) {
					mWeekOfMonth = LAST_WEEK_OF_MONTH;
					break;
				}
			}
		}

		// Unlike the weekday loop there is no break, so the last month in 1..12 wins.
		if (er.bymonth != null) {
			for (int i = 0; i < er.bymonth.length; i++) {
				if (er.bymonth[i] > 0 && er.bymonth[i] < 13) {
					mMonthOfYear = er.bymonth[i];
				}
			}
		}
	}

	/**
	 * The event's rules are replaced only when a type was parsed; otherwise the event is left as
	 * it was.
	 */
	public void toPhone(CalendarStruct.EventStruct e) {
		EventRecurrence er = setRecurrence();
		if(er != null) {
			EventRecurrence[] erArr = new EventRecurrence[1];
			erArr[0] = er;
			e.setRrules(erArr);
		}
		
	}

	private EventRecurrence setRecurrence() {
		EventRecurrence er = null;
		if (mType != null) {
			er = new EventRecurrence();
			if (mUntil != null) {
				er.until = mUntil;
			}

			// An interval of 1 is not copied, leaving the rule's own interval value.
			if (mInterval != null && mInterval != 1) {
				er.interval = mInterval;
			}
			if (mOccurrences != null) {
				er.count = mOccurrences;
			}

			// freq: 4 daily, 5 weekly, 6 monthly, 7 yearly
			switch (mType) {
			case TYPE_DAYLY:
				// A daily type that carries a day mask becomes weekly on those days, for example
				// mask 62 (2+4+8+16+32) gives freq 5 with byday Monday through Friday.
				if (mDayOfWeek == null || mDayOfWeek == 0) {
					er.freq = 4;
				} else {
					er.freq = 5;
				}
				setWeekDays(er, 0);
				break;
			case TYPE_WEEKLY:
				er.freq = 5;
				setWeekDays(er, 0);
				break;
			case TYPE_MONTHLY:
				er.freq = 6;
				myFillMonthDayData(er);
				break;
			case TYPE_MONTHLY_ON_NTH_DAY:
				er.freq = 6;
				fillMonthWeekDayData(er);
				break;
			case TYPE_YEARLY:
				er.freq = 7;
				fillYearByMonthDayData(er);
				break;
			case TYPE_YEARLY_ON_NTH_DAY:
				er.freq = 7;
				fillYearByMonthWeekDayData(er);
				break;
			default:
				break;

			}
		}
		return er;
	}

	/**
	 * Without a day of month the rule keeps only freq 6.
	 */
	private void myFillMonthDayData(EventRecurrence er) {
		if (mDayOfMonth == null)
			return;
		er.bymonthdayCount = 1;
		er.bymonthday = new int[er.bymonthdayCount];
		
		if (mDayOfMonth == LAST_DAY_OF_MONTH) 
		  	er.bymonthday[0] = -1;
		else
			er.bymonthday[0] = mDayOfMonth;
	}

	/**
	 * Fills byday and bydayNum as parallel arrays of equal length, giving every weekday the same
	 * nth value num; a null or zero mask leaves er unchanged.
	 */
	private void setWeekDays(EventRecurrence er, int num) {
		List<Integer> daylist = DayOfWeek.getWeekDay(mDayOfWeek);
		if (daylist != null && daylist.size() > 0) {
			er.bydayCount = daylist.size();
			er.byday = new int[er.bydayCount];
			er.bydayNum = new int[er.bydayCount];
			int index = 0;
			for (Integer d : daylist) {
				er.byday[index] = d;
				er.bydayNum[index] = num;
				index++;
			}
		}
	}

	/**
	 * All three fields are required; if any is missing the rule keeps only freq 7.
	 */
	private void fillYearByMonthWeekDayData(EventRecurrence er) {
		if (mMonthOfYear == null || mWeekOfMonth == null || mDayOfWeek == null)
			return;
		er.bymonthCount = 1;
		er.bymonth = new int[er.bymonthCount];
		er.bymonth[0] = mMonthOfYear;
		fillMonthWeekDayData(er);
	}

	private void fillMonthWeekDayData(EventRecurrence er) {
		if (mDayOfWeek == null || mWeekOfMonth == null)
			return;
		// A day mask of 127 (every day) means a numbered day of the month, taken from the week
		// value: mWeekOfMonth 2 gives bymonthday {2}, and 127 gives -1.
		if(mDayOfWeek == LAST_DAY_OF_MONTH) {
			er.bymonthdayCount = 1;
			er.bymonthday = new int[er.bymonthdayCount];
			
			if (mWeekOfMonth == LAST_DAY_OF_MONTH) 
			  	er.bymonthday[0] = -1;
			else
				er.bymonthday[0] = mWeekOfMonth;
		} else {
			// Otherwise week 5 becomes -1, so week 5 with mask 2 gives byday Monday with bydayNum
			// -1.
			int num = 0;
			if (mWeekOfMonth == LAST_WEEK_OF_MONTH) 
			  	num = -1;
			else
				num = mWeekOfMonth;
			setWeekDays(er, num);
		}
	}

	/**
	 * The day of month is copied as is, except 127 becomes -1 (last day of month).
	 */
	private void fillYearByMonthDayData(EventRecurrence er) {
		// Both month and day of month are required; otherwise only freq 7 is set.
		if (mMonthOfYear == null || mDayOfMonth == null)
			return;
		er.bymonthCount = 1;
		er.bymonth = new int[er.bymonthCount];
		er.bymonth[0] = mMonthOfYear;
		er.bymonthdayCount = 1;
		er.bymonthday = new int[er.bymonthdayCount];
		if (mDayOfMonth == LAST_DAY_OF_MONTH)
			er.bymonthday[0] = -1;
		else
			er.bymonthday[0] = mDayOfMonth;
	}

	/**
	 * Converts between the seven-bit day mask of the XML form and the EventRecurrence weekday
	 * values.
	 */
	static class DayOfWeek {
		static final int DAY_OF_WEEK_SU = 0x00000001;
		static final int DAY_OF_WEEK_MO = 0x00000002;
		static final int DAY_OF_WEEK_TU = 0x00000004;
		static final int DAY_OF_WEEK_WE = 0x00000008;
		static final int DAY_OF_WEEK_TH = 0x00000010;
		static final int DAY_OF_WEEK_FR = 0x00000020;
		static final int DAY_OF_WEEK_SA = 0x00000040;

		// Maps the day bit mask to EventRecurrence weekday values (SU = 0x10000 ... SA = 0x400000)
		static List<Integer> getWeekDay(Integer dayOfWeek) {
			// Null or zero yields null, which setWeekDays treats as no weekdays.
			if (dayOfWeek == null || dayOfWeek == 0)
				return null;

			ArrayList<Integer> list = new ArrayList<Integer>();
			if ((dayOfWeek & DAY_OF_WEEK_SU) != 0) {
				list.add(65536);
			}

			if ((dayOfWeek & DAY_OF_WEEK_MO) != 0) {
				list.add(131072);
			}
			if ((dayOfWeek & DAY_OF_WEEK_TU) != 0) {
				list.add(262144);
			}
			if ((dayOfWeek & DAY_OF_WEEK_WE) != 0) {
				list.add(524288);
			}
			if ((dayOfWeek & DAY_OF_WEEK_TH) != 0) {
				list.add(1048576);
			}
			if ((dayOfWeek & DAY_OF_WEEK_FR) != 0) {
				list.add(2097152);
			}
			if ((dayOfWeek & DAY_OF_WEEK_SA) != 0) {
				list.add(4194304);
			}
			return list;
		}

		/**
		 * Values not listed in day2Value add no bit; an empty array gives 0 rather than null.
		 */
		static Integer weekDay2Int(int[] dayOfWeek) {

			if (dayOfWeek == null)
				return null;
			Integer result = 0;
			for (int i = 0; i < dayOfWeek.length; i++) {
				result |= day2Value(dayOfWeek[i]);
			}
			return result;
		}

		/**
		 * Inverse of getWeekDay for one value; anything else maps to 0.
		 */
		private static int day2Value(int day) {
			switch (day) {
			case 65536:
				return DAY_OF_WEEK_SU;
			case 131072:
				return DAY_OF_WEEK_MO;

			case 262144:
				return DAY_OF_WEEK_TU;

			case 524288:
				return DAY_OF_WEEK_WE;

			case 1048576:
				return DAY_OF_WEEK_TH;

			case 2097152:
				return DAY_OF_WEEK_FR;

			case 4194304:
				return DAY_OF_WEEK_SA;
			default:
				return 0;
			}
		}
	}
}
