/*
 * Calendar entry record with public fields and bean-style accessors, some under other names:
 * getDtStart reads StartTimeLocal and isAllday reads IsAllDay. As a BaseOutlookItemData it reports
 * EntryId as its id and LastModificationTime as its sync key. compareTo orders entries by subject,
 * location, trimmed description, then start and end time cut to whole minutes. It returns at the
 * first field that differs and logs that field at debug level, and no other field affects the
 * ordering.
 */
package oms.mapi;

import android.util.Log;

import oms.util.StringUtil;

public class OutlookCalendarItem implements BaseOutlookItemData, Comparable<OutlookCalendarItem> {
    public String              EntryId;
    public boolean             IsAllDay;
    public String              Subject;
    public String              Description; 	
    public long    	           LastModificationTime;
    public long                ClipStart;
    public long                ClipEnd;
    public long                StartTimeLocal;
    public long                EndTimeLocal;
   
    public String              Location;  
    public boolean             IsRecurring;
    public String              RecurrencePattern;
    public int                 Duration;
    public int                 Reminders;
    public boolean             IsReminderSet;
    public long                ReminderTime;
    public long                ReminderSignalTime;
    public byte[]              TimeZone;
    public String              TimeZoneDescription;
    public int                 RecurrenceType;
    public OutlookExceptionItem[] ExceptionList;
    public byte[]              AppointmentRecur;
    
    /**
     * Log tag for the debug lines that compareTo writes.
     */
    private static final String tag = "OutlookCalendarItem";

    public boolean isReminderSet() {
        return this.IsReminderSet;
    }
    public void setReminderSet(boolean reminderSet) {
        this.IsReminderSet = reminderSet;
    }

    public long getLastModificationTime() {
        return this.LastModificationTime;
    }
    public void setLastModificationTime(long modificationTime) {
        this.LastModificationTime = modificationTime;
    }   

    public String getEntryId() {
        return this.EntryId;
    }
    public void setEntryId(String entryId) {
        this.EntryId = entryId;
    }   

    public String getSubject() {
        return this.Subject;
    }
    public void setSubject(String subject) {
        this.Subject = subject;
    }

    public long getDtStart() {
        return this.StartTimeLocal;
    }
    public void setDtStart(long dtStart) {
        this.StartTimeLocal = dtStart;
    }

    public long getDtEnd() {
        return this.EndTimeLocal;
    }
    public void setDtEnd(long dtEnd) {
        this.EndTimeLocal = dtEnd;
    }

    public boolean isAllday() {
        return this.IsAllDay;
    }
    public void setAllday(boolean allday) {
        this.IsAllDay = allday;
    }

    public int getReminders() {
        return this.Reminders;
    }
    public void setReminders(int reminders) {
        this.Reminders = reminders;
    }

    public String getLocation() {
        return this.Location;
    }
    public void setLocation(String location) {
        this.Location = location;
    }     

    public String getDescription() {
        return this.Description;
    }
    public void setDescription(String description) {
        this.Description = description;
    }  

    public int getDuration() {
        return this.Duration;
    }
    public void setDuration(int duration) {
        this.Duration = duration;
    }  

    /**
     * Returns the same field as getEntryId, so the id and the entry id can never disagree.
     */
    @Override
    public String getId() {
        return this.EntryId;
    }

    /**
     * Uses the modification time as the sync key, so an edit that updates LastModificationTime
     * yields a new key.
     */
    @Override
    public long getSyncKey() {
        return this.LastModificationTime;
    }
		
	/**
	 * another must not be null, since its Subject is read for the first log line; every call logs
	 * at least two debug lines, and null Subject or Location values reach StringUtil.compareString
	 * unchanged.
	 */
	@Override
	public int compareTo(OutlookCalendarItem another) {
        Log.d(tag, "SLOW SYNC comparing: " + this.Subject + "<>" + another.Subject);

        int compareResult = StringUtil.compareString(this.Subject, another.Subject);
        if (0 != compareResult) {
            Log.d(tag, "SUBJECT: " + this.Subject + "<>" + another.Subject);
            return compareResult;
        }

        compareResult = StringUtil.compareString(this.Location, another.Location);
        if (0 != compareResult) {
            Log.d(tag, "LOCATION: " + this.Location + "<>" + another.Location);
            return compareResult;
        }

        // Leading and trailing whitespace is ignored, so "Notes " matches "Notes"; a null
        // description stays null rather than becoming an empty string.
        compareResult = StringUtil.compareString(
            (null != this.Description ? this.Description.trim() : null),
            (null != another.Description ? another.Description.trim() : null)
        );
        if (0 != compareResult) {
            Log.d(tag, "DESCRIPTION: " + this.Description + "<>" + another.Description);
            return compareResult;
        }

        // times are compared at minute precision, seconds are dropped
        compareResult = StringUtil.compareLong(
            this.StartTimeLocal - (this.StartTimeLocal % (1000 * 60)),
            another.StartTimeLocal - (another.StartTimeLocal % (1000 * 60))
        );
        // Example: starts of 125000 and 179999 both become 120000, since 125000 % 60000 is 5000
        // and 179999 % 60000 is 59999, so they tie. Java's % keeps the sign, so a negative time
        // such as -30000 rounds toward zero, to 0.
        if (0 != compareResult) {
            Log.d(tag, "START TIME LOCAL: " + this.StartTimeLocal + "<>" + another.StartTimeLocal);
            return compareResult;
        }

        compareResult = StringUtil.compareLong(
            this.EndTimeLocal - (this.EndTimeLocal % (1000 * 60)),
            another.EndTimeLocal - (another.EndTimeLocal % (1000 * 60))
        );
        if (0 != compareResult) {
            Log.d(tag, "END TIME LOCAL: " + this.EndTimeLocal + "<>" + another.EndTimeLocal);
            return compareResult;
        }

        // Reaching here means all five fields match, so items that differ in EntryId, all-day flag
        // or recurrence still compare as 0, and a sorted set or map keyed this way keeps only one
        // of them.
        Log.d(tag, "The same.");

        return 0;
	}

}
