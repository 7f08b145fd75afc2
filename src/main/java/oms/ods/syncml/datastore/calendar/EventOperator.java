/*
 * Stores calendar events in the EVENTS table through one shared JDBC connection, along with their
 * REMINDERS rows and their exception rows, which are EVENTS rows whose originalEvent column holds
 * a master event's ID. Writes follow a fixed order: the master row goes in first so its generated
 * ID can be set on the struct, then reminders are saved, then instances are rebuilt through
 * EventOperatorHelper, and last the exceptions are inserted using that ID as originalEvent. Reads
 * map each row into an EventStruct column by column, turning a stored lastDate of 0 into null and
 * only a stored 1 into true, then attach reminders and exception rows. A row with originalEvent 0
 * is treated as a master, and most queries split masters from exceptions on that test.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.Reminder;
import oms.android.vdata.calendar.Dur;
import oms.ods.protocol.TextUtils;
import oms.ods.pub.WordsUtil;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.IContentComparor;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.ui.calendar.CalendarUtils;

/**
 * Only one instance is built, through instance(), and every method below runs its statements on
 * the mConn connection it was given.
 */
public class EventOperator implements IPimOperator {

	/**
	 * Limits passed to getLimitedBody for TITLE, LOCATION and DESCRIPTION in insert, update and
	 * saveException; length is measured by WordsUtil.getEncodingLength rather than String.length.
	 */
	public final static int TITLE_LIMIT = 256;
	public final static int LOCATION_LIMIT = 128;
	public final static int DESCRIPTION_LIMIT = 10000;

	/** The connection of database. */
	private Connection mConn;

	/** The only instance of the class. */
	private static EventOperator mInstance;

	/** The listener for notification. */
	private ChangeListener listener;

	/**
	 * The first call binds the connection DatabaseOperator returns at that moment, and every later
	 * call reuses that same instance and connection.
	 */
	public static EventOperator instance() {
		if (mInstance == null) {
			mInstance = new EventOperator(DatabaseOperator.instance().getConn());
		}
		return mInstance;
	}

	/**
	 * Holds a single listener; registering again replaces the previous one, and
	 * unRegesterChangeListener clears it.
	 */
	public void regesterChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	public void unRegesterChangeListener() {
		listener = null;
	}

	/**
	 * Constructor.
	 */
	private EventOperator(Connection conn) {
		mConn = conn;
	}

