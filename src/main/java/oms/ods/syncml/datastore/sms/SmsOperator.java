/*
 * Stores the SMS items of one folder for the sync engine. Add, delete, load and update go through
 * MessageTables.Sms, while the duplicate lookup and folder clearing run their own SQL. The folder
 * id is a static field, so the one shared instance works on whichever folder was last set through
 * instance(int) or setFolderId; instance() leaves it unchanged. No method here calls the
 * registered ChangeListener.
 */
package oms.ods.syncml.datastore.sms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.message.SmsStruct;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;

public class SmsOperator implements IPimOperator {
	private Connection mConn;
	/**
	 * Static and set from outside; it is 0 until first set.
	 */
	private static int mFolderId;
    private ChangeListener listener;
	
    private static SmsOperator mInstance;
	
	/**
	 * Every call overwrites the folder id, even when the instance already exists.
	 */
	public static SmsOperator instance(int folderId)
	{
		if(mInstance == null)
		{
			mInstance = new SmsOperator(DatabaseOperator.instance().getConn());
		}
		mFolderId = folderId;
		
		return mInstance;
	}
	
	public static SmsOperator instance()
	{
		if(mInstance == null)
		{
			mInstance = new SmsOperator(DatabaseOperator.instance().getConn());
		}
		
		return mInstance;
	}
	
	public void regesterChangeListener(ChangeListener l)
	{
		listener = l;
	}
	
	public void unRegesterChangeListener()
	{
		listener = null;
	}
	
	private SmsOperator(Connection conn)
	{
		mConn = conn;
	}
	
	public void setFolderId(int folderId)
	{
		mFolderId = folderId;
	}

	@Override
	public int add(Object obj) throws SQLException {
		// New rows go into the current folder.
		return MessageTables.Sms.add((SmsStruct)obj, mFolderId, mConn);
	}

	@Override
	public boolean delete(int id) throws SQLException {
		MessageTables.Sms.delete(id, mConn);
		return true;
	}

	@Override
	public Object load(int id) throws SQLException {
		return MessageTables.Sms.load(id, mConn);
	}

	@Override
	public boolean update(int id, Object obj) throws SQLException {
		// the parsed item holds the phone's folder number, the row stays in this folder
		((SmsStruct)obj).folderId = mFolderId;
		MessageTables.Sms.update(id, (SmsStruct)obj, mConn);
		return true;
	}

	@Override
	public SameObjId getSameObjId(Object obj, int deviceSyncSourceId)
			throws SQLException {
		SameObjId sameObj = null;
		SmsStruct smsStruct = (SmsStruct)obj;
		PreparedStatement stmt = mConn.prepareStatement(
                "SELECT ID FROM SMS WHERE (FOLDER_ID = ? AND (REV_DATE=? OR SENT_DATE=?)" + 
                "AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
        try {
        stmt.setInt(1, mFolderId);
        stmt.setLong(2, smsStruct.revDate);
        stmt.setLong(3, smsStruct.sentDate);
        stmt.setInt(4, deviceSyncSourceId);
        ResultSet rs = stmt.executeQuery();
        if(rs.next())
        {
            sameObj = new SameObjId(rs.getInt(1));
        }
        rs.close();
        rs = null;
        } finally {
        stmt.close();
        }
		return sameObj; 
	}

	@Override
	public void deleteAll() throws SQLException {
		PreparedStatement stmt = mConn.prepareStatement("DELETE FROM SMS WHERE FOLDER_ID=?");
		try {
		stmt.setLong(1, mFolderId);
		stmt.executeUpdate();
		} finally {
		stmt.close();
		}
	}

}
