/*
 * Stores SyncML task items as rows of the TASKS table over one JDBC connection and reports each
 * successful change to an optional ChangeListener. Titles and notes are cut down by
 * TextUtils.getLimitedBody to SUMMARY and DESCRIPTION on add and load, so stored and loaded values
 * line up with the limited forms used when matching. getSameObjId picks rows with the same limited
 * title that have no MAP entry for the source, then uses load and isSame for a field-by-field
 * comparison. Bulk deletes are split into batches of batchSize ids held in one static buffer.
 */
package oms.ods.syncml.datastore.tasks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;
import oms.util.StringUtil;

public class TasksOperator implements IPimOperator {
	private Connection mConn;
	/**
	 * Limits handed to TextUtils.getLimitedBody for titles and notes; add, load, getSameObjId and
	 * isSame all use the same values, so limited forms compare equal.
	 */
	private static final int SUMMARY = 512;
	private static final int DESCRIPTION = 10000;
	private ChangeListener listener;
	/**
	 * delete(int[]) fills batchBuffer with up to this many ids before each batch delete; the
	 * buffer is static, so it is shared by every TasksOperator.
	 */
	private static final int batchSize = 50;
	private static final int[] batchBuffer = new int[batchSize];
	private static TasksOperator mInstance;
	
	TasksOperator(Connection conn) {
		mConn = conn;
	}
	
	/**
	 * Lazily creates the operator on the DatabaseOperator connection; later calls return that same
	 * instance.
	 */
	public static TasksOperator instance() {
		if (mInstance == null)
			mInstance = new TasksOperator(DatabaseOperator.instance().getConn());
		return mInstance;
	}
	
	/**
	 * Only one listener is held; registering replaces the previous one.
	 */
	public void regesterChangeListener(ChangeListener mListener) {
		listener = mListener;
	}

	public void unRegesterChangeListener() {
		listener = null;
	}
	
