/*
 * Converts between Outlook calendar items and vCalendar bytes. compose copies an
 * OutlookCalendarItem into an EventStruct, has OutlookCalendarRecurComposer decode the binary
 * recurrence, derives the first rule's UNTIL from ClipEnd and serialises the event through
 * VEventOperator. parse runs the other way: it builds an OutlookCalendarItem, encodes recurrence,
 * exceptions and a binary time zone, and sets the clip range and reminder times. Both directions
 * shift all-day start and end between UTC and local millis. The single VEventOperator field is
 * reused by every call.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.Alarm;
import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.calendar.EventRecurrence;
import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookCalendarItem;
import oms.mapi.OutlookExceptionItem;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.calendar.timezone.TimezoneInformation;
import oms.ods.syncml.datastore.calendar.VEventOperator;
import oms.ods.ui.calendar.CalendarUtils;
import oms.util.StringUtil;

public class OutlookCalendarComposer implements IOutlookDataComposer {
	private static final String TAG = "OutlookCalendarComposer";

	/**
	 * Outlook recurrence type codes stored in RecurrenceType by getRecurrenceType; 0 is used when
	 * a frequency has no mapping.
	 */
	private static final int rectypeNone = 0;

	private static final int rectypeDaily = 1;

	private static final int rectypeWeekly = 2;

	private static final int rectypeMonthly = 3;

	private static final int rectypeYearly = 4;

	private VEventOperator operator = new VEventOperator();

	@Override
	public byte[] compose(BaseOutlookItemData item) {
		if (item != null) {
			OutlookCalendarItem calendarItem = (OutlookCalendarItem) item;
			Log.d(TAG, "Get OutlookCalendarItem: " + calendarItem.getSubject());
			
			CalendarStruct.EventStruct event = new CalendarStruct.EventStruct();

			event.setAllDay(calendarItem.isAllday());

			//Outlook中的DtStart/DtEnd保存的是本地时间的Unix时间
			if (calendarItem.isAllday()) {
				// All-day times are shifted into UTC-based millis, which matches the UTC zone
				// chosen below for recurring all-day events.
				event.setDtStart(CalendarUtils.LocalLongToUtcLong(calendarItem.getDtStart()));
				event.setDtEnd(CalendarUtils.LocalLongToUtcLong(calendarItem.getDtEnd()));
			} else {
				event.setDtStart(calendarItem.getDtStart());
				event.setDtEnd(calendarItem.getDtEnd());
			}
			
			if (!StringUtil.isNullOrEmpty(calendarItem.getSubject()))
				event.setTitle(calendarItem.getSubject());
			event.setHasAlarm(calendarItem.isReminderSet());
			// One reminder entry is built from Outlook's reminder minutes; parse reads back only
			// the first entry of this list.
			if (event.getHasAlarm()) {
				List<CalendarStruct.Reminder> reminders = new ArrayList<CalendarStruct.Reminder>();
				CalendarStruct.Reminder reminder = new CalendarStruct.Reminder();
				reminder.setMinutes(Alarm.getMinutes(calendarItem.getReminders()));
				reminder.setMethod(1);
				reminders.add(reminder);
				event.setReminderList(reminders);
			}

			if (!StringUtil.isNullOrEmpty(calendarItem.getLocation()))
				event.setLocation(calendarItem.getLocation());
			if (!StringUtil.isNullOrEmpty(calendarItem.getDescription()))
				event.setDescription(calendarItem.getDescription());
			// The duration is taken from the unshifted Outlook start and end.
			event.setDuration(new Dur(new Date(calendarItem.getDtStart()), new Date(calendarItem.getDtEnd())).toString());

			if (calendarItem.IsRecurring)
			{
				// The zone for a recurring timed event is decoded from the item's binary zone at
				// the event start, or falls back to the device zone. Recurring all-day events use
				// UTC, and non-recurring events get the device zone in the else branch below.
				String timezone = null;
				if (!calendarItem.isAllday())
				{
					if (calendarItem.TimeZone != null)
					{
						timezone = TimezoneInformation.decodetimezone(TimezoneInformation.readTimezone(calendarItem.TimeZone), new Date(event.getDtStart()));
						Log.d(TAG, "Get TimeZone = " + timezone);
					}
					else
					{
						timezone = TimeZone.getDefault().getID();
						Log.d(TAG, "Didn't get TimeZone,use default: " + timezone);
					}
				}
				else
					timezone = "UTC";

				event.setTimezone(timezone);
				
				Log.d(TAG, "Get AppointmentRecur:");
				LogBytes(calendarItem.AppointmentRecur);
				
				// The recurrence parser receives the binary blob and the event, whose first rule
				// may then get its until overwritten below.
				OutlookCalendarRecurComposer recur = new OutlookCalendarRecurComposer(calendarItem);
				recur.parse(calendarItem.AppointmentRecur, event);

				// A ClipEnd of 0 or beyond the bound leaves the rule's own end unchanged.
				if (calendarItem.ClipEnd != 0 && calendarItem.ClipEnd <= 79839129600000L) {
					// 79839129600000L stands for 4500-01-01 00:00 UTC
					long clipEnd = calendarItem.ClipEnd;
					Log.d(TAG, "Get ClipEnd = " + clipEnd);
					Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timezone));
					cal.setTimeInMillis(clipEnd);
					String dateString = null;
					if (calendarItem.isAllday()) {
						// The clip end is set to 23:59:59 and then moved one day later, in UTC.
						// Example for a UTC+8 device: ClipEnd at 00:00 UTC on day D becomes
						// 23:59:59 UTC on D+1. Eight hours are then removed, and the default-zone
						// formatter prints D+1 at 235959 with a literal Z.
						cal.set(Calendar.HOUR_OF_DAY, 23);
						cal.set(Calendar.MINUTE, 59);
						cal.set(Calendar.SECOND, 59);
						cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
						long lastMillis = cal.getTimeInMillis();
						// 将Outlook中获得的毫秒数视为UTC时间, 根据系统当前时区将其转换为本地时间(这个计算过程与服务器的相反) 即转换之后的东西是本地时间, 然后再按照格式输出如下格式字符串
	                    TimeZone tzDefault = TimeZone.getDefault();
	                    int zoneOffset = tzDefault.getOffset(clipEnd);
	                    lastMillis -= zoneOffset;
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
						Date date = new Date(lastMillis);
						dateString = dateFormat.format(date);
					} else {
						// The clip end's date in the event zone gets the start's time of day, less
						// one second. With a 09:00 start, UNTIL becomes 08:59:59 on ClipEnd's
						// date, formatted in that zone without Z.
						Calendar dtStartCal = Calendar.getInstance(TimeZone.getTimeZone(timezone));
						dtStartCal.setTimeInMillis(calendarItem.getDtStart());
						cal.set(Calendar.HOUR_OF_DAY, dtStartCal.get(Calendar.HOUR_OF_DAY));
						cal.set(Calendar.MINUTE, dtStartCal.get(Calendar.MINUTE));
						cal.set(Calendar.SECOND, dtStartCal.get(Calendar.SECOND));
						cal.set(Calendar.MILLISECOND, dtStartCal.get(Calendar.MILLISECOND));
						long lastMillis = cal.getTimeInMillis() - 1000;
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
						dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
						Date date = new Date(lastMillis);
						dateString = dateFormat.format(date);
					}
					// Only the first rule gets the until string; with no rules it is dropped.
					if (event.getRrules() != null && event.getRrules().length > 0) {
						event.getRrules()[0].until = dateString;
					}
				}
			}
			else
				event.setTimezone(TimeZone.getDefault().getID());
			
			return operator.compose(event);
		} else {
			return null;
		}
	}

	@Override
	public BaseOutlookItemData parse(byte[] data) {
		CalendarStruct.EventStruct event = (CalendarStruct.EventStruct) operator
				.parse(data);
		Log.d(TAG, "Put OutlookCalendarItem: " + (event != null ? event.getTitle() : "NULL"));
		Log.d(TAG, "Put TimeZone = " + (event != null ? event.getTimezone() : "NULL"));
		if (event != null) {
			OutlookCalendarItem calendarItem = new OutlookCalendarItem();

			if (event.getAllDay() != null)
				calendarItem.setAllday(event.getAllDay());
			else
				calendarItem.setAllday(false);
			
			if (!StringUtil.isNullOrEmpty(event.getTitle()))
				calendarItem.setSubject(event.getTitle());
			
			//OutLook中的DtStart/DtEnd保存的是本地时间毫秒数，且全天事件不能设成UTC时间
			if (calendarItem.isAllday()) {
				// Reverses the shift in compose, so all-day times go back to local millis.
				long dtStart = CalendarUtils.UtcLongToLocalLong(event.getDtStart());
				long dtEnd = CalendarUtils.UtcLongToLocalLong(event.getDtEnd());
				calendarItem.setDtStart(dtStart);
				calendarItem.setDtEnd(dtEnd);
			} else {
				calendarItem.setDtStart(event.getDtStart());
				calendarItem.setDtEnd(event.getDtEnd());
			}
			
			if (event.getHasAlarm() != null)
				calendarItem.setReminderSet(event.getHasAlarm());
			else
				calendarItem.setReminderSet(false);
				
			// Needs a non-empty reminder list whenever hasAlarm is true; only the first entry's
			// minutes are kept.
			if (calendarItem.isReminderSet())
				calendarItem.setReminders(Alarm.getMinutes(((CalendarStruct.Reminder) event.getReminderList().get(0)).getMinutes()));

			if (!StringUtil.isNullOrEmpty(event.getLocation()))
				calendarItem.setLocation(event.getLocation());
			if (!StringUtil.isNullOrEmpty(event.getDescription()))
				calendarItem.setDescription(event.getDescription());

			calendarItem.setDuration(getDuration(new Dur(new Date(event.getDtStart()), new Date(event.getDtEnd()))));

			// A single event's clip range is its own start and end local times.
			if (event.getRrules() == null)
			{
				calendarItem.ClipStart = calendarItem.StartTimeLocal;
				calendarItem.ClipEnd = calendarItem.EndTimeLocal;
			}
			else
			{
				calendarItem.IsRecurring = true;

				// compose must run before getOutlookExceptions, since the exceptions come from
				// that composer instance.
				OutlookCalendarRecurComposer recur = new OutlookCalendarRecurComposer();
				calendarItem.AppointmentRecur = recur.compose(event);
				Log.d(TAG, "Put AppointmentRecur:");
				LogBytes(calendarItem.AppointmentRecur);
				
				OutlookExceptionItem[] exceptions = recur.getOutlookExceptions();
				if (exceptions != null && exceptions.length > 0)
				{
					calendarItem.ExceptionList = exceptions;
				}

				// Timed events with a zone store that zone. All-day or zoneless events store the
				// device zone here, unlike compose, which uses UTC for recurring all-day events.
				if (event.getTimezone() != null && (event.getAllDay() == null || event.getAllDay() != true))
				{
					calendarItem.TimeZone = TimezoneInformation.writeTimezone(event.getTimezone(), new Date(event.getDtStart()));
					calendarItem.TimeZoneDescription = event.getTimezone();
				}
				else
				{
					calendarItem.TimeZone = TimezoneInformation.writeTimezone(TimeZone.getDefault().getID(), new Date(event.getDtStart()));
					calendarItem.TimeZoneDescription = TimeZone.getDefault().getID();
				}
				calendarItem.RecurrenceType = getRecurrenceType(event.getRrules()[0]);
				// With UNTIL, the clip end is midnight of the last instance date in the event
				// zone; without it, a fixed constant is stored as the clip end.
				String until = event.getRrules()[0].until;
				if (until != null) {
					calendarItem.ClipEnd = NativeHelper.getLastInstanceDate(until, event.getTimezone(), event.getAllDay());
				} else {
					calendarItem.ClipEnd = 79860124740000L;
				}
				// ClipStart is the local midnight of the start.
				calendarItem.ClipStart = NativeHelper.goToMidnight(calendarItem.StartTimeLocal);
			}
			if (calendarItem.IsReminderSet)
			{
				calendarItem.ReminderTime = calendarItem.StartTimeLocal;
				// The signal time is the start minus the reminder minutes, so 15 minutes moves it
				// 900,000 ms earlier.
				calendarItem.ReminderSignalTime = calendarItem.StartTimeLocal - calendarItem.Reminders * 60 * 1000;
			}

			return calendarItem;
		} else {
			return null;
		}
	}

	/**
	 * Seconds are dropped; 1 day, 2 hours and 30 minutes gives 1440 + 120 + 30 = 1590.
	 */
	private int getDuration(Dur duration) {
		return duration.getDays() * 24 * 60 + duration.getHours() * 60
				+ duration.getMinutes();
	}

	/**
	 * Maps freq values 4 to 7 onto daily, weekly, monthly and yearly; any other value gives
	 * rectypeNone.
	 */
	private int getRecurrenceType(EventRecurrence recurrence) {
		int type = rectypeNone;
		switch (recurrence.freq) {
		case 7:
			type = rectypeYearly;
			break;
		case 6:
			type = rectypeMonthly;
			break;
		case 5:
			type = rectypeWeekly;
			break;
		case 4:
			type = rectypeDaily;
			break;
		}
		return type;
	}
	
	/**
	 * Boxes each byte so the logged list prints signed decimals; a null or empty array logs
	 * nothing.
	 */
	private void LogBytes(byte[] bytes){
		if (bytes != null && bytes.length > 0)
		{
			List<Byte> b = new ArrayList<Byte>();
			for (int i = 0; i < bytes.length; i++){
				b.add(bytes[i]);
			}
			Log.d(TAG, "BYTES: " + b);
		}
	}
}
