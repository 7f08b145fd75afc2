package oms.ods.syncml.datastore.calendar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import oms.android.vdata.calendar.EventRecurrence;

/**
 * Steps through the weekdays selected in a weekly rule. TimeMap holds each weekday's time (0 =
 * Sunday) within the current week.
 */
public class WeeklyIterator implements IRecurIterator {

  private static final long MillisPerDay = 86400000L;
  private static final long MillisPerWeek = 604800000L;

  private boolean[] OccurMap = new boolean[7];
  private long[] TimeMap = new long[7];
  private int today;
	
  private long dtStart;
  private long dtNow;
	
	
  public WeeklyIterator(long dtOrg, EventRecurrence er) {
  	
	Arrays.fill(OccurMap, false);
	Arrays.fill(TimeMap, 0);
	dtStart = dtOrg;
	dtNow = dtStart;
	setInitialTime(dtStart);

	// A null rule makes every day an occurrence. Otherwise freq must be 5 with byday set, and an
	// unknown weekday value throws.
	if (er == null) {
		// if none set, all days are part of this recurrence
		Arrays.fill(OccurMap, true);
	} else if (er.freq != 5 || er.byday == null) {
		throw new RuntimeException("This is not a weekly recurrence.");
	} else {
		// each element in byday stands for one of the weekdays (SU = 0x10000 ... SA = 0x400000).
		for(int i = 0; i < er.bydayCount; i++){
			switch(er.byday[i]){
			case 65536:
				OccurMap[0] = true;
				break;
			case 131072:
				OccurMap[1] = true;
				break;
			case 262144:
				OccurMap[2] = true;
				break;
			case 524288:
				OccurMap[3] = true;
				break;
			case 1048576:
				OccurMap[4] = true;
				break;
			case 2097152:
				OccurMap[5] = true;
				break;
			case 4194304:
				OccurMap[6] = true;
				break;
			default: throw new RuntimeException("Unknown weekday type.");
			}
		}
	}
  }
	

	@Override
	public long getNext() {
		// Begins at the day after the current one, so the start time itself is never returned.
		// OccurMap needs at least one true entry; this loop has no other exit.
		int iNext = nextDay(today);
		while (!OccurMap[iNext])
			iNext = nextDay(iNext);

		today = iNext;
		dtNow = TimeMap[iNext];
		return dtNow;
	}

	
	@Override
	public long getNowTime() {
		return dtNow;
	}

	
	@Override
	public long getStartTime() {
		return dtStart;
	}

	
	/**
	 * @Param i: day of week (0-6)
	 * @Return:   day of week for next day (0-6)
	 */
	private int nextDay (int i) {
		// Passing Saturday shifts the whole TimeMap one week ahead, so returned times keep rising.
		i++;
		if (i >= 7) {
			nextWeek();
			i %= 7;
		}
		return i;
	}


	private void nextWeek () {
		for (int i = 0; i < TimeMap.length; i++) {
			TimeMap[i] = addDays(dtStart, Math.round((double) (TimeMap[i] - dtStart) / MillisPerDay) + 7);
		}
	}


	private static long addDays(long base, long days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(base);
		c.add(Calendar.DAY_OF_MONTH, (int) days);
		return c.getTimeInMillis();
	}


	/**
	 * @Param: dtStart
	 * Set today by first, and set TimeMap, including all the days in TimeMap through dtStart. 
	 */
	private void setInitialTime(long dt) {
		// DAY_OF_WEEK is 1 for Sunday, so today is 0..6 in the default time zone. Other days are
		// whole calendar days from dt; a Wednesday start (today 3) puts Sunday at dt
		// minus 3 days.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dt);
		today = c.get(Calendar.DAY_OF_WEEK) - 1;

		// now set before days
		TimeMap[today] = dt;
		int i = today - 1;
		while (i >= 0) {
			TimeMap[i] = addDays(TimeMap[today], i - today);
			i--;
		}


		// now set later days

		i = today + 1;
		while (i <= 6) {
			TimeMap[i] = addDays(TimeMap[today], i - today);
			i++;
		}
	}
	
	
	@Override
	public boolean isStartTimeLegal () {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dtStart);
		final int today = c.get(Calendar.DAY_OF_WEEK) - 1;
		return OccurMap[today];
	}
	
	
	public static void main(String[] args) {
		java.util.Date endDate = new Date();
		EventRecurrence er = new EventRecurrence();
		er.freq = 5;
		er.bydayCount = 3;
		// MO, FR, SA
		er.byday = new int[] {131072, 2097152, 4194304};

		WeeklyIterator wi = new WeeklyIterator(endDate.getTime(), er);
		
		if (wi.isStartTimeLegal()) {
			System.out.println("StartTime legal: " + endDate);
		} else {
			System.out.println("unlegal");
		}
		for(int i=0; i<12; i++){
			long now = wi.getNext();
			System.out.println(new Date(now));
		}
	}

}
