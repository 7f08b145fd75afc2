/*
 * Adapts stored email messages of one account and folder pair to the generic PIM sync framework.
 * pimSync and convertServerPath split a compound id string into two ints, using the first as
 * account id and the second as folder id. The constructor hands the superclass the EMAIL_SYNC_KEY
 * table, the shared EmailOperator set to that pair, and a VEmailOperator for converting bodies.
 * getCurSyncKeys lists sync keys only for messages in that account and folder, sorted by id.
 */
package oms.ods.syncml.datastore.email;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.protocol.email.IdParser;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.db.EmailTables;

public class EmailInterface extends GeneralPimSync {
	private static final String DATA_TYPE = "text/plain";

	private Connection mConn;

	private int mAccountId;

	private int mFolderId;

	private EmailInterface(final Connection conn, final int accountId, final int folderId) {
		// EmailOperator.instance rebinds the one shared operator to this account and folder, so it
		// also changes the pair seen by any earlier holder of that operator.
		super(conn, "EMAIL_SYNC_KEY", EmailOperator.instance(accountId, folderId), new VEmailOperator(),
				DATA_TYPE);

		mConn = conn;
		mAccountId = accountId;
		mFolderId = folderId;

	}

	public static String convertServerPath(final String syncPath, final String id, final Connection conn) throws SQLException {

		int[] ids = IdParser.get2Ids(id);
		return EmailTables.Email.getServerSyncPath(syncPath, ids[0], ids[1], conn);
	}

	public static GeneralPimSync pimSync(final Connection conn, final String id) {
		int[] ids = IdParser.get2Ids(id);
		return new EmailInterface(conn, ids[0], ids[1]);
	}

	@Override
	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;

		String sqlStr = "SELECT ID,SYNC_KEY FROM "
				+ "EMAIL_SYNC_KEY"
				+ " WHERE ID IN" + " (SELECT ID FROM "
				+ "EMAIL" + " WHERE "
				+ "ACCOUNT_ID" + "=? AND " + "FOLDER_ID" + "=?) ORDER BY ID";

		// The statement is prepared outside the try, so a failed prepare leaves nothing to close;
		// the nested finally still closes the statement when closing the result set throws.
		ps = mConn.prepareStatement(sqlStr);
		try {
			ps.setInt(1, mAccountId);
			ps.setInt(2, mFolderId);

			rs = ps.executeQuery();

			int capacity = rs.getFetchSize();
			ArrayList<IdSyncKey> k = new ArrayList<IdSyncKey>(capacity);

			// Each row gives one IdSyncKey of message id and sync key; a folder with no messages
			// gives an empty list.
			while (rs.next()) {
				IdSyncKey key = new IdSyncKey(rs.getInt(1), rs.getInt(2));
				k.add(key);
			}

			return k;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} finally {
				ps.close();
			}
		}
	}
}
