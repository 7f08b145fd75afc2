package oms.ods.syncml.datastore.msgfolder;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

/**
 * Sync of the message folders (./msg_folders), items are folders in MsgFolderXml form.
 */
public class MsgFolderPimSync extends GeneralPimSync {

	public MsgFolderPimSync(Connection conn) {
		super(conn, "FOLDER_SYNC_KEY", MsgFolderOperator.instance(),
				new VMsgFolderOperator(), "text/xml");
	}
}
