/*
 * Handles the stored folders of one email account. The account is fixed per instance at
 * construction, while the message operator keeps its ids in static fields. add and deleteAll are
 * scoped to that account, but load, update and delete go by folder id alone. getSameObjId pairs an
 * incoming folder with a stored, not yet mapped folder of the same name in the account.
 */
package oms.ods.syncml.datastore.email.folder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.EmailTables;

public class EmailFolderOperator implements IPimOperator {
    /**
     * The account id of this operator service.
     */
    private int mAccount;
    
    /**
     * The jdbc connection of this operator service.
     */
    private Connection mConn;

    /**
     * Constructor.
     * @param account The account id of this operator service.
     * @param conn The connection of this operator service.
     */
    public EmailFolderOperator(final int account, final Connection conn) {
        mAccount = account;
        mConn = conn;
    }
    
    /**
     * @see oms.ods.syncml.datastore.IPimOperator#add(Object)
     */
    public int add(final Object in) throws SQLException {
        // The new folder is attached to this operator's account; the returned int is whatever
        // EmailTables.Folder.add returns.
        return EmailTables.Folder.add(mAccount, (EmailFolderStruct)in, mConn);
    }
    
    /**
     * @see oms.ods.syncml.datastore.IPimOperator#delete(int)
     */
    public boolean delete(final int id) throws SQLException {
        EmailTables.Folder.delete(id, mConn);
        // Returns true whenever the delete does not throw.
        return true;
    }
    
    /**
     * @see oms.ods.syncml.datastore.IPimOperator#load(int)
     */
    public Object load(final int id) throws SQLException {
        return EmailTables.Folder.load(id, mConn);
    }
    
    /**
     * @see oms.ods.syncml.datastore.IPimOperator#update(int, Object)
     */
    public boolean update(final int id, final Object in) throws SQLException {
        // Only the folder id selects the row; the account is not checked.
        EmailTables.Folder.update(id, (EmailFolderStruct)in, mConn);
        return true;
    }
    
    /**
     * @see oms.ods.syncml.datastore.IPimOperator#getSameObjId(Object, int)
     */
    public SameObjId getSameObjId(final Object in, final int DeviceSyncSourceId)
            throws SQLException {
        EmailFolderStruct src = (EmailFolderStruct)in;
        SameObjId soid = null;
        // A stored folder matches when it belongs to this account, has exactly the incoming name,
        // and its id as text is not a server item id already in MAP for this device sync source.
        // Example: with "Inbox" as id 3 and MAP already holding "3" for the device, an incoming
        // "Inbox" gets null.
        String sqlStr = "SELECT ID FROM " + "EMAIL_FOLDER" +
                        " WHERE (" + "ACCOUNT_ID" + " = ? AND " +
                        "NAME" + " =? AND CHAR(ID) " +
                        " NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE " +
                        "(DEVICE_SYNC_SOURCE_ID=?)))";

        PreparedStatement ps =mConn.prepareStatement(sqlStr);                
        ps.setInt(1, mAccount);
        ps.setString(2, src.name);       
        ps.setInt(3, DeviceSyncSourceId);

        ResultSet rs = ps.executeQuery();
        // Only the first matching row is taken; with none, null tells the caller that no existing
        // folder was found.
        if (rs.next()) {
        	soid = new SameObjId(rs.getInt(1));
        }
        rs.close();
        ps.close();
        
        return soid;
    }
    
    /**
     * @see oms.ods.syncml.datastore.IPimOperator#deleteAll()
     */
	public void deleteAll() throws SQLException {
		// Deletes the folders of this operator's account only.
		EmailTables.Folder.deleteAll(mAccount, mConn);
	}
}
