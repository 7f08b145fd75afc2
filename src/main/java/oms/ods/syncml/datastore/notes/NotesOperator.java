/*
 * Stores notes in the NOTE table through JDBC for the sync engine. Add, update, delete, load and
 * the duplicate lookup all work on NoteStructure objects, and each write then tells the registered
 * ChangeListener. Text passes through structProcess, so summaries and bodies stay within the
 * SUMMARY and DESCRIPTION limits both when added and when loaded. One instance, built on
 * DatabaseOperator's connection, is shared through instance(), so every caller shares its listener
 * and the static batch buffer. getSameObjId narrows the candidates in SQL, then confirms each one
 * with isSame.
 */
package oms.ods.syncml.datastore.notes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.android.vdata.note.NoteStructure;
import oms.ods.GlobalSettings;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;

public class NotesOperator implements IPimOperator {
    
	private Connection mConn;
	/**
	 * Limit passed to TextUtils.getLimitedBody for summaries, both when storing and when matching.
	 */
	private static final int SUMMARY = 512;
	/**
	 * Limit passed to TextUtils.getLimitedBody for bodies, both when storing and when matching.
	 */
	private static final int DESCRIPTION = 10000;
    private ChangeListener listener;
	
	/**
	 * Ids are deleted in groups of this size; delete(int[]) flushes the buffer each time it holds
	 * 50 ids.
	 */
	private static final int batchSize = 50;
	/**
	 * Static, so every caller shares it; each pass of delete(int[]) overwrites it starting from
	 * index 0.
	 */
	private static final int[] batchBuffer = new int[batchSize]; 
	
    private static NotesOperator mInstance;
	
	/**
	 * The first call creates the instance lazily with DatabaseOperator's connection, and later
	 * calls return that same object.
	 */
	public static NotesOperator instance()
	{
		if(mInstance == null)
		{
			mInstance = new NotesOperator(DatabaseOperator.instance().getConn());
		}
		return mInstance;
	}
	
	/**
	 * Only one listener is held, so a new registration replaces the old one.
	 */
	public void regesterChangeListener(ChangeListener l)
	{
		listener = l;
	}
	
	public void unRegesterChangeListener()
	{
		listener = null;
	}
	
	/**
	 * Outside this package, instances come only through instance().
	 */
	NotesOperator(Connection conn)
	{
		mConn = conn;
	}

	@Override
	public int add(Object obj) throws SQLException {
		// structProcess changes obj itself and returns it, so the listener later receives the
		// limited text as well.
		NoteStructure noteStruct = structProcess((NoteStructure)obj);
		PreparedStatement stmt = mConn.prepareStatement("INSERT INTO NOTE" +
				"(CREATED_DATE,MODIFIED_DATE,SUMMARY,BODY) VALUES (?,?,?,?)",
				Statement.RETURN_GENERATED_KEYS);
		// The listener shows the created time, so the object keeps the one stored.
		noteStruct.setCreated(getLongValue(noteStruct.getCreated()));
		stmt.setLong(1, noteStruct.getCreated());
		
		// A missing modified time takes the created time.
		if (null == noteStruct.getModified())
		{
			noteStruct.setModified((noteStruct.getCreated()));
		}
		// Example: with both times null, created becomes now through getLongValue and modified
		// copies that value, so the two columns match.
		stmt.setLong(2, getLongValue(noteStruct.getModified()));
		stmt.setString(3, noteStruct.getSummary());
		stmt.setString(4, noteStruct.getBody());
		stmt.executeUpdate();
		// id stays 0 when the driver returns no generated key, and the listener is told only of
		// ids above zero.
		int id = 0;
		ResultSet rs = stmt.getGeneratedKeys();
		if (rs.next())
		{
			id = rs.getInt(1);
			if (id > 0 && listener != null)
			{
				listener.addOperation(id, obj);
			}
		}
		rs = null;
		stmt.close();
		return id;
	}
	
	/**
	 * Limits summary and body in place and returns the same object, so callers may use either
	 * reference.
	 */
	private NoteStructure structProcess(NoteStructure noteStruct)
	{
		noteStruct.setSummary(TextUtils.getLimitedBody(
				noteStruct.getSummary(), SUMMARY));
		noteStruct.setBody(TextUtils.getLimitedBody(
				noteStruct.getBody(), DESCRIPTION));
		return noteStruct;
	}
	
