/*
 * Sets up note synchronization by handing GeneralPimSync the shared NotesOperator, a vNote
 * converter, the NOTE_SYNC_KEY table and the text/x-vnote type.
 */
package oms.ods.syncml.datastore.notes;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

public class NotesInterface extends GeneralPimSync {

	private static final String DATA_TYPE = "text/x-vnote";
	
	public NotesInterface(Connection conn) 
	{
		super(conn, "NOTE_SYNC_KEY", NotesOperator.instance(), 
				new VNotesOperator(), DATA_TYPE);
	}

}
