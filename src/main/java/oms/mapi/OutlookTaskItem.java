/*
 * Holds a task's subject, body, dates, priority, status and reminder, and compares two tasks field
 * by field. EntryId and LastModificationTime serve as its sync identity. Start and due times are
 * each stored twice: once as given, and once shifted by the default time zone's raw offset.
 * NO_SET_DATE marks an unset date in both fields, and the getters report it as null. Setting the
 * status also sets the completion flag and percentage to match.
 */
package oms.mapi;

import java.util.TimeZone;

import oms.util.StringUtil;

public class OutlookTaskItem implements BaseOutlookItemData, Comparable<OutlookTaskItem> {
	
	/**
	 * Sentinel for an unset start or due time; a real time equal to this value also reads back as
	 * null.
	 */
	public static final long NO_SET_DATE = 1525252320L;
	
	public static final int STATE_COMPLETED = 2;
	public static final int STATE_UNCOMPLETED = 0;
	
	public static final int PRIO_URGENT = 1;
	public static final int PRIO_NORMAL = 0;
	public static final int PRIO_NONURGENT = -1;
	
	public String EntryId;
	public long LastModificationTime;
	public String Subject;
	public String Body;
	private long StartTime = NO_SET_DATE;	//本地开始时间，即加上本地时区偏移
	private long CommonStart = NO_SET_DATE;	//体系标准开始时间，即不带时区的开始时间
	private long DueTime = NO_SET_DATE;		//本地结束时间，即加上本地时区偏移
	private long CommonEnd = NO_SET_DATE;		//体系标准结束时间，即不带时区的结束时间
	public int Priority;
	private int Status;
	private double PercentComplete;
	private boolean Complete;

	/**
	 * ReminderTime means something only after setReminderTime sets this flag, and nothing in this
	 * class clears it again.
	 */
	private boolean IsReminderSet = false;
	private long ReminderTime;

	public String alarm; 
	public int  reminder;
	public String folder;
	
	public void setReminderTime(long reminderTime) {
		this.ReminderTime = (reminderTime);
		this.IsReminderSet = true;
	}

	public Long getReminderTime() {
		if (!this.IsReminderSet) {
			return null;
		}
		return this.ReminderTime;
	}
	
	@Override
	public String getId() {
		return EntryId;
	}

	@Override
	public long getSyncKey() {
		return LastModificationTime;
	}
	
	/**
	 * Null or 0 resets both fields to NO_SET_DATE. Otherwise, with a default zone whose raw offset
	 * is 8 hours, an input of 1000 stores CommonStart 1000 and StartTime 1000 + 28800000 =
	 * 28801000.
	 */
	public void setStartTime(Long startTime){
		if(startTime != null && startTime != 0){
			this.CommonStart = formalizeTime(startTime);
			this.StartTime = toLocalTime(CommonStart);
		}else{
			this.CommonStart = this.StartTime = NO_SET_DATE;
		}
	}
	
	public Long getStartTime(){
		if(this.CommonStart == NO_SET_DATE)
			return null;
		else
			return this.CommonStart;
	}
	
	//目前原样返回，不做调整
	private static long formalizeTime(long time){
		return time;
	}
	
	/**
	 * getRawOffset leaves out daylight saving, so the shift is the same all year.
	 */
	private static long toLocalTime(long time){
		TimeZone tzlocal = TimeZone.getDefault();
		return time + tzlocal.getRawOffset();
	}
	
	public void setDueTime(Long dueTime){
		if(dueTime != null && dueTime != 0){
			this.CommonEnd = formalizeTime(dueTime);
			this.DueTime = toLocalTime(CommonEnd);
		}else{
			this.CommonEnd = this.DueTime = NO_SET_DATE;
		}
	}
	
	public Long getDueTime(){
		if(this.CommonEnd == NO_SET_DATE)
			return null;
		else
			return this.CommonEnd;
	}

	/**
	 * Any status other than STATE_COMPLETED, including values not declared here, marks the task 0
	 * percent done and not complete.
	 */
	public void setStatus(int status){
		this.Status = status;
		if(this.Status == STATE_COMPLETED){
			this.PercentComplete = 1;
			this.Complete = true;
		}else{
			this.PercentComplete = 0;
			this.Complete = false;
		}
	}
	
	public int getStatus(){
		return this.Status;
	}

	private final static long ONE_HOUR_MILISECOND = 60*60*1000l;
	
	/**
	 * Compares subject first, then dates, then priority, then status, and finally body, returning
	 * the first non-zero result.
	 */
	@Override
	public int compareTo(OutlookTaskItem comparedTask) {
		
		int result;
		if (0 != (result = StringUtil.compareString(this.Subject, comparedTask.Subject))) {
			return result;
		}
		
		// If either task has a due time but no start time, one of two paths applies. When either
		// task's start equals its end, only due times are compared; otherwise start is compared,
		// then due. Example: this task has only due 5000 and the other has neither date set, so
		// the other's start equals its end and 5000 is compared against NO_SET_DATE.
		if((this.CommonEnd != NO_SET_DATE && this.CommonStart == NO_SET_DATE)
				|| (comparedTask.CommonEnd != NO_SET_DATE && comparedTask.CommonStart == NO_SET_DATE)){
			if(comparedTask.CommonStart == comparedTask.CommonEnd || this.CommonStart == this.CommonEnd){
				if (0 != (result = StringUtil.compareLong(this.CommonEnd,
						comparedTask.CommonEnd))) {
					return result;
				}
			}else{
				if (0 != (result = StringUtil.compareLong(this.CommonStart,
						comparedTask.CommonStart))) {
					return result;
				}
				
				if (0 != (result = StringUtil.compareLong(this.CommonEnd,
						comparedTask.CommonEnd))) {
					return result;
				}
			}
		}else{
			if (0 != (result = StringUtil.compareLong(this.CommonStart,
					comparedTask.CommonStart))) {
				return result;
			}
			
			if (0 != (result = StringUtil.compareLong(this.CommonEnd,
					comparedTask.CommonEnd))) {
				return result;
			}
		}

		if (0 != (result = StringUtil.compareInt(this.Priority,
	  			comparedTask.Priority))) {
			return result;
		}
		
		if (0 != (result = StringUtil.compareInt(this.Status,
	  			comparedTask.Status))) {
			return result;
		}
		
		// An empty or null body sorts before a non-empty one.
		if(StringUtil.isNullOrEmpty(Body) && StringUtil.isNullOrEmpty(comparedTask.Body))
			return 0;
		else if(StringUtil.isNullOrEmpty(Body) && !StringUtil.isNullOrEmpty(comparedTask.Body))
			return -1;
		else if(!StringUtil.isNullOrEmpty(Body) && StringUtil.isNullOrEmpty(comparedTask.Body))
			return 1;

		// lastIndexOf finds the final "\r\n", so exactly one trailing line break is dropped:
		// "a\r\n\r\n" becomes "a\r\n".
		int index1 = Body.lastIndexOf("\r\n");
		int index2 = comparedTask.Body.lastIndexOf("\r\n");
		String s1 = Body.endsWith("\r\n") ? Body.substring(0, index1) : Body;
		String s2 = comparedTask.Body.endsWith("\r\n") ? comparedTask.Body.substring(0, index2) : comparedTask.Body;
		
		return s1.compareTo(s2);
	}
}
