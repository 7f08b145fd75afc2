/*
 * Keeps an Instances table of concrete occurrences of recurring calendar events and answers
 * time-range queries from it. loadAllByTime first calls fillInstance, which compares the request
 * with the range already recorded in MetaData and expands only the uncovered part through
 * expandInstanceRangeLocked and expandInstance. expandInstance picks a fill method by rule
 * frequency, and those methods return begin times that are saved as rows with the event's duration
 * added. mUntilTime is instance state that expandInstance sets before the fill methods read it, so
 * expansion must go through expandInstance. Several methods print and swallow SQLException,
 * returning 0, null, false or a partial list.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.InstanceStruct;
import oms.android.vdata.calendar.DateException;
import oms.android.vdata.calendar.Duration;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.OdsLog;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.ui.calendar.CalendarUtils;

/**
 * 操作类，操作Instances表
 * 
 */
public class InstanceOperator {

	/**
	 * 数据库操作
	 */
	private Connection mConn;
	
	/**
	 * Holds the bounds of the time range already expanded into Instances; fillInstance reads and
	 * rewrites it on every range query.
	 */
	private MetaData mMetaData;
	// 一个月(31天)的毫秒数
	private static final long MONTH_MILLS = 2678400000L;
	
	private static final long WEEK_MILLS = 604800000L;

	private static final long DAY_MILLS = 86400000L;
	
	//一周的天数
	private static final int PRE_MON_TO_NEXT_MON = 7;
	
	/**
	 * Each byday entry is divided by this value, and the quotient is looked up in getWeekDay.
	 */
	private static final int GOOGLE_MONDAY_MILLS = 131072;
	/**
	 * 结束日期
	 */
	private long mUntilTime;
	
	private static final String TAG = "InstanceOperator";

	/**
	 * Shares the connection held by the DatabaseOperator singleton, so every statement here runs
	 * on that connection.
	 */
	public InstanceOperator() {
		mConn = DatabaseOperator.instance().getConn();
		mMetaData = new MetaData(mConn);
	}

