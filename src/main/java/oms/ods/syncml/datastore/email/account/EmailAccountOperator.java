/*
 * Adds, loads, updates and deletes email accounts through EmailTables.Account on the connection
 * given at construction, with no account or folder scoping. getSameObjId looks for a stored
 * account with the same username that is not yet mapped for the device.
 */
package oms.ods.syncml.datastore.email.account;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.EmailTables;

public class EmailAccountOperator implements IPimOperator  {
    private Connection mConn;
    
	public EmailAccountOperator(final Connection conn) {
        mConn = conn;
    }
	
	public int add(final Object obj) throws SQLException {
		return EmailTables.Account.add((EmailAccountStruct)obj,mConn);
    }

    public boolean delete(final int id) throws SQLException {
        // Returns true whenever the call does not throw; failures come out as SQLException.
        EmailTables.Account.delete(id,mConn);
        return true;
    }

    public Object load(final int id) throws SQLException {
        return EmailTables.Account.load(id, mConn);
    }
        
    public boolean update(final int id, final Object value) throws SQLException {
        EmailTables.Account.update(id,(EmailAccountStruct)value,mConn);
        return true;
    }
    
    public SameObjId getSameObjId(final Object obj, final int DeviceSyncSourceId) throws SQLException {
    	EmailAccountStruct ea=(EmailAccountStruct)obj;
    	// Matching uses USERNAME alone, and ids already listed as server item ids in MAP for this
    	// device sync source are left out, so an account that is already paired is not matched
    	// again.
    	String sqlStr = "SELECT ID FROM EMAIL_ACCOUNT WHERE (USERNAME=? AND CHAR(ID) " +
        " NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)))";
    	
        PreparedStatement ps =mConn.prepareStatement(sqlStr);
        ps.setString(1, ea.username);
        ps.setInt(2, DeviceSyncSourceId);
        ResultSet rs=ps.executeQuery();
        
        SameObjId soid=null;
        
        // Only the first matching row is used; with no match the result stays null, and Status is
        // not set here.
        if (rs.next()) {
        	soid=new SameObjId(rs.getInt(1));            
        }

        rs.close();
        ps.close();

        return soid;
    }
    
	public void deleteAll() throws SQLException{
		EmailTables.Account.deleteAll(mConn);
	}
}