	@Override
	public int add(Object obj) throws SQLException {
		int key = 0;
		TaskStruct taskStruct = (TaskStruct)obj;
		// structProcess changes the passed struct in place, so the caller's object, which is also
		// handed to the listener below, carries the limited title and notes.
		taskStruct = structProcess(taskStruct); 
		PreparedStatement ps = mConn.prepareStatement(
				"INSERT INTO TASKS " +
				"(" +
				"title," +
				"notes," +
				"duestart," +
				"dueend," +
				"priority," +
				"state," +
				"created," +
				"alarm) " +
				"VALUES " +
				"(?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
		ps.setString(1, taskStruct.getTitle());
		ps.setString(2, taskStruct.getNotes());
		ps.setLong(3, taskStruct.getDueStart());
		ps.setLong(4, taskStruct.getDueEnd());
		// Null priority and state are stored as 0; a null created time becomes 0 through
		// getLongValue.
		ps.setInt(5, taskStruct.getPriority() == null ? 0 : taskStruct.getPriority());
		ps.setInt(6, taskStruct.getState() == null ? 0 : taskStruct.getState());
		ps.setLong(7, getLongValue(taskStruct.getCreated()));
		ps.setString(8, taskStruct.getAlarm());
		
		ps.executeUpdate();
		ResultSet rs = ps.getGeneratedKeys();
		// Returns 0 when the driver yields no generated key, and the listener hears only of
		// positive keys.
		if (rs.next()) {
			key = rs.getInt(1);
			if (key > 0 && listener != null) 
				listener.addOperation(key, obj);
		}
		
		ps.close();
		obj = null;
		return key;
	}
	
	private TaskStruct structProcess(TaskStruct taskStruct) {
		taskStruct.setTitle(TextUtils.getLimitedBody(taskStruct.getTitle(), SUMMARY));
		taskStruct.setNotes(TextUtils.getLimitedBody(taskStruct.getNotes(), DESCRIPTION));
		return taskStruct;
	}

	private Long getLongValue(Long value) {
		return value == null ? 0 : value;
	}

	@Override
	public boolean delete(int objId) throws SQLException {
		boolean result;
		PreparedStatement ps = mConn.prepareStatement(
				"DELETE FROM TASKS WHERE (ID=?)");
		ps.setInt(1, objId);
		// True only when exactly one row was removed; the listener is told of the id either way.
		result = (ps.executeUpdate() == 1) ? true : false;
		ps.close();
		if (listener != null) 
			listener.deleteOperation(objId);
		return result;
	}

	private boolean deleteHelp(int[] objIds) throws SQLException {
		PreparedStatement ps = mConn.prepareStatement(
				"DELETE FROM TASKS WHERE (ID=?)");
		for (int objId: objIds) {
			ps.setInt(1, objId);
			ps.addBatch();
		}
		// The batch runs with auto-commit off; switching it back on in finally commits the batch
		// under JDBC rules and restores the connection's mode even when executeBatch throws.
		mConn.setAutoCommit(false);
		try {
			ps.executeBatch();
		} finally {
			mConn.setAutoCommit(true);
			ps.close();
		}
		return true;
	}

	/**
	 * Each time the buffer holds batchSize ids they are deleted and the listener gets the whole
	 * buffer; leftovers are copied into an exact-size array. Example: 120 ids give two batches of
	 * 50 and a final array of 20; an empty array deletes nothing. Returns true whenever it
	 * completes.
	 */
	public boolean delete(int[] objIds) throws SQLException {
		int index = 0;
		for (int id: objIds) {
			batchBuffer[index] = id;
			// index is the slot just written, so at 49 the buffer is full and is flushed before
			// index restarts at 0.
			if (index == (batchSize - 1)) {
				index = 0;
				deleteHelp(batchBuffer);
				if (listener != null)
					listener.deleteOperation(batchBuffer);
			} else {
				index ++;
			}
		}
		
		if (index > 0) {
			int[] bids = new int[index];
			for (int i = 0; i < index; i ++)
				bids[i] = batchBuffer[i];
			deleteHelp(bids);
			if (listener != null)
				listener.deleteOperation(bids);
		}	
		return true;
	}

	@Override
	public TaskStruct load(int objId) throws SQLException {
		TaskStruct struct = null;
		PreparedStatement ps = mConn.prepareStatement(
				"SELECT title,notes,duestart,dueend,priority,state,created,alarm FROM TASKS WHERE (ID=?)");
		ps.setInt(1, objId);
		ResultSet rs = ps.executeQuery();
		// No matching row leaves struct null, so the method returns null; SQL NULL numbers come
		// back as 0 from getLong and getInt.
		if (rs.next()) {
			struct = new TaskStruct();
			struct.setTitle(rs.getString(1));
			struct.setNotes(rs.getString(2));
			struct.setDueStart(rs.getLong(3));
			struct.setDueEnd(rs.getLong(4));
			struct.setPriority(rs.getInt(5));
			struct.setState(rs.getInt(6));
			struct.setCreated(rs.getLong(7));
			struct.setAlarm(rs.getString(8));
			struct.setId(objId);
		}
		
		rs.close();
		ps.close();
		return struct == null ? null : structProcess(struct);
	}
	
	/**
	 * Reads only id, title and due times of every row; notes, priority, state, created and alarm
	 * stay unset on the returned structs.
	 */
	public List<TaskStruct> loadAll() throws SQLException {
		List<TaskStruct> structs = new ArrayList<TaskStruct>();
		PreparedStatement ps = mConn.prepareStatement(
				"SELECT ID,title,duestart,dueend FROM TASKS");
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			TaskStruct struct = new TaskStruct();
			struct.setId(rs.getInt(1));
			struct.setTitle(rs.getString(2));
			struct.setDueStart(rs.getLong(3));
			struct.setDueEnd(rs.getLong(4));
			structs.add(struct);
		}
		
		rs.close();
		ps.close();
		return structs;
	}