	@Override
	public int add(Object obj) throws SQLException {
		EventStruct event = (EventStruct) obj;
		int id = 0;
		// An SQLException from insert is printed and swallowed, so a failed add returns 0 to the
		// caller instead of throwing.
		try {
			id = insert(event);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns the generated ID of the master row, or 0 when no key comes back; reminders,
	 * instances and exceptions are written after the row so they can refer to that ID.
	 */
	private int insert(EventStruct event) throws SQLException {
		String insertQuery = "INSERT INTO EVENTS (TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,eventStatus,originalEvent,originalInstanceTime,lastDate,eventTimezone,hasAlarm) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		PreparedStatement pstmt = mConn.prepareStatement(insertQuery,
				Statement.RETURN_GENERATED_KEYS);
		// The column counter must follow the placeholder order of insertQuery exactly; there are
		// 15 placeholders and 15 set calls.
		int column = 1;
		pstmt.setString(column++, getLimitedBody(event.getTitle(), TITLE_LIMIT));
		// A null start or end is stored as 0 by putLongValue.
		pstmt.setLong(column++, putLongValue(event.getDtStart()));
		pstmt.setLong(column++, putLongValue(event.getDtEnd()));
		pstmt.setInt(column++, convertBooleanToInt(event.getAllDay()));
		pstmt.setString(column++, EventRecurrencOperator.getRecureRuleValue(event));
		pstmt.setString(column++, EventRecurrencOperator.getExdateValue(event));
		pstmt.setString(column++, getLimitedBody(event.getLocation(), LOCATION_LIMIT));
		pstmt.setString(column++, getLimitedBody(event.getDescription(), DESCRIPTION_LIMIT));
		pstmt.setString(column++, event.getDuration());
		pstmt.setInt(column++, putIntegerValue(event.getStatus()));
		pstmt.setLong(column++, event.getOriginalEventId());
		pstmt.setLong(column++, putLongValue(event.getExceptionStartTime()));
		pstmt.setLong(column++, putLongValue(event.getDtLast()));
		pstmt.setString(column++, event.getTimezone());
		pstmt.setInt(column++, convertBooleanToInt(event.getHasAlarm()));
		pstmt.executeUpdate();

		// Stays 0 if the driver returns no generated key row.
		int eventId = 0;
		ResultSet rs = pstmt.getGeneratedKeys();
		if (rs.next()) {
			eventId = rs.getInt(1);
		}
		pstmt.close();
		pstmt = null;
		// Set before saveException runs, because each exception row takes event.getEventId() as
		// its originalEvent.
		event.setEventId(eventId);

		// save reminders
		saveReminders(eventId, event, false);

		// update instances
		EventOperatorHelper.instance().updateInstance(event, eventId, true);

		// save exceptions.
		List<EventStruct> exception = event.getExceptions();
		// Exceptions are written only when the list is non-null and non-empty.
		if (exception != null && exception.size() > 0) {
			saveException(event, exception);
		}
		return eventId;
	}

	/**
	 * Null and false both map to 0; only Boolean.TRUE maps to 1.
	 */
	private int convertBooleanToInt(Boolean value) {
		return (value != null && value) ? 1 : 0;
	}

	/**
	 * Only 1 maps to true; 0 and every other value such as 2 or -1 map to false.
	 */
	private boolean convertIntToBoolean(int value) {
		if (value == 0) {
			return false;
		} else if (value == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inverse of putLongValue for lastDate: a null stored as 0 reads back as null, while a real
	 * value such as 5000 round-trips unchanged.
	 */
	private Long getLongValue(long value) {
		return value == 0 ? null : value;
	}

	private long putLongValue(Long value) {
		return value == null ? 0 : value;
	}

	private int putIntegerValue(Integer value) {
		return value == null ? 0 : value;
	}

	/**
	 * Inserts each exception as its own EVENTS row linked to the master, saves its reminders and
	 * rebuilds its instances; returns the key of the last row whose key was read, or 0 when none
	 * was.
	 */
	private int saveException(EventStruct event, List<EventStruct> exceptions) {
		String insertQuery = "INSERT INTO EVENTS (TITLE,LOCATION,DESCRIPTION,eventTimezone,calendar_id,DTSTART,DTEND,originalEvent,originalInstanceTime,eventStatus,hasAlarm,DURATION,ALLDAY) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
		int eventId = 0;
		for (EventStruct exception : exceptions) {
			// Each exception has its own try block, so an SQLException on one is printed and the
			// loop goes on to the next.
			try {
				PreparedStatement pstmt = mConn.prepareStatement(insertQuery,
						Statement.RETURN_GENERATED_KEYS);
				int column = 1;
				// Null title, location and description become empty strings here, unlike insert,
				// which passes them through getLimitedBody unchanged.
				pstmt.setString(column++, exception.getTitle() != null ? getLimitedBody(
						exception.getTitle(), TITLE_LIMIT) : "");
				pstmt.setString(column++, exception.getLocation() != null ? getLimitedBody(
						exception.getLocation(), LOCATION_LIMIT) : "");
				pstmt.setString(column++, exception.getDescription() != null ? getLimitedBody(
						exception.getDescription(), DESCRIPTION_LIMIT) : "");
				// Timezone, start, end, status, alarm flag and duration fall back to the master's
				// value when the exception's own value is null.
				pstmt.setString(column++, exception.getTimezone() != null ? exception.getTimezone()
						: event.getTimezone());
				pstmt.setLong(column++, exception.getCalendarId());
				pstmt.setLong(column++, putLongValue(exception.getDtStart() != null ? exception
						.getDtStart() : event.getDtStart()));
				pstmt.setLong(column++, putLongValue(exception.getDtEnd() != null ? exception
						.getDtEnd() : event.getDtEnd()));
				// Links the row to the master; the master's ID must already be set on event, which
				// insert and update both do beforehand.
				pstmt.setLong(column++, event.getEventId());
				pstmt.setLong(column++, putLongValue(exception.getExceptionStartTime()));
				pstmt.setInt(column++, putIntegerValue(exception.getStatus() != null ? exception.getStatus()
						: event.getStatus()));
				pstmt.setInt(column++, convertBooleanToInt(exception.getHasAlarm() != null ? exception
						.getHasAlarm() : event.getHasAlarm()));
				pstmt.setString(column++, exception.getDuration() != null ? exception.getDuration()
						: event.getDuration());
				// All-day comes from the exception, else from the master, else false; for example,
				// null on the exception and TRUE on the master stores 1.
				boolean allDay = false;
				if (exception.getAllDay() != null) {
					allDay = exception.getAllDay();
				} else {
					if (event.getAllDay() != null) {
						allDay = event.getAllDay();
					}
				}
				pstmt.setInt(column++, allDay ? 1 : 0);
				pstmt.executeUpdate();

				ResultSet rs = pstmt.getGeneratedKeys();
				if (rs.next()) {
					eventId = rs.getInt(1);
				}
				// The new ID and the master link are written back onto the struct, so the caller's
				// exception objects match the stored rows.
				exception.setEventId(eventId);
				exception.setOriginalEventId(event.getEventId());
				// saveReminders then runs with update true, which deletes any REMINDERS rows for
				// this ID before inserting.
				pstmt.close();
				pstmt = null;

				// save reminders
				saveReminders(eventId, exception, true);

				// update instances
				EventOperatorHelper.instance().updateInstance(exception, eventId, true);
			} catch (SQLException e0) {
				e0.printStackTrace();
			}
		}

		return eventId;
	}

	/**
	 * Removes the event row, its reminders, and every exception row pointing to it together with
	 * their reminders; returns true whenever no exception is thrown.
	 */
	@Override
	public boolean delete(int eventId) throws SQLException {
		PreparedStatement pstmt = mConn.prepareStatement("DELETE FROM EVENTS WHERE (ID=?)");
		pstmt.setInt(1, eventId);
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = null;

		// deleteExceptionByOriId catches its own SQLException, so a failure there does not stop
		// delete from returning true.
		deleteReminders(eventId);
		deleteExceptionByOriId(eventId);
		return true;
	}

	@Override
	public Object load(int eventId) throws SQLException {
		EventStruct event = null;
		// Column order in this SELECT drives the column++ reads below; adding a column means
		// inserting its read at the matching position.
		PreparedStatement pstmt = mConn.prepareStatement("SELECT TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,calendar_id,eventStatus,transparency,lastDate,originalEvent,eventTimezone,originalInstanceTime,hasAlarm FROM EVENTS WHERE (ID=?)");
		pstmt.setInt(1, eventId);
		ResultSet rs = pstmt.executeQuery();
		// Returns null when no row has this ID.
		if (rs.next()) {
			event = new EventStruct();
			int column = 1;
			event.setTitle(rs.getString(column++));
			event.setDtStart(rs.getLong(column++));
			event.setDtEnd(rs.getLong(column++));
			event.setAllDay(rs.getInt(column++) == 1 ? true : false);
			String rruleStr = rs.getString(column++);
			event.setRruleStr(rruleStr);
			// Keeps the raw RRULE text as well as the parsed recurrence built from it.
			event.setRrules(EventRecurrencOperator.getEventRecurrence(rruleStr));
			event.setExdates(EventRecurrencOperator.getExdate(rs.getString(column++)));
			event.setLocation(rs.getString(column++));
			event.setDescription(rs.getString(column++));
			event.setDuration(rs.getString(column++));
			event.setCalendarId(rs.getLong(column++));
			event.setStatus(rs.getInt(column++));
			event.setTransparency(rs.getInt(column++));
			// A stored 0 comes back as null through getLongValue.
			event.setDtLast(getLongValue(rs.getLong(column++)));
			event.setOriginalEventId(rs.getLong(column++));
			event.setTimezone(rs.getString(column++));
			event.setExceptionStartTime(rs.getLong(column++));
			event.setHasAlarm(convertIntToBoolean(rs.getInt(column++)));
			// The ID must be set before loadException, which queries exceptions by
			// event.getEventId().
			event.setEventId(eventId);

			// load reminders
			loadReminders(eventId, event);

			// load exceptions.
			loadException(event);
		}
		rs.close();
		rs = null;
		pstmt.close();
		pstmt = null;
		return event;
	}

	/**
	 * Attaches each exception row of the master to eventStruct, loads its reminders, and builds
	 * the master's exdate array from their start times; SQL errors are printed and swallowed.
	 */
	private void loadException(EventStruct eventStruct) {
		// load exceptions.
		try {
			long[] exdate = null;
			// Counts the exception rows first so the exdate array can be sized before the rows are
			// read.
			PreparedStatement psPrepareStatement = mConn.prepareStatement("SELECT COUNT(*) total "
					+ " FROM EVENTS WHERE (originalEvent = ?)");
			psPrepareStatement.setLong(1, eventStruct.getEventId());
			ResultSet query = psPrepareStatement.executeQuery();
			int total = 0;
			if (query.next()) {
				total = query.getInt(1);
			}
			query.close();
			query = null;
			psPrepareStatement.close();
			psPrepareStatement = null;

			int index = 0;
			PreparedStatement exceptionStatement = mConn.prepareStatement("SELECT ID,TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,calendar_id,eventStatus,transparency,lastDate,eventTimezone,originalInstanceTime,hasAlarm FROM EVENTS WHERE (originalEvent = ?)");
			exceptionStatement.setLong(1, eventStruct.getEventId());
			ResultSet exceptionRs = exceptionStatement.executeQuery();
			while (exceptionRs.next()) {
				// Allocated only on the first row, so exdate stays null when the master has no
				// exceptions.
				if (exdate == null) {
					exdate = new long[total];
				}
				EventStruct referEvent = new EventStruct();
				int column = 1;
				referEvent.setEventId(exceptionRs.getLong(column++));
				referEvent.setTitle(exceptionRs.getString(column++));
				referEvent.setDtStart(exceptionRs.getLong(column++));
				referEvent.setDtEnd(exceptionRs.getLong(column++));
				referEvent.setAllDay(exceptionRs.getInt(column++) == 1 ? true : false);
				String rruleStr = exceptionRs.getString(column++);
				referEvent.setRruleStr(rruleStr);
				referEvent.setRrules(EventRecurrencOperator.getEventRecurrence(rruleStr));
				referEvent.setExdates(EventRecurrencOperator.getExdate(exceptionRs.getString(column++)));
				referEvent.setLocation(exceptionRs.getString(column++));
				referEvent.setDescription(exceptionRs.getString(column++));
				referEvent.setDuration(exceptionRs.getString(column++));
				referEvent.setCalendarId(exceptionRs.getLong(column++));
				referEvent.setStatus(exceptionRs.getInt(column++));
				// This start-time value is replaced a few lines down by the stored
				// originalInstanceTime column.
				referEvent.setExceptionStartTime(referEvent.getDtStart());
				referEvent.setTransparency(exceptionRs.getInt(column++));
				referEvent.setDtLast(getLongValue(exceptionRs.getLong(column++)));
				referEvent.setOriginalEventId(eventStruct.getEventId());
				referEvent.setTimezone(exceptionRs.getString(column++));
				referEvent.setExceptionStartTime(exceptionRs.getLong(column++));
				referEvent.setHasAlarm(convertIntToBoolean(exceptionRs.getInt(column++)));
				loadReminders((int) referEvent.getEventId(), referEvent);
				eventStruct.addException(referEvent);
				// Each exception's DTSTART fills the next slot; with 3 rows the array holds their
				// 3 start times in query order.
				exdate[index] = referEvent.getDtStart();
				index++;
			}
			// Replaces the exdates parsed from the master's EXDATE column, and sets null when no
			// exception rows were found.
			eventStruct.setExdates(exdate);
			exceptionRs.close();
			exceptionRs = null;
			exceptionStatement.close();
			exceptionStatement = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the master row, then replaces its instances, reminders and exceptions wholesale.
	 */
	@Override
	public boolean update(int eventId, Object obj) throws SQLException {
		EventStruct event = (EventStruct) obj;
		InstanceOperator instOpt = new InstanceOperator();
		PreparedStatement pstmt = mConn
				.prepareStatement(
						"UPDATE EVENTS SET TITLE=?,DTSTART = ?,DTEND = ?,ALLDAY = ?,RRULE = ?,EXDATE = ?,LOCATION = ?,DESCRIPTION = ?,DURATION = ?,sync_id = ?,eventStatus = ?,eventTimezone = ? ,hasAlarm = ? "
								+ "WHERE (ID=?)", Statement.RETURN_GENERATED_KEYS);
		int column = 1;
		pstmt.setString(column++, getLimitedBody(event.getTitle(), TITLE_LIMIT));
		pstmt.setLong(column++, putLongValue(event.getDtStart()));
		pstmt.setLong(column++, putLongValue(event.getDtEnd()));
		pstmt.setInt(column++, convertBooleanToInt(event.getAllDay()));
		String rrule = EventRecurrencOperator.getRecureRuleValue(event);
		// Existing instances of the event are removed before updateInstance rebuilds them further
		// down.
		instOpt.deleteInstanceByEventId(eventId);
		pstmt.setString(column++, rrule);
		pstmt.setString(column++, EventRecurrencOperator.getExdateValue(event));
		pstmt.setString(column++, getLimitedBody(event.getLocation(), LOCATION_LIMIT));
		pstmt.setString(column++, getLimitedBody(event.getDescription(), DESCRIPTION_LIMIT));
		pstmt.setString(column++, event.getDuration());
		// Unlike insert, this also writes sync_id; calendar_id, originalEvent,
		// originalInstanceTime and lastDate are left as stored.
		pstmt.setLong(column++, event.getSyncId());
		pstmt.setInt(column++, putIntegerValue(event.getStatus()));
		pstmt.setString(column++, event.getTimezone());
		pstmt.setInt(column++, convertBooleanToInt(event.getHasAlarm()));
		pstmt.setInt(column++, eventId);
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = null;

		// The event ID is set on the struct only after this call, on the next step.
		EventOperatorHelper.instance().updateInstance(event, eventId, false);

		// update reminders: first delete then insert
		event.setEventId(eventId);
		// With update true, old reminders are deleted even when hasAlarm is false or the new list
		// is empty, which clears them.
		saveReminders(eventId, event, true);

		// update exceptions
		deleteExceptionByOriId(eventId);
		// All exception rows were removed on the previous step, so the current exceptions are
		// inserted fresh with new IDs.
		List<EventStruct> exception = event.getExceptions();
		if (exception != null && exception.size() > 0) {
			saveException(event, exception);
		}
		return true;
	}

	/**
	 * Removes every exception row of a master and their reminders; SQL errors are printed and
	 * swallowed.
	 */
	private void deleteExceptionByOriId(int originalId) {
		try {
			String selectRemindersIds = "SELECT ID FROM EVENTS where originalEvent = ?";
			// Reminders go first because the subquery finds them through the exception rows, which
			// no longer exist once the second DELETE has run.
			PreparedStatement pstmt = mConn
					.prepareStatement("DELETE FROM REMINDERS where event_id IN ("
							+ selectRemindersIds + ")");
			pstmt.setInt(1, originalId);
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			pstmt = mConn.prepareStatement("DELETE FROM EVENTS where originalEvent = ?");
			pstmt.setInt(1, originalId);
			pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only the RRULE column and then refreshes instances.
	 */
	public boolean update(EventStruct event, int eventId) throws SQLException {
		InstanceOperator instOpt = new InstanceOperator();
		PreparedStatement pstmt = mConn.prepareStatement("update events set RRULE = ? WHERE (ID=?)",
				Statement.RETURN_GENERATED_KEYS);

		String rrule = EventRecurrencOperator.getRecureRuleValue(event);
		String oldRrule = EventRecurrencOperator.getOriginalRuleValue(eventId);
		// Instances are deleted only when the rule text differs from the stored one, compared with
		// TextUtils.equals.
		if (!TextUtils.equals(oldRrule, rrule)) {
			instOpt.deleteInstanceByEventId(eventId);
		}
		pstmt.setString(1, rrule);
		pstmt.setInt(2, eventId);
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = null;
		EventOperatorHelper.instance().updateInstance(event, eventId, false);
		return true;
	}

	/**
	 * Changes only DTSTART and DTEND, then reloads the whole event so instances are rebuilt from
	 * what is now stored.
	 */
	public boolean updateByTime(long start, long end, int eventId) throws SQLException {
		PreparedStatement pstmt = mConn.prepareStatement("UPDATE EVENTS SET DTSTART = ?,DTEND = ? WHERE (ID=?)",
				Statement.RETURN_GENERATED_KEYS);
		pstmt.setLong(1, putLongValue(start));
		pstmt.setLong(2, putLongValue(end));
		pstmt.setInt(3, eventId);
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = null;

		EventStruct eventStruct = (EventStruct) load(eventId);
		EventOperatorHelper.instance().updateInstance(eventStruct, eventId, false);
		return true;
	}

	/**
	 * Returns true after the status is written and instances are rebuilt from the reloaded row, or
	 * false after printing an SQLException; the statement is closed in the finally block.
	 */
	public boolean updateEventStatus(int status, int eventId) {
		PreparedStatement pstmt = null;
		try {
			pstmt = mConn.prepareStatement("UPDATE EVENTS SET eventStatus = ? WHERE (ID=?)",
					Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, status);
			pstmt.setInt(2, eventId);
			pstmt.executeUpdate();

			EventStruct eventStruct = (EventStruct) load(eventId);
			EventOperatorHelper.instance().updateInstance(eventStruct, eventId, false);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Finds a stored event with the same content as obj that is not yet mapped for this sync
	 * source; returns null when none matches.
	 */
	@Override
	public SameObjId getSameObjId(Object obj, int deviceSyncSourceId) throws SQLException {
		EventStruct event = (EventStruct) obj;
		PreparedStatement pstmt = null;
		// A null or empty title matches rows whose TITLE is NULL or empty, so both forms count as
		// the same.
		if (event.getTitle() == null || event.getTitle().length() == 0) {
			pstmt = mConn
					.prepareStatement("SELECT ID FROM EVENTS WHERE ((TITLE IS NULL OR TITLE='') AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
			pstmt.setInt(1, deviceSyncSourceId);
		} else {
			pstmt = mConn
					.prepareStatement("SELECT ID FROM EVENTS WHERE (TITLE=? AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
			pstmt.setString(1, event.getTitle() != null ? event.getTitle() : "");
			pstmt.setInt(2, deviceSyncSourceId);
		}

		int id = 0;
		SameObjId sameObjId = null;
		ResultSet rs = pstmt.executeQuery();
		IContentComparor comparor = new EventComparor();
		// Each candidate is fully loaded, with reminders and exceptions, and the first one
		// EventComparor deems the same wins.
		while (rs.next()) {
			id = rs.getInt(1);
			EventStruct load = (EventStruct) load(id);
			if (comparor.contentSame(load, event)) {
				sameObjId = new SameObjId(id);
				break;
			}
		}
		rs.close();
		rs = null;
		pstmt.close();
		pstmt = null;
		return sameObjId;
	}

	/**
	 * Loads every master event (originalEvent 0) with its reminders left unloaded but its
	 * exceptions attached; returns null instead of a list on SQLException.
	 */
	public List<EventStruct> loadNormalEvents() {
		List<EventStruct> list = null;
		try {
			list = new ArrayList<EventStruct>();
			PreparedStatement pstmt = mConn
					.prepareStatement("SELECT ID,TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,calendar_id,eventStatus,lastDate,originalEvent,eventTimezone,originalInstanceTime,hasAlarm "
							+ "FROM events "
							+ "WHERE originalEvent = 0");
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				EventStruct event = new EventStruct();
				int column = 1;
				event.setEventId(rs.getInt(column++));
				event.setTitle(rs.getString(column++));
				event.setDtStart(rs.getLong(column++));
				event.setDtEnd(rs.getLong(column++));
				event.setAllDay(rs.getInt(column++) == 1 ? true : false);
				String rruleStr = rs.getString(column++);
				event.setRruleStr(rruleStr);
				event.setRrules(EventRecurrencOperator.getEventRecurrence(rruleStr));
				event.setExdates(EventRecurrencOperator.getExdate(rs.getString(column++)));
				event.setLocation(rs.getString(column++));
				event.setDescription(rs.getString(column++));
				event.setDuration(rs.getString(column++));
				event.setCalendarId(rs.getLong(column++));
				event.setStatus(rs.getInt(column++));
				event.setDtLast(getLongValue(rs.getLong(column++)));
				event.setOriginalEventId(rs.getLong(column++));
				event.setTimezone(rs.getString(column++));
				event.setExceptionStartTime(rs.getLong(column++));
				event.setHasAlarm(convertIntToBoolean(rs.getInt(column++)));
				list.add(event);

				// It is normal event, so it may have exceptions.
				loadException(event);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Clears every event, masters and exceptions alike, and every reminder.
	 */
	@Override
	public void deleteAll() throws SQLException {
		PreparedStatement pstmt = mConn.prepareStatement("DELETE FROM EVENTS");
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = null;
		pstmt = mConn.prepareStatement("DELETE FROM REMINDERS");
		pstmt.executeUpdate();
		pstmt.close();
		pstmt = null;
	}

	/**
	 * True when at least one row names this ID as its originalEvent; false on no rows or on
	 * SQLException.
	 */
	public boolean existException(int originalId) {
		PreparedStatement ps;
		try {
			ps = mConn.prepareStatement("SELECT COUNT(*) total  FROM EVENTS WHERE (originalEvent = ?)");
			ps.setInt(1, originalId);
			ResultSet set = ps.executeQuery();
			int count = 0;
			if (set.next()) {
				count = set.getInt(1);
			}
			set.close();
			set = null;
			ps.close();
			ps = null;
			return count > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The argument is an event's own ID; true only when that event's originalEvent matches an
	 * existing row, false when the event or its master is absent.
	 */
	public boolean existOriginal(int originalId) {
		PreparedStatement ps;
		try {
			ps = mConn.prepareStatement("SELECT COUNT(*) total  FROM EVENTS WHERE ID = (select originalEvent from events where ID = ?)");
			ps.setInt(1, originalId);
			ResultSet set = ps.executeQuery();
			int count = 0;
			if (set.next()) {
				count = set.getInt(1);
			}
			set.close();
			set = null;
			ps.close();
			ps = null;
			return count > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when the row exists and has a nonzero originalEvent.
	 */
	public boolean isExcetpion(int eventId) {
		PreparedStatement ps;
		try {
			ps = mConn.prepareStatement("SELECT COUNT(*) total  FROM EVENTS WHERE ID = ? and originalEvent != 0");
			ps.setInt(1, eventId);
			ResultSet set = ps.executeQuery();
			int count = 0;
			if (set.next()) {
				count = set.getInt(1);
			}
			set.close();
			set = null;
			ps.close();
			ps = null;
			return count > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns 0 both for a master event and for an ID with no row, as well as on SQLException.
	 */
	public int getOriginalId(int eventId) {
		PreparedStatement ps;
		int originalId = 0;
		try {
			ps = mConn.prepareStatement("SELECT originalEvent FROM EVENTS WHERE ID = ?");
			ps.setInt(1, eventId);
			ResultSet set = ps.executeQuery();
			if (set.next()) {
				originalId = set.getInt(1);
			}
			set.close();
			set = null;
			ps.close();
			ps = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return originalId;
	}

	/**
	 * True when the event has 0 or 1 rows in INSTANCES, false when it has more or when the query
	 * fails.
	 */
	public boolean isOnlyEvent(int eventId) {
		PreparedStatement ps;
		try {
			ps = mConn.prepareStatement("select count(*) from INSTANCES WHERE EVENT_ID=?");
			ps.setInt(1, eventId);
			ResultSet set = ps.executeQuery();
			int count = 0;
			if (set.next()) {
				count = set.getInt(1);
			}
			set.close();
			set = null;
			ps.close();
			ps = null;
			if (count > 1) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies the listed fields onto copyEvent but not its start, end or event ID; duration is
	 * recomputed from copyEvent's own existing start and end, not the source's.
	 */
	public static EventStruct copyEvent(EventStruct srcEvent, EventStruct copyEvent) {
		copyEvent.setTitle(srcEvent.getTitle());
		copyEvent.setAllDay(srcEvent.getAllDay());
		copyEvent.setAttendeeList(srcEvent.getAttendeeList());
		copyEvent.setCalendarId(srcEvent.getCalendarId());
		copyEvent.setCategories(srcEvent.getCategories());
		copyEvent.setDescription(srcEvent.getDescription());
		copyEvent.setDtLast(srcEvent.getDtLast());
		copyEvent.setExceptions(srcEvent.getExceptions());
		copyEvent.setExceptionStartTime(srcEvent.getExceptionStartTime());
		copyEvent.setExdates(srcEvent.getExdates());
		copyEvent.setExrules(srcEvent.getExrules());
		copyEvent.setHasAlarm(srcEvent.getHasAlarm());
		copyEvent.setInstanceId(srcEvent.getInstanceId());
		copyEvent.setLocation(srcEvent.getLocation());
		copyEvent.setMeetingStatus(srcEvent.getMeetingStatus());
		copyEvent.setOriginalEventId(srcEvent.getOriginalEventId());
		copyEvent.setRdates(srcEvent.getRdates());
		copyEvent.setReminderList(srcEvent.getReminderList());
		copyEvent.setRrules(srcEvent.getRrules());
		copyEvent.setRruleStr(srcEvent.getRruleStr());
		copyEvent.setSelfAttendeeStatus(srcEvent.getSelfAttendeeStatus());
		copyEvent.setStatus(srcEvent.getStatus());
		copyEvent.setSyncId(srcEvent.getSyncId());
		copyEvent.setTimezone(srcEvent.getTimezone());
		copyEvent.setTransparency(srcEvent.getTransparency());
		copyEvent.setUid(srcEvent.getUid());
		copyEvent.setVisibility(srcEvent.getVisibility());

		Date startDate = CalendarUtils.getCurrentCalendar(copyEvent.getDtStart()).getTime();
		Date endDate = CalendarUtils.getCurrentCalendar(copyEvent.getDtEnd()).getTime();
		Dur dur = new Dur(startDate, endDate);
		copyEvent.setDuration(dur.toString());

		return copyEvent;
	}

	/**
	 * Returns body unchanged when within limit, else the result of WordsUtil.subByChar cut to
	 * limit; both calls get a null encoding argument.
	 */
	private String getLimitedBody(String body, int limit) {

		String value = body;
		if (WordsUtil.getEncodingLength(body, null) > limit) {
			value = WordsUtil.subByChar(body, null, limit);
		}
		return value;
	}

	/**
	 * Returns master events that may fall in from..to, each with its exceptions attached; returns
	 * null on SQLException.
	 */
	public List<EventStruct> loadEventsInRange(long from, long to) {
		List<EventStruct> list = null;
		try {
			list = new ArrayList<EventStruct>();
			// A non-recurring master is kept unless DTSTART > to or DTEND < from; with from 100
			// and to 200, an event 150..250 is kept and 210..300 is dropped. Recurring masters are
			// kept whenever DTSTART <= to, whatever their end.
			PreparedStatement pstmt = mConn
					.prepareStatement("SELECT ID,TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,calendar_id,eventStatus,lastDate,originalEvent,eventTimezone,originalInstanceTime,hasAlarm "
							+ "FROM EVENTS "
							+ " WHERE originalEvent=0 AND RRULE IS NULL  AND ID NOT IN (SELECT ID FROM EVENTS WHERE DTSTART>? OR DTEND<?) "
							+ "UNION ALL "
							+ "SELECT ID,TITLE,DTSTART,DTEND,ALLDAY,RRULE,EXDATE,LOCATION,DESCRIPTION,DURATION,calendar_id,eventStatus,lastDate,originalEvent,eventTimezone,originalInstanceTime,hasAlarm "
							+ "FROM EVENTS " + "WHERE originalEvent=0 AND RRULE IS NOT NULL AND DTSTART<=?");
			// Placeholders are bound in order to, from, to, matching the two conditions of the
			// first SELECT and the one of the second.
			pstmt.setLong(1, to);
			pstmt.setLong(2, from);
			pstmt.setLong(3, to);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				EventStruct event = new EventStruct();
				int column = 1;
				event.setEventId(rs.getInt(column++));
				event.setTitle(rs.getString(column++));
				event.setDtStart(rs.getLong(column++));
				event.setDtEnd(rs.getLong(column++));
				event.setAllDay(rs.getInt(column++) == 1 ? true : false);
				String rruleStr = rs.getString(column++);
				event.setRruleStr(rruleStr);
				event.setRrules(EventRecurrencOperator.getEventRecurrence(rruleStr));
				event.setExdates(EventRecurrencOperator.getExdate(rs.getString(column++)));
				event.setLocation(rs.getString(column++));
				event.setDescription(rs.getString(column++));
				event.setDuration(rs.getString(column++));
				event.setCalendarId(rs.getLong(column++));
				event.setStatus(rs.getInt(column++));
				event.setDtLast(getLongValue(rs.getLong(column++)));
				event.setOriginalEventId(rs.getLong(column++));
				event.setTimezone(rs.getString(column++));
				event.setExceptionStartTime(rs.getLong(column++));
				event.setHasAlarm(convertIntToBoolean(rs.getInt(column++)));

				// Exceptions are attached without any range check of their own.
				loadException(event);

				list.add(event);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * With update true, existing reminders for eventId are deleted first; new rows are inserted
	 * only when hasAlarm is TRUE and the list has at least one reminder.
	 */
	private void saveReminders(int eventId, EventStruct event, boolean update) throws SQLException {
		if (update) {
			PreparedStatement pstmt0 = mConn.prepareStatement("DELETE FROM REMINDERS WHERE (event_id=?)");
			pstmt0.setInt(1, eventId);
			pstmt0.executeUpdate();
			pstmt0.close();
			pstmt0 = null;
		}

		Boolean hasAlarm = event.getHasAlarm();
		if (hasAlarm == null || !hasAlarm) {
			return;
		}

		List<Reminder> reminderList = event.getReminderList();
		if (reminderList == null || reminderList.size() <= 0) {
			return;
		}
		// One prepared statement is reused for every reminder, rebinding all three parameters each
		// time.
		PreparedStatement pstmt = mConn.prepareStatement("INSERT INTO REMINDERS (event_id, minutes, method) VALUES (?,?,?)");
		for (Reminder reminder : reminderList) {
			pstmt.setInt(1, eventId);
			pstmt.setInt(2, reminder.getMinutes());
			pstmt.setInt(3, reminder.getMethod());
			pstmt.executeUpdate();
		}
		pstmt.close();
		pstmt = null;
	}

	/**
	 * The reminder list on event is set only when rows exist, so with none the event keeps
	 * whatever list it already had.
	 */
	private void loadReminders(int eventId, EventStruct event) throws SQLException {
		PreparedStatement pstmt = mConn.prepareStatement("SELECT minutes,method FROM REMINDERS WHERE (event_id=?)");
		pstmt.setInt(1, eventId);
		ResultSet rs = pstmt.executeQuery();
		List<Reminder> reminders = new ArrayList<Reminder>();
		while (rs.next()) {
			Reminder reminder = new Reminder();
			reminder.setMinutes(rs.getInt(1));
			reminder.setMethod(rs.getInt(2));
			reminders.add(reminder);
		}
		pstmt.close();
		pstmt = null;
		if (reminders.size() > 0) {
			event.setReminderList(reminders);
		}
	}

	/**
	 * Deletes only the reminders tied to this one ID, not those of its exceptions.
	 */
	private void deleteReminders(int eventId) throws SQLException {
		PreparedStatement pstmt = mConn.prepareStatement("DELETE FROM REMINDERS WHERE (event_id=?)");
		pstmt.setInt(1, eventId);
		pstmt.executeUpdate();
		pstmt.close();
	}

	/**
	 * Collects the DTSTART of each exception of originalId stored with eventStatus 2; equal start
	 * times collapse into one entry, and an SQL error yields whatever was gathered so far.
	 */
	public Set<Long> loadCanceledInstances(int originalId) {
		Set<Long> canceledIntances = new HashSet<Long>();
		try {
			PreparedStatement pstmt = mConn.prepareStatement("SELECT DTSTART FROM EVENTS WHERE (originalEvent=? AND eventStatus=2)");
			pstmt.setInt(1, originalId);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				canceledIntances.add(rs.getLong(1));
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return canceledIntances;
	}

}