	/**
	 * Null becomes the current time in milliseconds; any other value, including 0, passes through
	 * unchanged.
	 */
	private Long getLongValue(Long value)
	{
		if (value == null) 
		{
			value = Calendar.getInstance().getTimeInMillis();
		}
		return value;
	}
	
	@Override
	public boolean delete(int id) throws SQLException {
		PreparedStatement stmt = mConn.prepareStatement("DELETE FROM NOTE WHERE (ID=?)");
		stmt.setInt(1, id);
		stmt.executeUpdate();
		stmt.close();
		if(listener != null)
		{
			listener.deleteOperation(id);
		}
		return true;
	}
	
	/**
	 * Sends all ids as one JDBC batch with auto-commit off. The finally block turns auto-commit
	 * back on and closes the statement even if the batch fails; per JDBC, turning auto-commit back
	 * on also commits the batch.
	 */
	private boolean deleteHelp(int[] idList) throws SQLException
	{
		PreparedStatement stmt = mConn.prepareStatement("DELETE FROM NOTE WHERE (ID=?)");
		for(int id : idList)
		{
			stmt.setInt(1, id);
			stmt.addBatch();
		}
		mConn.setAutoCommit(false);
		try
		{
			stmt.executeBatch();
		}
		finally
		{
			mConn.setAutoCommit(true);
			stmt.close();
		}
		return true;
	}
	
	/**
	 * Example: 120 ids give two full batches of 50, taken straight from the buffer. The 20 ids
	 * left over are then copied into a 20-element array, so entries left from earlier batches are
	 * not sent again. Empty input makes no database call.
	 */
	public boolean delete(int[] idList) throws SQLException {
		int i = 0;
		for(int id : idList)
		{
			batchBuffer[i] = id;
			// i counts the ids placed since the last flush; at index 49 the buffer is full.
			if(i == batchSize - 1)
			{
				i = 0;
				deleteHelp(batchBuffer);
				if(listener != null)
				{
					listener.deleteOperation(batchBuffer);
				}
				continue;
			}
			i++;
		}
		
		if(i > 0)
		{
			int[] realIdList = new int[i];
			for(int m = 0; m < i; m++)
				realIdList[m] = batchBuffer[m];
			deleteHelp(realIdList);
			if(listener != null)
			{
				listener.deleteOperation(realIdList);
			}
		}
		return true;
	}

	@Override
	public Object load(int id) throws SQLException {
		// Returns null when no row has this id.
		NoteStructure noteStruct = null;;
		PreparedStatement stmt = mConn.prepareStatement("SELECT " +
				"CREATED_DATE,MODIFIED_DATE,SUMMARY,BODY " +
				"FROM NOTE WHERE (ID=?)");
		stmt.setInt(1, id);
		ResultSet rs = stmt.executeQuery();
		if(rs.next())
		{
			noteStruct = new NoteStructure();
			// A stored 0 is treated as no time, so the field is left unset on the object.
			if (rs.getLong(1) != 0)
			{
				noteStruct.setCreated(rs.getLong(1));
			}
			if (rs.getLong(2) != 0)
			{
				noteStruct.setModified(rs.getLong(2));
			}
			noteStruct.setSummary(rs.getString(3));
			noteStruct.setBody(rs.getString(4));
			noteStruct.setId(id);
		}
		rs.close();
		rs = null;
		stmt.close();
		// Loaded text passes through structProcess, so it meets the same limits that add applies.
		return noteStruct == null ? null : structProcess(noteStruct);
	}
	
	/**
	 * Reads every row using the same zero-as-unset rule and text limits as load, in the order the
	 * database returns them.
	 */
	public List<NoteStructure> loadAll() throws SQLException 
	{
		List<NoteStructure> list = new ArrayList<NoteStructure>();
		PreparedStatement stmt = 
		mConn.prepareStatement("SELECT ID," +
				"CREATED_DATE,MODIFIED_DATE,SUMMARY,BODY " +
				"FROM NOTE");
		ResultSet rs = stmt.executeQuery();
		while(rs.next())
		{
			// col walks the select list in order: ID, CREATED_DATE, MODIFIED_DATE, SUMMARY, BODY.
			int col = 1;
			NoteStructure noteStruct = new NoteStructure();
			
			noteStruct.setId(rs.getInt(col++));
			
			long value = rs.getLong(col++);
			if (value != 0)
			{
				noteStruct.setCreated(value);
			}
			
			value = rs.getLong(col++);
			if (value != 0)
			{
				noteStruct.setModified(value);
			}
			noteStruct.setSummary(rs.getString(col++));
			noteStruct.setBody(rs.getString(col++));
			list.add(structProcess(noteStruct));
		}
		rs.close();
		rs = null;
		stmt.close();
		return list;
	}

