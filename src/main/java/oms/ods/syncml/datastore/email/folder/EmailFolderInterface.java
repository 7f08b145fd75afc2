/*
 * Adapts the email folders of one account to the generic PIM sync framework. pimSync and
 * convertServerPath read a single account id from the compound id string. The constructor gives
 * the superclass the EMAIL_FOLDER_SYNC_KEY table, an EmailFolderOperator bound to that account,
 * and a text/xml converter. getCurSyncKeys returns the sync keys of that account's folders, sorted
 * by id.
 */
package oms.ods.syncml.datastore.email.folder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.protocol.email.IdParser;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.db.EmailTables;

public class EmailFolderInterface extends GeneralPimSync {
	private Connection mConn;
	private int mAccountId;
	private static final String DATA_TYPE = "text/xml";

	public static EmailFolderInterface pimSync(final Connection conn, final String id) {
		return new EmailFolderInterface(conn, IdParser.getId(id));
	}

	private EmailFolderInterface(final Connection conn, final int accountId) {
		super(conn, "EMAIL_FOLDER_SYNC_KEY", new EmailFolderOperator(accountId, conn),
				new VEmailFolderOperator(), DATA_TYPE);
		mConn = conn;
		mAccountId = accountId;
	}

	public static String convertServerPath(final String syncPath, final String id, final Connection conn) throws SQLException {
		return EmailTables.Folder.getServerSyncPath(syncPath, IdParser.getId(id), conn);
	}

	@Override
	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;

		String sqlStr = "SELECT ID,SYNC_KEY FROM "
				+ "EMAIL_FOLDER_SYNC_KEY"
				+ " WHERE ID IN (SELECT ID FROM "
				+ "EMAIL_FOLDER"
				+ " WHERE "
				+ "ACCOUNT_ID"
				+ "=?) ORDER BY ID";

		// The statement is prepared inside the try, so ps may still be null in the finally block
		// and is checked before closing.
		try {
			ps = mConn.prepareStatement(sqlStr);
			ps.setInt(1, mAccountId);

			rs = ps.executeQuery();

			int capacity = rs.getFetchSize();
			ArrayList<IdSyncKey> k = new ArrayList<IdSyncKey>(capacity);

			// Each folder row gives one IdSyncKey; an account without folders gives an empty list.
			while (rs.next()) {
				IdSyncKey key = new IdSyncKey(rs.getInt(1), rs.getInt(2));
				k.add(key);
			}

			return k;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
	}
}
