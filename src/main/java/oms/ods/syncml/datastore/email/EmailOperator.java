/*
 * Adds, loads, updates and deletes stored email messages, and looks for a matching message during
 * sync. One instance is created lazily on the first instance call and reused. The account and
 * folder ids are static fields that the two-argument instance call overwrites, so later add,
 * update, getSameObjId and deleteAll calls act on the pair set most recently. load and delete work
 * by message id alone. getSameObjId finds a message with the same date that is not yet mapped for
 * the device, then grades it by comparing READ_SIZE headers parsed from the stored and incoming
 * bodies.
 */
package oms.ods.syncml.datastore.email;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import oms.ods.OdsLog;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;

public class EmailOperator implements IPimOperator {
    private static final String TAG = "EmailOperator";

    private Connection mConn;
    /**
     * Static, so every caller of instance shares it; only instance(accountId, folderId) sets it.
     */
    private static int mAccountId ; 
    private static int mFolderId ; 
    private ChangeListener listener;
    private static EmailOperator instance;
    
    /**
     * Creates the singleton on first use with the DatabaseOperator connection, then on every call
     * replaces the account and folder ids used by the scoped methods.
     */
    public static EmailOperator instance(final int accountId,final int folderId) {
        if (instance == null) {
            instance=new EmailOperator(DatabaseOperator.instance().getConn());
        }        
        mAccountId=accountId;
        mFolderId=folderId;
        return instance;
    }
    
    /**
     * Returns the singleton without touching the current pair, which stays at the int default of
     * zero until instance(accountId, folderId) has run.
     */
    public static EmailOperator instance() {
        if (instance == null) {
            instance=new EmailOperator(DatabaseOperator.instance().getConn());
        }        
        return instance;
    }

    
    /**
     * Only one listener is kept; a new registration replaces the previous one.
     */
    public void regesterChangeListener(final ChangeListener listener) {
        this.listener=listener;
    }
    
    public void unRegesterChangeListener() {
        listener=null;
    }
    
    private EmailOperator(final Connection conn) {
        mConn = conn;
    }
    

    public int add(final Object obj) throws SQLException {
        return EmailTables.Email.add((EmailStruct)obj,mAccountId,mFolderId, mConn);
    }
    
    /**
     * Returns true whenever EmailTables does not throw; a failure reaches the caller as
     * SQLException.
     */
    public boolean delete(final int id) throws SQLException {
        EmailTables.Email.delete(id,mConn);
        return true;
    }
    
    public EmailStruct load(final int id) throws SQLException {
        return EmailTables.Email.load(id,mConn);
    }
    
    public boolean update(final int id, final Object value) throws SQLException {
        // The folder passed on is the current static folder id, not one taken from the value.
        EmailTables.Email.update(mFolderId,id,(EmailStruct) value,mConn);
        return true;
    }
    
    public SameObjId getSameObjId(final Object obj, final int DeviceSyncSourceId) throws SQLException {
    	EmailStruct src = (EmailStruct) obj;
    	// Candidates have the same DATE in the current account and folder, and their id, as text,
    	// is not yet a server item id in MAP for this device sync source; with no candidate the
    	// method returns null.
    	String sqlStr = "SELECT ID,DATE,EMAIL_BODY FROM " + "EMAIL" +
                        " WHERE " + "DATE" + " =? AND " +
                        "ACCOUNT_ID" + " = ? AND " +
                        "FOLDER_ID" + " = ? AND CHAR(ID) " +
                        " NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE " +
                        "(DEVICE_SYNC_SOURCE_ID=?))";
    	
        PreparedStatement ps =mConn.prepareStatement(sqlStr);
        ResultSet rs = null;
        SameObjId soid=null;
        try {
        // DATE is bound as the decimal string of the long, and each row is compared again as a
        // long below, so rows whose stored date differs are skipped.
        ps.setString(1, Long.toString(src.date));
        ps.setInt(2, mAccountId);
        ps.setInt(3, mFolderId);
        ps.setInt(4, DeviceSyncSourceId);
        
        rs=ps.executeQuery();
        
        while (rs.next()) {
        	long date;
        	date=rs.getLong(2);
        	if (date != src.date){
        		continue;
        	}
        	
            // Only the first row with an equal date is graded, and the loop then ends. Example:
            // stored READ_SIZE 500 and incoming 800 give Status 1, while 500 and 500 give 0.
            soid=new SameObjId(rs.getInt(1));
            Blob blob = rs.getBlob(3);
            // Reads the whole stored body; Blob positions start at 1, and the length is cast to
            // int.
            byte[] dbstr = blob.getBytes(1, (int)blob.length());
            int l1 = getReadSize(dbstr);
            int l2 = getReadSize(src.emailBody);
            OdsLog.d(TAG, "READ_SIZE: server,client = " +  l1 + "," + l2);
            
            if (l2 == l1) {
            	soid.Status = 0;    // same
            }
            else if (l2 > l1){
            	soid.Status = 1;    // new one is bigger 
            }
            else{
            	soid.Status = 2;    // old one is bigger
            }
            
            break;
        }

        } finally {
            if (rs != null) {
                rs.close();
            }
            ps.close();
        }

        return soid;
    }
    
    public void deleteAll() throws SQLException {
    	// Removes every message of the current account and folder only; other folders keep theirs.
    	String sqlStr = "DELETE FROM " + "EMAIL" +
                        " WHERE " + "ACCOUNT_ID" + " = ? AND " +
                        "FOLDER_ID" + " = ?";
    	
        PreparedStatement ps =mConn.prepareStatement(sqlStr);
        ps.setInt(1, mAccountId);
        ps.setInt(2, mFolderId);
        
        ps.executeUpdate();
        ps.close();
    }
    
    // Parses the message and returns the value of its READ_SIZE header, or 0
    private int getReadSize(byte[] obj){
    	// A null body counts as size 0, the same as a body without a READ_SIZE header.
    	if (obj == null){
    		return 0;
    	}
    	
    	// java mail
    	try{
	    	// The bytes are parsed as a MIME message in a session built from the system
	    	// properties, and only its header lines are examined.
	    	ByteArrayInputStream bais = new ByteArrayInputStream(obj);
	    	
	    	// Get a Properties object
	        Properties props = System.getProperties();
	        
	        // Get a Session object
			Session session = Session.getInstance(props, null);
	
	        // Create a new MimeMessage
	        MimeMessage message = new MimeMessage(session, new BufferedInputStream(bais));
	        
	        // Read header lines
	        Enumeration headerEnum = message.getAllHeaderLines();
	        if (headerEnum == null) {
	            return 0;
	        }
	        
	        // search read size
	        while (headerEnum.hasMoreElements()) {
	            Object element = headerEnum.nextElement();
	            if (element == null) {
	                continue;
	            }
	            
	            String entry = element.toString();
	            // The first header line whose text starts with READ_SIZE is used; the text after
	            // its first colon is trimmed and parsed, so "READ_SIZE: 1024" gives 1024.
	            if (entry != null && entry.startsWith("READ_SIZE")){
	            	int l;
	            	l = entry.indexOf(":");
	            	l = Integer.parseInt(entry.substring(l + 1).trim());
	            	
        	        return l;
	            }
	        }
    	}
 		catch (Exception ex) {
            // Any failure while parsing, including a non-numeric READ_SIZE value, is printed and
            // falls through to return 0.
            ex.printStackTrace();
 		}
 		
 		return 0;
   }
    
}