	@Override
	public boolean update(int id, Object obj) throws SQLException {
		// Unlike add, update does not pass the text through structProcess, and a null modified
		// time becomes now rather than the created time.
		NoteStructure noteStruct = (NoteStructure)obj;
		PreparedStatement stmt = mConn.prepareStatement("UPDATE NOTE SET " +
				"CREATED_DATE =?,MODIFIED_DATE =?,SUMMARY =?,BODY =? " +
				"WHERE (ID =?)", 
				Statement.RETURN_GENERATED_KEYS);
		// Null dates are written as the current time rather than kept null; the listener shows
		// both times, so the object keeps the ones stored.
		noteStruct.setCreated(getLongValue(noteStruct.getCreated()));
		stmt.setLong(1, noteStruct.getCreated());
		noteStruct.setModified(getLongValue(noteStruct.getModified()));
		stmt.setLong(2, noteStruct.getModified());
		stmt.setString(3, noteStruct.getSummary());
		stmt.setString(4, noteStruct.getBody());
		stmt.setInt(5, id);
		stmt.executeUpdate();
		if(listener != null)
		{
			listener.modifyOperation(id, obj);
		}
		stmt.close();
		return true;
	}

	@Override
	public SameObjId getSameObjId(Object obj, int deviceSyncSourceId)
			throws SQLException {
		SameObjId sameObj = null;
		NoteStructure noteStruct = (NoteStructure)obj;
		
		StringBuffer condition = new StringBuffer();
		condition.append("SELECT ID FROM NOTE WHERE");
		
		// With titles off, the body is matched with LIKE, so % and _ in it act as patterns. With
		// titles on, the summary must be equal.
		if (!GlobalSettings.isNoteSupportTitle())
		{
			condition.append(" ( BODY LIKE ? ");
		}
		else
		{
			condition.append(" ( SUMMARY=? ");
		}
		
        // Rows whose id, as text, already appears as a server item in MAP for this device sync
        // source are left out.
        condition.append("AND CHAR(ID) NOT IN " +
                "(SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
        
		PreparedStatement stmt = mConn.prepareStatement(condition.toString());
		
		if (!GlobalSettings.isNoteSupportTitle())
		{
			stmt.setString(1, TextUtils.getLimitedBody(noteStruct.getBody(), DESCRIPTION));
		}
		else
		{
			stmt.setString(1, TextUtils.getLimitedBody(noteStruct.getSummary(), SUMMARY));
		}
		stmt.setInt(2, deviceSyncSourceId);
		
		ResultSet rs = stmt.executeQuery();
		// Each candidate is reloaded and checked with isSame. The first match ends the loop, and
		// null is returned when none matches.
		while(rs.next())
		{
			int id = rs.getInt(1);
			NoteStructure compareStru = (NoteStructure)load(id);
			if (isSame(noteStruct, compareStru))
			{
				sameObj = new SameObjId(id);
				break;
			}
		}
		rs.close();
		rs = null;
		stmt.close();
		return sameObj; 
	}
	
	/**
	 * Bodies always have to match, and summaries only when titles are supported; both sides are
	 * limited before their digests are compared.
	 */
	private boolean isSame(NoteStructure objA, NoteStructure objB)
	{
		ObjectComparer comparer = new ObjectComparer();
		
		boolean result = comparer.compareBytes(
				TextUtils.getLimitedBody(objA.getBody(), DESCRIPTION).getBytes(),
				TextUtils.getLimitedBody(objB.getBody(), DESCRIPTION).getBytes());
		
		if (!result)
		{
			return false;
		}
		
		if (GlobalSettings.isNoteSupportTitle())
		{
			result = comparer.compareBytes(
					TextUtils.getLimitedBody(objA.getSummary(), SUMMARY).getBytes(),
					TextUtils.getLimitedBody(objB.getSummary(), SUMMARY).getBytes());
			if (!result)
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public void deleteAll() throws SQLException {
		PreparedStatement stmt = mConn.prepareStatement("DELETE FROM NOTE");
		stmt.executeUpdate();
		stmt.close();
		if(listener != null)
		{
			listener.deleteAllOperation();
		}
	}
	
}
