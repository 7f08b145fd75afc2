/*
 * Connects email accounts to the generic PIM sync framework, keyed in EMAIL_ACCOUNT_SYNC_KEY and
 * exchanged as text/xml through EmailAccountOperator and VEmailAccountOperator.
 */
package oms.ods.syncml.datastore.email.account;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

public class EmailAccountInterface extends GeneralPimSync {
	private static final String DATA_TYPE = "text/xml";

	public EmailAccountInterface(final Connection conn) {
		super(conn, "EMAIL_ACCOUNT_SYNC_KEY", new EmailAccountOperator(conn),new VEmailAccountOperator(), DATA_TYPE);
	}
}