	@Override
	public boolean update(int objId, Object obj) throws SQLException {
		boolean result = false;
		TaskStruct taskStruct = (TaskStruct)obj;
		// Unlike add, title and notes are written as given, without the length limit; null
		// priority, state and created become 0.
		PreparedStatement ps = mConn.prepareStatement(
				"UPDATE TASKS SET " +
				"title =?," +
				"notes =?," +
				"duestart =?," +
				"dueend =?," +
				"priority =?," +
				"state =?," +
				"created =?," +
				"alarm =? " +
				"WHERE (ID =?)", Statement.RETURN_GENERATED_KEYS);
		ps.setString(1, taskStruct.getTitle());
		ps.setString(2, taskStruct.getNotes());
		ps.setLong(3, taskStruct.getDueStart());
		ps.setLong(4, taskStruct.getDueEnd());
		ps.setInt(5, taskStruct.getPriority() == null ? 0 : taskStruct.getPriority());
		ps.setInt(6, taskStruct.getState() == null ? 0 : taskStruct.getState());
		ps.setLong(7, taskStruct.getCreated() == null ? 0 : taskStruct.getCreated());
		ps.setString(8, taskStruct.getAlarm());
		ps.setInt(9, objId);
		
		ps.executeUpdate();
		ps.close();
		result = true;
		if (listener != null)
			listener.modifyOperation(objId, obj);
		return result;
	}

	@Override
	public SameObjId getSameObjId(Object obj, int m_sourceId)
			throws SQLException {
		SameObjId result = null;
		TaskStruct struct = (TaskStruct)obj;
		PreparedStatement ps = null;
		// Candidates share the limited title and have no MAP row for this sync source, with ID
		// converted by CHAR to compare against SERVER_ITEM_ID.
		ps = mConn.prepareStatement(
				"SELECT ID FROM TASKS WHERE " +
				"(" +
				"TITLE=? AND " +
				"CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?))" +
				")");
		ps.setString(1, TextUtils.getLimitedBody(struct.getTitle(), SUMMARY));
		ps.setInt(2, m_sourceId);
		ResultSet rs = ps.executeQuery();
		// Each candidate is reloaded in full and the first one isSame accepts wins; null means no
		// matching row was found.
		while (rs.next()) {
			int objId = rs.getInt(1);
			// struct is reused for the loaded row, so the incoming object is taken again from obj
			// for the comparison.
			struct = load(objId);
			if (isSame((TaskStruct)obj, struct)) {
				result = new SameObjId(objId);
				break;
			}
		}
		rs.close();
		ps.close();
		return result;
	}
	
	/**
	 * Compares limited title and notes, then due times, then priority and reminder; the first
	 * difference returns false.
	 */
	private boolean isSame(TaskStruct obj, TaskStruct struct) {
		if (0 != StringUtil.compareString(TextUtils.getLimitedBody(obj.getTitle(), SUMMARY),
				TextUtils.getLimitedBody(struct.getTitle(), SUMMARY)))
			return false;
		if (0 != StringUtil.compareString(TextUtils.getLimitedBody(obj.getNotes(), DESCRIPTION),
				TextUtils.getLimitedBody(struct.getNotes(), DESCRIPTION))) {
			return false;
		}
		Long objDueStart = obj.getDueStart();
		Long objDueEnd = obj.getDueEnd();
		Long structDueStart = struct.getDueStart();
		Long structDueEnd = struct.getDueEnd();
		// Stored due times of 0 count as unset: with both 0, the incoming start and end only need
		// to equal each other.
		if (structDueStart == 0 && structDueEnd == 0) {
			if (0 != StringUtil.compareLong(objDueStart, objDueEnd))
				return false;
		} else if(structDueStart == 0 && structDueEnd != 0) {
			if (0 == StringUtil.compareLong(objDueStart, objDueEnd)) {
				if (0 != StringUtil.compareLong(structDueEnd, objDueEnd))
					return false;
			} else {
				if (0 != StringUtil.compareLong(structDueStart, objDueStart))
					return false;
				if (0 != StringUtil.compareLong(structDueEnd, objDueEnd))
					return false;
			}
		} else {
			// With a stored start set, both start and end must match exactly.
			if (0 != StringUtil.compareLong(structDueStart, objDueStart))
				return false;
			if (0 != StringUtil.compareLong(structDueEnd, objDueEnd))
				return false;
		}
		
		if (0 != StringUtil.compareInteger(obj.getPriority(), struct.getPriority()))
			return false;
		if (0 != StringUtil.compareInteger(obj.getReminder(), struct.getReminder()))
			return false;
		
		return true;
	}

	@Override
	public void deleteAll() throws SQLException {
		// Removes every row, then sends one deleteAllOperation to the listener.
		PreparedStatement ps = mConn.prepareStatement(
				"DELETE FROM TASKS");
		ps.executeUpdate();
		ps.close();
		if (listener != null)
			listener.deleteAllOperation();
	}
}
