/*
 * Sets up SMS synchronization for one folder. pimSync reads the folder id from the tree path and
 * builds a GeneralPimSync over the shared SmsOperator, VSmsOperator and SMS_SYNC_KEY, with type
 * text/xml. getCurSyncKeys is overridden so that only keys of SMS rows in that folder are
 * reported.
 */
package oms.ods.syncml.datastore.sms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.protocol.email.IdParser;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.db.MessageTables;

public class SmsPimSync extends GeneralPimSync {

	private static final String DATA_TYPE = "text/xml";

	private int mFolderId;
	private Connection mConn;

	private SmsPimSync(int folderId, Connection conn)
	{
		// SmsOperator.instance(folderId) switches the shared operator to this folder, so building
		// another SmsPimSync also changes the folder used by earlier ones.
		super(conn, "SMS_SYNC_KEY", SmsOperator.instance(folderId),
				new VSmsOperator(), DATA_TYPE);

		mConn = conn;
		mFolderId = folderId;
	}

	public static SmsPimSync pimSync(Connection conn, String treePath)
	{
		int folderId = IdParser.getId(treePath);
		return new SmsPimSync(folderId, conn);
	}

	/**
	 * Turns the client path into a folder id and asks MessageTables.Sms for the matching server
	 * path.
	 */
	public static String convertServerPath(String path, String clientPath,
			Connection conn) throws SQLException
	{
		int folderId = IdParser.getId(clientPath);
		return MessageTables.Sms.getServerSyncPath(path, folderId, conn);
	}

	@Override
	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException
	{
		ArrayList<IdSyncKey> items = null;
		PreparedStatement stmt = mConn.prepareStatement("SELECT ID,SYNC_KEY"+
				" FROM SMS_SYNC_KEY WHERE ID IN (SELECT ID FROM SMS WHERE " +
				"FOLDER_ID=?) ORDER BY ID");
		try
		{
			stmt.setInt(1, mFolderId);
			ResultSet rs = stmt.executeQuery();
			try
			{
				// The fetch size only sets the starting capacity; the list grows as rows are read.
				items = new ArrayList<IdSyncKey>(rs.getFetchSize());
				while (rs.next())
				{
					int itemId = rs.getInt(1);
					// The second column is SYNC_KEY, which is stored as the key value of the
					// IdSyncKey.
					int status = rs.getInt(2);
					items.add(new IdSyncKey(itemId, status));
				}
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			stmt.close();
		}
		return items;
	}
}
