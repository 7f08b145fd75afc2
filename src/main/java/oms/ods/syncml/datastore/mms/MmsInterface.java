/*
 * Binds the MMS messages of one folder to the generic PIM sync logic. The factory parses the
 * folder id from the local URI and hands the superclass the connection, the MMS_SYNC_KEY table
 * name, the shared MmsOperator set to that folder, a VMmsOperator and the SMIL data type.
 * getCurSyncKeys lists the stored sync keys of that folder's messages.
 */
package oms.ods.syncml.datastore.mms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.protocol.email.IdParser;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.db.MessageTables;

public class MmsInterface extends GeneralPimSync
{
    private Connection mConn;
    private int mFolderId;
    private static final String DATA_TYPE = "application/smil";
    
    private MmsInterface(int folderId, Connection conn)
    {
        // MmsOperator.instance(folderId) also re-points the shared operator to this folder, so the
        // operator works on the folder of the most recently built interface.
        super(conn, "MMS_SYNC_KEY", MmsOperator.instance(folderId), 
                new VMmsOperator(), DATA_TYPE);
        mConn = conn;
        mFolderId = folderId;
    }
    
    public static MmsInterface pimSync(Connection conn, String dsLocalURI)
    {
        int folderId = IdParser.getId(dsLocalURI);
        MmsInterface mms = new MmsInterface(folderId, conn);   
        return mms;
    }
    
    public static String convertServerPath(String folderId, String server_item,
            Connection conn)
            throws SQLException
    {
        return MessageTables.Mms.getServerSyncPath(folderId, 
                IdParser.getId(server_item), conn);
    }

    @Override
    public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException
    {
        // Only keys whose message row lies in this folder, in ascending message id order; the
        // result set and statement are closed in finally blocks even when a step fails.
        PreparedStatement stmt = mConn.prepareStatement("SELECT ID,SYNC_KEY " +
                "FROM MMS_SYNC_KEY WHERE ID IN " +
                "(SELECT ID FROM MMS WHERE " +
                "FOLDER_ID=?) ORDER BY ID");
        try
        {
            stmt.setInt(1, mFolderId);
            ResultSet rs = stmt.executeQuery();
            try
            {
                int size = rs.getFetchSize();
                ArrayList<IdSyncKey> list = new ArrayList<IdSyncKey>(size);
                while(rs.next())
                {
                    list.add(new IdSyncKey(rs.getInt(1), rs.getInt(2)));
                }
                return list;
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
    }
}
