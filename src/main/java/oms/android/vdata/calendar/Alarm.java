/*
 * Collects reminders from parsed vCalendar AALARM properties or iCalendar VALARM components as
 * AlarmData entries in the instance list. put then turns them into Reminder objects, counted in
 * minutes before the event start and snapped to fixed presets. The parse calls must run before
 * put, and put adds nothing unless the event has a start time. The static create methods go the
 * other way: each reminder is written as a VALARM with a duration trigger or as an AALARM line
 * with an absolute time.
 */
package oms.android.vdata.calendar;

import android.syncml.pim.PropertyNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.Reminder;
import oms.android.vdata.calendar.ICalendar.Component;
import oms.android.vdata.calendar.ICalendar.Property;

public class Alarm {
	private static final int VALUE_DURATION			= 0;
	private static final int VALUE_DATE_TIME		= 1;
	
	private static final int RELATED_START			= 0;
	private static final int RELATED_END			= 1;
	private List<AlarmData> dalarmDate 				= new ArrayList<AlarmData>();
	
    public boolean parse(PropertyNode pn, EventStruct es) {
		if ("AALARM".equalsIgnoreCase(pn.propName)) {
			if (pn.propValue != null) {
				// Only the first semicolon field, the run time, is used; an unparsable time adds
				// nothing, yet the property still counts as handled.
				String first = pn.propValue.split(";")[0];
				Long aalarm = CalendarStruct.parseDateTime(first);
				if (aalarm != null) {
					AlarmData alarm = new AlarmData();
					alarm.method = 1;
					alarm.value = VALUE_DATE_TIME;
					alarm.date_time = aalarm.longValue();
					
					dalarmDate.add(alarm);
				}
			}
			
			return true;
		}
		
		return false;
    }

    
	void parse(Component comp, EventStruct es) {
		Property prop;
		AlarmData alarm = new AlarmData();
		
		prop = comp.getFirstProperty("ACTION");
		// Only DISPLAY alarms that have a TRIGGER are recorded; any other component returns
		// without adding anything.
		if (prop == null || !"DISPLAY".equals(prop.getValue())) {
			return;
		}
		alarm.method = 1;

		prop = comp.getFirstProperty("TRIGGER");
		if (prop == null) {
			return;
		}
		
		if ("DATE-TIME".equals(prop.getFirstParameter("VALUE"))) {
			alarm.value = VALUE_DATE_TIME;
			
			Long date_time = CalendarStruct.parseDateTime(prop.getValue());
			if (date_time == null) {
				return;
			}
			alarm.date_time = date_time.longValue();
		}
		else {
			alarm.value = VALUE_DURATION;

			// String.valueOf turns a missing parameter into "null", so an absent RELATED counts as
			// start.
			if ("END".equals(String.valueOf(prop.getFirstParameter("RELATED")))) {
				alarm.related = RELATED_END;
			}
			else {
				alarm.related = RELATED_START;
			}
			
			alarm.dur = prop.getValue();
		}
		
		dalarmDate.add(alarm);
	}
	
	public static void create(Component comp, EventStruct ev) {
		List<Reminder> alarmList = ev.getReminderList();
		
		if (alarmList == null) {
			return;
		}
		
		for (Iterator<Reminder> it = alarmList.iterator(); it.hasNext();) {
			Reminder re = it.next();

			switch (re.getMethod()) {
			default:
				// Every method takes this branch; the reminder minutes are negated into the Dur so
				// the trigger points before the start.
				Dur dur = new Dur(0, 0, -re.getMinutes(), 0);

				Component valarm = new Component("VALARM", comp);

				valarm.addProperty(new Property("ACTION", "DISPLAY"));

				valarm.addProperty(new Property("TRIGGER", dur.toString()));

				comp.addChild(valarm);
			}
		}
	}

	public static void create(StringBuilder builder, EventStruct ev) {
		List<Reminder> alarmList = ev.getReminderList();

		if (alarmList == null) {
			return;
		}
		
		Long start = ev.getDtStart();
		// Without a start time no absolute alarm time can be computed, so no line is written.
		if (start == null) {
			return;
		}
		
		for (Iterator<Reminder> it = alarmList.iterator(); it.hasNext();) {
			Reminder re = it.next();

			switch (re.getMethod()) {
			default:
				builder.append("AALARM:")
					.append(CalendarStruct.formatDateTime(getRunTime(start.longValue(), re.getMinutes())))
					.append(";;;")
					.append("\r\n");
			}
		}
	}
	
	public void put(EventStruct es) {
		boolean status = false;
		Long start = es.getDtStart();
		
		if (start != null) {
			for (Iterator<AlarmData> it = dalarmDate.iterator(); it.hasNext();) {
				AlarmData alarm = it.next();
				Reminder re = new Reminder();

				re.setMethod(alarm.method);
				if (VALUE_DATE_TIME == alarm.value) {
					re.setMinutes(getMinutes(getDiffMinutes(alarm.date_time, start.longValue())));
				}
				else {
					// End-related durations are skipped and add no reminder.
					if (RELATED_START != alarm.related) {
						continue;
					}

					re.setMinutes(getMinutes(getDurMinutes(alarm.dur)));
				}
				es.addReminderList(re);
				status = true;
			}
		}
		
		// hasAlarm is set to null, not false, when no reminder was added.
		if (status) {
			es.setHasAlarm(Boolean.TRUE);
		}
		else {
			es.setHasAlarm(null);
		}
	}
	
	private static int getDiffMinutes(long alarmTime, long startTime) {
		// Positive when the alarm comes before the start: an alarm at 9:45 with a 10:00 start
		// gives 15; the division truncates toward zero.
		return (int)((startTime - alarmTime) / 60000);
	}
	
	private static long getRunTime(long start, int diffMin) {
		return start - diffMin * 60000;
	}
	
	private static int getDurMinutes(String dur) {
		Dur duration = new Dur(dur);

		//calculate to Min;
		int totalMinutes = duration.getWeeks() * 7 * 24 * 60
				+ duration.getDays() * 24 * 60 + duration.getHours() * 60
				+ duration.getMinutes();

		// The sign is flipped, so a negative 15-minute duration gives 15 and a positive one gives
		// a negative count.
		if (duration.isNegative()) {
			return totalMinutes;
		}
		
		return -totalMinutes;
	}
	
	/**
	 * Snaps a count to a preset using midpoints: a value up to halfway toward the next preset maps
	 * to the lower one. For example, 15+(20-15)/2 = 17, so 17 maps to 15 and 18 maps to 20. Zero,
	 * negatives and values up to 2 map to 0, and anything above 6480 maps to 10080.
	 */
	public static int getMinutes(int minute_num) {

		int minutesTag[] = { 0, 5, 10, 15, 20, 25, 30, 45, 60, 120, 180, 1 * 12 * 60,
				1 * 24 * 60, 2 * 24 * 60, 7 * 24 * 60 };
		int i, tag = 0;

		for (i = 0; i < minutesTag.length; i++) {

			// The last preset has no successor, so reaching it ends the search there.
			if (i == (minutesTag.length - 1)) {
				tag = i;
				break;
			}
			if (minute_num <= (minutesTag[i] + ((minutesTag[i + 1] - minutesTag[i]) / 2))) {
				tag = i;
				break;
			}
		}

		return minutesTag[tag];
	}
	
	/**
	 * value selects whether date_time or dur applies, related matters only for durations, and both
	 * parse paths set method to 1.
	 */
	private static class AlarmData {
		int method;
		int value;	/* VALUE_	 */
		int related;	/* RELATED_TO START or END  */
		String dur;
		long date_time;
	}
}
