/*
 * Gives the sync layer database access to stored MMS messages through MessageTables.Mms and direct
 * SQL, on a single lazily created instance. The folder id is a static field set by instance(int):
 * add, getSameObjId and deleteAll act on whichever folder was passed last, while load, update and
 * delete address a message by id alone.
 */
package oms.ods.syncml.datastore.mms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.message.MmsStruct;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;

/**
 * This class gives access operations of mms.
 */
public class MmsOperator implements IPimOperator
{
	private Connection mConn;
	private static int mFolderId;
    private static MmsOperator mInstance;

	private MmsOperator(Connection conn)
	{
		mConn = conn;
	}

	/**
	 * Creates the instance on the first call with the connection from DatabaseOperator, and on
	 * every call overwrites the shared folder id; later calls reuse that connection.
	 */
	public static MmsOperator instance(int folderId) 
	{
        if (mInstance == null)
        {
          mInstance = new MmsOperator(DatabaseOperator.instance().getConn());
        }
        mFolderId = folderId;
        return mInstance;
	}
    
    /**
     * Returns the shared instance without touching the folder id, so it keeps the one from the
     * last instance(int) call, or 0 if there was none.
     */
    public static MmsOperator instance()
    {
        if (mInstance == null)
        {
            mInstance = new MmsOperator(DatabaseOperator.instance().getConn());
        }
        return mInstance;
    }

	/**
	 * save the mms structure to the current folder in the database
	 */
	@Override
	public int add(Object content) throws SQLException
	{
        MmsStruct data = (MmsStruct) content;
		int id = MessageTables.Mms.add(data, mFolderId, mConn);
		return id;
	}
    
    private ChangeListener listener;
    public void regesterChangeListener(ChangeListener listener_)
    {
        this.listener = listener_;
    }
    
    public void unRegesterChangeListener()
    {
        this.listener = null;
    }

	@Override
	public boolean delete(int id) throws SQLException
	{
		MessageTables.Mms.delete(id, mConn);
		
		return true;
	}

	@Override
	public MmsStruct load(int id) throws SQLException
	{
        MmsStruct data = null;

		data = MessageTables.Mms.load(id, mConn);

		return data;
	}

	@Override
	public boolean update(int id, Object content) throws SQLException
	{
        MmsStruct data = (MmsStruct) content;
		MessageTables.Mms.update(id, data, mConn);

		return true;
	}

	@Override
	public SameObjId getSameObjId(Object content, int dsID) throws SQLException
	{
		MmsStruct mms = (MmsStruct) content;
		SameObjId ret = null;
		// Finds a message in the current folder with the same receive date whose id, compared as
		// text through CHAR(ID), is not yet mapped to a server item for device source dsID; only
		// the first row is used, and null means no match.
		PreparedStatement pstmt = mConn
				.prepareStatement("SELECT ID FROM MMS "
						+ "WHERE (FOLDER_ID = ? AND RECVDATE=?"
						+ " AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID "
						+ "FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
		pstmt.setLong(1, mFolderId);
		pstmt.setLong(2, mms.recvDate);
		pstmt.setInt(3, dsID);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next())
			ret = new SameObjId(rs.getInt(1));
		rs.close();
		pstmt.close();
		return ret;
	}

	@Override
	public void deleteAll() throws SQLException
	{
		PreparedStatement pstmt = mConn
				.prepareStatement("DELETE FROM MMS WHERE FOLDER_ID=?");
		pstmt.setInt(1, mFolderId);
		pstmt.executeUpdate();
		pstmt.close();
	}

}