	/**
	 * 保存一条新的
	 * 
	 * @param instance
	 */
	public int saveInstance(InstanceStruct instance) {
		// Returns the generated row ID, or 0 when the insert fails or no key comes back.
		PreparedStatement ps = null;
		int newId = 0;
		try {
			ps = mConn
					.prepareStatement(
							"INSERT INTO Instances (event_id,beginTime,endTime,startDay,endDay,startMinute,endMinute) VALUES (?,?,?,?,?,?,?)",
							Statement.RETURN_GENERATED_KEYS);
			ps.setLong(1, instance.getEventId());
			ps.setLong(2, instance.getBegin());
			ps.setLong(3, instance.getEnd());
			ps.setLong(4, instance.getStartDay());
			ps.setLong(5, instance.getEndDay());
			ps.setInt(6, instance.getStartMinute());
			ps.setInt(7, instance.getEndMinute());
			ps.executeUpdate();

			ResultSet rsGeneratedKeys = ps.getGeneratedKeys();

			if (rsGeneratedKeys.next()) {
				newId = rsGeneratedKeys.getInt(1);
			}
			ps.close();
			ps = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return newId;
	}

	/**
	 * 通过eventId删除Instance
	 * 
	 * @param id
	 */
	public boolean deleteInstanceByEventId(int id) throws SQLException {
		// Returns true only when exactly one row was removed, so an event with several instances
		// yields false even though all its rows are deleted.
		PreparedStatement ps = mConn
				.prepareStatement("DELETE FROM Instances WHERE (event_id = ?)");
		ps.setInt(1, id);
		int isDelete = ps.executeUpdate();
		ps.close();
		ps = null;
		return isDelete == 1;
	}

	/**
	 * 通过id删除一条Instance
	 * 
	 * @param id
	 */
	public boolean deleteInstanceById(int id) throws SQLException {
		// True only if exactly one row matched the ID.
		PreparedStatement ps = mConn
				.prepareStatement("DELETE FROM Instances WHERE (ID = ?)");
		ps.setInt(1, id);
		int isDelete = ps.executeUpdate();
		ps.close();
		ps = null;
		return isDelete == 1;
	}

	/**
	 * 全部删除
	 */
	public void clearInstance() throws SQLException {
		PreparedStatement ps = mConn
				.prepareStatement("DELETE FROM Instances");
		ps.executeUpdate();
		ps.close();
		ps = null;
	}

	/**
	 * 读取一条信息
	 * 
	 * @param id
	 * @return 无信息时返回0
	 */
	public int loadEventIdById(int id) {
		// Returns 0 both when no row matches and when the query fails.
		PreparedStatement ps;
		int eventId = 0;
		try {
			ps = mConn
					.prepareStatement("select event_id FROM Instances where ID = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				eventId = rs.getInt(1);
			}
			ps.close();
			ps = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return eventId;
	}

	/**
	 * 读取一条信息
	 * 
	 * @param id
	 * @return 无信息时返回null
	 */
	public InstanceStruct loadInstanceById(int id) {
		PreparedStatement ps;
		InstanceStruct st = null;
		try {
			// Columns are read by position, so this relies on the table order being ID, event_id,
			// beginTime, endTime.
			ps = mConn.prepareStatement("select * FROM Instances where ID = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				st = new InstanceStruct();
				int mEventId = rs.getInt(2);
				long mBegin = rs.getLong(3);
				long mEnd = rs.getLong(4);
				st.setBegin(mBegin);
				st.setEnd(mEnd);
				st.setEventId(mEventId);
			}
			ps.close();
			ps = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return st;
	}

	/**
	 * Removes an event's instances whose beginTime is at or after dtStart; errors are only
	 * printed.
	 */
	public void deleteBydtStart(long dtStart,int eventId) {
		PreparedStatement ps;
		try {
			ps = mConn.prepareStatement("delete FROM Instances where ( beginTime >= ? AND event_id = ?)");
			ps.setLong(1, dtStart);
			ps.setInt(2, eventId);
			ps.executeUpdate();
			ps.close();
			ps = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过eventId和dtStart删除instance，当删除某一次的repeat events
	 * 删除对应的Instance数据
	 * @param eventId
	 * @param dtStart
	 */
	boolean deleteByEventIdAndDtStart(int eventId,long dtStart) {
		// Removes the single expanded occurrence whose begin equals dtStart. Returns false only
		// when SQL fails, not when nothing matched.
		PreparedStatement ps;
		try {
			ps = mConn.prepareStatement("delete FROM Instances where event_id = ? AND beginTime = ? ");
			ps.setInt(1, eventId);
			ps.setLong(2, dtStart);
			ps.executeUpdate();
			ps.close();
			ps = null;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Expands recurring events for the requested window before querying, so the join sees freshly
	 * inserted instances. A row is returned when it overlaps the window: it begins before lastDate
	 * and ends at or after firstDate.
	 */
	public List<EventStruct> loadAllByTime(long firstDate, long lastDate)
			throws SQLException {
		fillInstance(firstDate, lastDate);
		List<EventStruct> structs = new ArrayList<EventStruct>();
		try {
			PreparedStatement ps = mConn
					.prepareStatement("SELECT Instances.ID, Instances.event_id, Instances.beginTime, Instances.endTime, Events.Title, Events.ALLDAY, Events.Location, Events.Description, Events.RRULE, Events.EXDATE, Events.Duration, Events.calendar_id, Events.eventStatus, Events.transparency, Events.lastDate, Events.originalEvent, Events.eventTimezone, Events.originalInstanceTime, Events.hasAlarm FROM Instances INNER JOIN Events ON Instances.event_id = Events.ID WHERE (Instances.beginTime<? AND Instances.endTime>=?) ORDER BY beginTime ASC");
			ps.setLong(1, lastDate);
			ps.setLong(2, firstDate);

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				EventStruct struct = new EventStruct();
				int n = 1;
				// The running index n must follow the SELECT list order exactly; adding or moving
				// a column shifts every later read.
				struct.setInstanceId(rs.getInt(n++));
				struct.setEventId(rs.getInt(n++));
				struct.setDtStart(rs.getLong(n++));
				struct.setDtEnd(rs.getLong(n++));
				struct.setTitle(rs.getString(n++));
				struct.setAllDay(rs.getInt(n++) != 0);
				struct.setLocation(rs.getString(n++));
				struct.setDescription(rs.getString(n++));
				String rrule = rs.getString(n++);
				struct.setRruleStr(rrule);
				struct.setRrules(EventRecurrencOperator.getEventRecurrence(rrule));
				struct.setExdates(EventRecurrencOperator.getExdate(rs.getString(n++)));
				struct.setDuration(rs.getString(n++));
				struct.setCalendarId(rs.getLong(n++));
				struct.setStatus(rs.getInt(n++));
				struct.setTransparency(rs.getInt(n++));
				// getLong returns 0 for SQL NULL, so getLongValue turns both NULL and a stored 0
				// into a null last date.
				struct.setDtLast(getLongValue(rs.getLong(n++)));
				struct.setOriginalEventId(rs.getLong(n++));
				struct.setTimezone(rs.getString(n++));
				struct.setExceptionStartTime(rs.getLong(n++));
				struct.setHasAlarm(convertIntToBoolean(rs.getInt(n++)));
				structs.add(struct);
			}
			rs.close();
			ps.close();
			ps = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return structs;
	}

	/**
	 * @param value
	 * @return null or long
	 */
	private Long getLongValue(long value) {
		// Maps 0 to null, since JDBC reports a NULL column as 0.
		if (value == 0) {
			return null;
		}
		return value;
	}

	/**
	 * @param value
	 * @return
	 */
	private boolean convertIntToBoolean(int value) {
		// Only 1 counts as true; any other value, such as 2 or -1, gives false.
		if (value == 0) {
			return false;
		} else if (value == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 展开循环事件1，当第一次加载数据的时候，最大日期和最小日期为空 2，当传入的结束时间
	 * 大于最大时间时扩展循环时间，设置最大时间为传入的结束时间+1个月 3，当传入的开始时间小于最小时间时扩展循环时间，
	 * 设置最小时间
	 * 
	 * @param firstDate
	 *            查询的开始时间
	 * @param lastDate
	 *            查询的结束时间
	 */
	private void fillInstance(long firstDate, long lastDate) {
		// expandStart holds the upper bound of the expanded range and expandEnd the lower bound. A
		// zero upper bound means nothing has been expanded yet.
		MetaData.Fields fields = mMetaData.getFieldsLocked();
		long expandStart = fields.maxInstance;
		long expandEnd = fields.minInstance;
		TimeZone timezone = TimeZone.getDefault();
		// 第一次展开循环事件，最大和最小时间都为空
		if (expandStart == 0) {
			expandInstanceRangeLocked(firstDate, lastDate, true);
			mMetaData.writeLocked(
					timezone.getID(), firstDate, lastDate, 0, 0);
			return;
		}
		// A request lying wholly inside the stored range needs no expansion.
		if (firstDate >= expandEnd && lastDate <= expandStart) {
			OdsLog.d(TAG, "Canceled instance query (" + firstDate + ", "
					+ lastDate + ")" + " falls within "
					+ "previously expanded range.");
			return;
		}

		// Expands only the missing slice on each side and then widens the stored bounds. The upper
		// side is expanded one month past lastDate, so nearby later queries hit the covered case.
		if (firstDate < expandEnd) {
			expandInstanceRangeLocked(firstDate, expandEnd, false);
			expandEnd = firstDate;
		}
		if (lastDate > expandStart) {
			long startDays = lastDate + MONTH_MILLS;
			expandInstanceRangeLocked(expandStart, startDays, false);
			expandStart = startDays;
		}
		// Stores the widened bounds with the default timezone ID. The first expansion above stores
		// lastDate without the extra month.
		mMetaData.writeLocked(timezone.getID(),
				expandEnd, expandStart, 0, 0);
	}

	/**
	 * 扩展循环时间
	 * 
	 * @param start
	 *            第一个参数的开始时间
	 * @param end
	 * @param isAllFlag
	 *            true 第一次展开时，从事件的开始时间展开
	 */
	private void expandInstanceRangeLocked(long start, long end,
			boolean isAllFlag) {
		// For each event loaded in the range, occurrences are expanded first and exception start
		// times are deleted afterwards. Deleting after the insert removes rows just created for
		// occurrences replaced by an exception event.
		List<EventStruct> entitys = EventOperator.instance()
				.loadEventsInRange(start, end);
		if (null != entitys) {
			for (EventStruct st : entitys) {
				expandInstance(st, start, end, isAllFlag);
				List<EventStruct> exceptions = st.getExceptions();
				if (null != exceptions) {
					for (EventStruct exp : exceptions) {
						//删除Instance表数据
						deleteByEventIdAndDtStart((int)st.getEventId(), exp.getExceptionStartTime());
					}
				}
			}
		}
	}
	
	@Deprecated
	private void removeExceptionInstance(EventStruct event,long exceptionStartTime) {
		event.getDtStart().longValue();
	}

	/**
	 * 展开具体的循环事件
	 * 
	 * @param st
	 *            Event
	 * @param startDate
	 *            最新一次扩展时间开始日期
	 * @param endDate
	 *            最新一次扩展时间结束日期
	 * @param flag
	 *            true 从事件的开始时间展开，false 从startDate展开
	 */
	public void expandInstance(EventStruct st, long startDate, long endDate,
			boolean flag) {
		// 循环的规则内容
		EventRecurrence[] rrules = st.getRrules();
		// Events without recurrence rules get no instance rows.
		if (rrules == null || rrules.length == 0) {
			return;
		}
		
		for (EventRecurrence rrule : rrules) {

			long eventId = st.getEventId();
			
			//查询数据库的最大日期和时间
			long rsRangEnd = getMaxInstance(eventId);
			long rsRangeStart = getMinInstance(eventId);

			// 如果根据扩展的开始时间和结束时间在数据库中能查到数据，说明已经扩展过，直接返回
			if (rsRangEnd > 0 && startDate >= rsRangeStart
					&& endDate <= rsRangEnd) {
				OdsLog.d(TAG, "this event has been instance between "
						+ startDate + "and " + endDate);
				return;
			}
			
			//duration转换成毫秒数
			String durationStr = st.getDuration();
			Duration mDuration = new Duration();
			long durationTime = 0;
			try {
				// A DateException from parsing the duration or the until string skips this rule
				// only; the loop goes on to the next.
				mDuration.parse(durationStr);
				durationTime = mDuration.getMillis();
				//重复循环的事件，修改dtend时间
				long dtStart = st.getDtStart();
				long dtEnd2 = dtStart + durationTime;
				// Mutates the passed struct so its end equals start plus the parsed duration.
				st.setDtEnd(dtEnd2);
				//如果循环事件的开始时间不早于扩展的结束日期，不用展开
				if(dtStart >= endDate){
					return;
				}
				if (flag) {
					startDate = dtStart;
				}
				
				String until = rrule.until;
				// mUntilTime must be set before expandRdates, since the fill methods read it to
				// stop. Zero means the rule has no limit.
				if (!TextUtils.isEmpty(until)) {
					boolean isAllDay = st.getAllDay() != null && st.getAllDay();
					mUntilTime = CalendarUtils.parseUntilDateString(until, st.getTimezone(), isAllDay);
					// Clamps the window end to the UNTIL time when UNTIL falls at or before it.
					if (0 != mUntilTime && endDate >= mUntilTime) {
						//如果结束日期小于最新扩展的结束日期，则把结束日期赋值给最新扩展的结束日期
						endDate = mUntilTime;
					}
				}else{
					mUntilTime = 0l;
				}
				long[] datetimes = expandRdates(endDate, rrule, dtStart,
						durationTime, rsRangEnd);
				
				if (null == datetimes) {
					return;
				}
				// Every returned begin time becomes one row ending durationTime later.
				for (long each : datetimes) {
					InstanceStruct instanceStruct = new InstanceStruct();
					instanceStruct.setBegin(each);
					instanceStruct.setEnd(each + durationTime);
					instanceStruct.setEventId(eventId);
					saveInstance(instanceStruct);
				}
			} catch (DateException e) {
				e.printStackTrace();
			}			
		}
	}

	/**
	 * @param endDate
	 * @param rrule
	 * @param dtStart
	 * @param durationTime
	 * @param maxInstanceDate
	 * @return
	 */
	private long[] expandRdates(long endDate, EventRecurrence rrule,
			long dtStart, long durationTime, long maxInstanceDate) {

		long[] datetimes = null;
		// 根据规则获取展开的时间信息（毫秒数）
		int frequencyType = rrule.freq;
		int interval = rrule.interval;
		// A zero or negative interval is treated as 1.
		if (interval <= 0) {
			interval = 1;
		}
		switch (frequencyType) {
		case 4:
			// 当前的展开规则为每天循环
			datetimes = fillDaily(rrule, endDate, dtStart, maxInstanceDate,
					interval, durationTime);
			break;
		case 5:
			// 当前的展开规则为每周循环
			datetimes = fillWeekLy(rrule, endDate, dtStart, maxInstanceDate,
					interval, durationTime);
			break;
		case 6:
			// 当前的展开规则为每月循环
			datetimes = fillMonthLy(rrule, endDate, dtStart, maxInstanceDate,
					interval, durationTime);
			break;
		case 7:
			// 当前的展开规则为每年循环
			datetimes = fillYearLy(rrule, endDate, dtStart, maxInstanceDate,
					interval, durationTime);
			break;
		default:
			return null;
		}
		return datetimes;
	}

	// 查询数据库展开数据表中展开的最大时间点
	private long getMaxInstance(long eventId) {
		// Returns the latest beginTime stored for the event, or 0 when it has none or the query
		// fails.
		PreparedStatement ps = null;
		long maxTime = 0;
		try {
			ps = mConn
					.prepareStatement("select beginTime from Instances where event_id = ? order by beginTime Desc");
			ps.setInt(1, (int) eventId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				maxTime = rs.getLong(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return maxTime;
	}

	/**
	 * 查询数据库展开数据表中展开的最小时间点
	 * @param eventId
	 * @return
	 */
	public long getMinInstance(long eventId) {
		// Counterpart of getMaxInstance: returns the earliest beginTime, or 0 when none.
		PreparedStatement ps = null;
		long minTime = 0;
		try {
			ps = mConn
					.prepareStatement("select beginTime from Instances where event_id = ? order by beginTime ASC");
			ps.setInt(1, (int) eventId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				minTime = rs.getLong(1);
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return minTime;
	}

	private long[] fillDaily(EventRecurrence rrule, long endDate,
			long dtStart, long maxInstanceDate, int interval, long durationTime) {
		// With no stored instances, the first pass keeps dtStart and later passes step by the
		// interval. Otherwise the first step jumps past maxInstanceDate, so dates already saved
		// are not inserted again. The bound is tested before stepping, so the last date added may
		// lie past endDate.
		List<Long> datetimeList = new ArrayList<Long>();
		long tempDate = dtStart;

		int i = 0;
		while (tempDate <= endDate) {
			// 最大时间，第一次展开此时为0
			if (maxInstanceDate > 0) {
				// tempDate小于最大日期，使用最大日期进行展开
				//不是第一次展开
				if (tempDate <= maxInstanceDate) {
					tempDate = CalendarUtils
							.getNextDay(maxInstanceDate, interval);
				} else {
					tempDate = CalendarUtils.getNextDay(tempDate, interval);
				}
			} else {
				//第一次展开
				i ++;
				if(i !=1){
					tempDate = CalendarUtils.getNextDay(tempDate, interval);
				}
			}
			
			// Stops at the first date beyond a non-zero UNTIL time.
			if (0 != mUntilTime && tempDate > mUntilTime) {
				break;
			}
			datetimeList.add(tempDate);
		}
		return parseTimeToLongArray(datetimeList);
	}

	/**
	 * 每周循环事件展开
	 * <p>
	 * 注意：循环规则中只有byday可能会有多天的情况
	 * 
	 * @param rrule
	 *            事件的循环规则
	 * @param endDate
	 *            扩展的结束日期
	 * @param dtStart
	 *            事件开始日期
	 * @param durationTime
	 *            持续时间
	 * @param maxInstanceDate
	 *            最大扩展日期
	 * @return 扩展的时间
	 */
	private long[] fillWeekLy(EventRecurrence rrule, long endDate,
			long dtStart, long maxInstanceDate, int interval, long durationTime) {

		long tempDate = dtStart;
		List<Long> days = new ArrayList<Long>();// 需要展开的日期
		int i = 0;// 当前展开的次数，根据这个值来判断是第一次展开还是第n次展开
		// The iterator exists only when byday is present. The multi-day branch below is reached
		// only when bydayCount exceeds 1, so it is never null there.
		WeeklyIterator weekIt = null;
		if (rrule.bydayCount > 0) {
			weekIt = new WeeklyIterator(tempDate, rrule);
		}
		while (tempDate <= endDate) {
			int[] days2 = rrule.byday;
			// 工作日
			if (rrule.repeatsOnEveryWeekDay()) {
				// 当达到最大日期时，开始时间直接按最大日期后一天开始展开
				if (maxInstanceDate > 0 && tempDate <= maxInstanceDate) {
					tempDate = CalendarUtils.getNextDay(maxInstanceDate, 1);
				}
				if(CalendarUtils.isWeekdayEvent(tempDate)){
					tempDate = computeNextWeekDtStart(tempDate, endDate, days,
							days2, rrule, interval);
				}else{
					tempDate = CalendarUtils.getNextDay(tempDate, 1);
				}
				continue;
			} else if (rrule.bydayCount <= 1) {
				if (maxInstanceDate > 0) {
					// 不是第一次展开循环事件
					if (tempDate <= maxInstanceDate) {
						tempDate = CalendarUtils.getNextWeekDay(maxInstanceDate,
								interval);
					} else {
						tempDate = CalendarUtils
								.getNextWeekDay(tempDate, interval);
					}
				}else{
					i ++;
					if(i !=1){
						//第一次展开，因为开始时间一定是符合要求的，因为要在dtstart上加一周
						tempDate = CalendarUtils.getNextWeekDay(tempDate, interval);
					}
				}
				OdsLog.d(TAG, "WeekLy(?)" +TextUtils.formatToDate(tempDate));
				if (0 == mUntilTime || tempDate <= mUntilTime) {
					days.add(tempDate);
				} else {
					break;
				}
			} else {
				// Several byday values come from WeeklyIterator. When resuming, it is advanced
				// until it passes maxInstanceDate.
				if (maxInstanceDate > 0) {
					if (tempDate <= maxInstanceDate) {
						tempDate = weekIt.getNext();
						while (tempDate <= maxInstanceDate) {
							tempDate = weekIt.getNext();
						}
					} else {
						tempDate = weekIt.getNext();
					}
				} else {
					i ++;
					if(i !=1){
						tempDate = weekIt.getNext();
					}
				}

				if (0 == mUntilTime || tempDate <= mUntilTime) {
					days.add(tempDate);
				} else {
					break;
				}
			}
		}
		return parseTimeToLongArray(days);

	}

	/**
	 * @param tempDate
	 * @param endDate
	 * @param days
	 * @param days2
	 * @param rrule
	 * @param interval
	 * @return 返回下一次展开的开始日期的毫秒数
	 */
	private long computeNextWeekDtStart(long tempDate, long endDate,
			List<Long> days, int[] days2, EventRecurrence rrule, int interval) {
		long workday =  0l;
		// mDay展开的工作日数
		int mDay = 6-CalendarUtils.getWeekDay(tempDate)+1;
		for (int j = 0; j < mDay; j++) {
			// 获取开始日期之后第j天
			workday = CalendarUtils.getNextDay(tempDate, j);
			// 如果展开的日期大于结束日期，退出，并且设置workday为之前的日期
			if (workday > endDate) {
				workday = CalendarUtils.getPreDay(workday, j);
				break;
			}
			// Only days whose weekday matches a byday entry are collected.
			if (isInDay(workday, days2)) {
				OdsLog.d(TAG, TextUtils.formatToDate(workday));
				if (0 != mUntilTime && tempDate > mUntilTime) {
					break;
				}
				days.add(workday);
			}
		}
		//获取循环规则中第一个星期数，2表示周一，1代表周日
		int firstDay = getFirstDayOfWeek(days2);
		//1~7分别表示周日~周六，最后一个参数为到下周一的天数
		int weekDay = CalendarUtils.getWeekDay(workday);
		switch (weekDay) {
		case 2:
			tempDate = getNextStart(workday, interval, firstDay, 7);
			break;
		case 3:
			tempDate = getNextStart(workday, interval, firstDay, 6);
			break;
		case 4:
			tempDate = getNextStart(workday, interval, firstDay, 5);
			break;
		case 5:
			tempDate = getNextStart(workday, interval, firstDay, 4);
			break;
		case 6:
			tempDate = getNextStart(workday, interval, firstDay, 3);
			break;
		default:
			break;
		}
		return tempDate;
	}

	/**
	 * 根据规则中第一个星期数计算下一次展开的开始日期
	 * 
	 * @param workday
	 * @param interval
	 * @param firstDay
	 *            规则中第一个星期数，2表示周一
	 * @param daysToNextMonday
	 *            workday到下周一的天数
	 * @return
	 */
	private long getNextStart(long workday, int interval, int firstDay,
			int daysToNextMonday) {
		// Steps to the next Monday plus (firstDay - 2) days, then applies getNextWeekDay with
		// interval - 1 for the remaining skipped weeks. A firstDay outside 2 to 6 returns workday
		// unchanged.
		switch (firstDay) {
		case 2:
			workday = CalendarUtils.getNextWeekDay(CalendarUtils.getNextDay(workday, daysToNextMonday), interval - 1);
			break;
		case 3:
			workday = CalendarUtils.getNextWeekDay(CalendarUtils.getNextDay(workday, daysToNextMonday + 1), interval - 1);
			break;
		case 4:
			workday = CalendarUtils.getNextWeekDay(CalendarUtils.getNextDay(workday, daysToNextMonday + 2), interval - 1);
			break;
		case 5:
			workday = CalendarUtils.getNextWeekDay(CalendarUtils.getNextDay(workday, daysToNextMonday + 3), interval - 1);
			break;
		case 6:
			workday = CalendarUtils.getNextWeekDay(CalendarUtils.getNextDay(workday, daysToNextMonday + 4), interval - 1);
			break;
		default:
			break;
		}
		return workday;
	}
	
	private boolean isInDay(long workday,int[] byday){
		// Uses the default timezone to find the weekday. An entry whose quotient is not 1, 2, 4, 8
		// or 16 maps to 0 and never matches.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(workday);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		for (int i : byday) {
			int wDay = i / GOOGLE_MONDAY_MILLS;
			if(weekDay == getWeekDay(wDay)){
				return true;
			}
		}
		return false;
	}
	
	//把byday中的星期值转换为Calendar中的星期（2表示周一 ~ 6表示周五）
	private int getWeekDay(int weekDay){
		// Quotients are single bits: 1, 2, 4, 8 and 16 map to 2 through 6, and any other value
		// gives 0.
		switch (weekDay) {
		case 1:
			return 2;
		case 2:
			return 3;
		case 4:
			return 4;
		case 8:
			return 5;
		case 16:
			return 6;
		}
		return 0;
	}
	
	//得到byday中最小值对应的星期
	private int getFirstDayOfWeek(int[] byDay){
		// Assumes byDay is non-empty. The smallest entry is taken, so an entry equal to 4 times
		// GOOGLE_MONDAY_MILLS and one equal to 16 times it yield 4.
		int temp = byDay[0];
		for (int i : byDay) {
			if(temp > i){
				temp = i;
			}
		}
		return getWeekDay(temp / GOOGLE_MONDAY_MILLS);
	}

	/**
	 * @param rrule
	 * @param endDate
	 * @param tempDate
	 * @param maxInstanceDate
	 * @param interval
	 * @param durationTime
	 * @return
	 */
	private long[] fillMonthLy(EventRecurrence rrule, long endDate,
			long tempDate, long maxInstanceDate, int interval, long durationTime) {
		// dtStart is added only on a first expansion, and then the loop steps by interval months.
		// Monthly-by-weekday rules keep the day-of-week position taken from dtStart, or -1 when
		// bydayNum starts with -1.
		int mday = CalendarUtils.getDayOfWeekInMonth(tempDate);
		List<Long> days = new ArrayList<Long>();
		if(0 == maxInstanceDate){
			days.add(tempDate);
		}
		while (tempDate <= endDate) {
			System.out.println("*****" + new Date(tempDate));
			if (rrule.repeatsMonthlyOnDayCount()) {
				if (rrule.bydayNum != null && rrule.bydayNum.length > 0 && rrule.bydayNum[0] == -1) {
					mday = -1;
				}
				if (maxInstanceDate > 0) {
					if (tempDate <= maxInstanceDate) {
						tempDate = maxInstanceDate;
					}
				}
				for (int k = 0; k < interval; k++) {
					tempDate = CalendarUtils.getNextMonthDayByWeek(tempDate, mday);
				}
				OdsLog.d(TAG, TextUtils.formatToDate(tempDate));
			} else {

				// The other supported form is one month-day with no byday. Any other combination
				// is logged and stops the loop, returning only the dates collected so far.
				if (rrule.bydayCount == 0 && rrule.bymonthdayCount == 1) {
					if (maxInstanceDate > 0) {
						if (tempDate <= maxInstanceDate) {
							tempDate = maxInstanceDate;
						}
					}
					tempDate = CalendarUtils.getNextMonthDay(tempDate, interval);
					OdsLog.d(TAG, TextUtils.formatToDate(tempDate));
				} else {
					OdsLog.e(TAG, "Invalid Monthly Repeat events encounterred");
					break;
				}
			}

			if (0 == mUntilTime || tempDate <= mUntilTime) {
				days.add(tempDate);
			} else {
				break;
			}
		}
		return parseTimeToLongArray(days);
	}

	/**
	 * @param rrule
	 * @param endDate
	 * @param dtStart
	 * @param maxInstanceDate
	 * @param interval
	 * @param durationTime
	 * @return
	 */
	private long[] fillYearLy(EventRecurrence rrule, long endDate,
			long dtStart, long maxInstanceDate, int interval, long durationTime) {
		List<Long> days = new ArrayList<Long>();
		// dtStart is added only on a first expansion. Each pass advances interval years, from
		// maxInstanceDate when resuming.
		if(0 == maxInstanceDate){
			days.add(dtStart);
		}
		long tempDate = dtStart;
		while (tempDate <= endDate) {
			if (maxInstanceDate > 0) {
				if (tempDate <= maxInstanceDate) {
					tempDate = maxInstanceDate;
				}
			}
			for (int k = 0; k < interval; k++) {
				tempDate = CalendarUtils.getNextYearDay(tempDate);
			}
			if(0 != mUntilTime && tempDate > mUntilTime){
				//如果当前循环日期大于规则日期，则退出循环
				break;
			}
			// A stepped date is kept only when CalendarUtils.isNextYearDay accepts it against
			// dtStart; otherwise the loop goes on stepping from it.
			if (CalendarUtils.isNextYearDay(dtStart, tempDate)) {
				days.add(tempDate);
				OdsLog.d(TAG, TextUtils.formatToDate(tempDate));
			}
		}

		return parseTimeToLongArray(days);
	}

	/**
	 * 把时间从List转换为long[]型数据
	 * 
	 * @param mDays
	 *            时间的List数据
	 * @return long[]
	 */
	private long[] parseTimeToLongArray(List<Long> mDays) {
		long[] days = null;

		// Returns null for a null or empty list, which expandInstance treats as nothing to save.
		if (mDays != null && mDays.size() > 0) {
			days = new long[mDays.size()];
			for (int i = 0; i < days.length; i++) {
				if (mDays.get(i) != 0) {
					days[i] = mDays.get(i);
				}
			}
		}
		return days;
	}

	/**
	 * 查询有相同eventId的instance记录个数
	 * @param eventId
	 * @return
	 */
	public int getInstanceCount(long eventId) {
		// Returns the number of stored instances for the event, or 0 when the query fails.
		PreparedStatement ps = null;
		try {
			ps = mConn
					.prepareStatement("select COUNT(*) from Instances where event_id = ? ");
			ps.setInt(1, (int) eventId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				int result = rs.getInt(1);
				return result;
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
}
