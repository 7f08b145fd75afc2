/*
 * Declares integer-id storage operations for one kind of personal record; every method may fail
 * with an SQLException from the database.
 */
package oms.ods.syncml.datastore;

import java.sql.SQLException;

public interface IPimOperator {

	/**
	 * @return newId
	 */
	public int add(Object obj) throws SQLException;

	public boolean delete(int id) throws SQLException;

	public boolean update(int id, Object obj) throws SQLException;

	public Object load(int id) throws SQLException;

	public SameObjId getSameObjId(Object obj, int deviceSyncSourceId)
			throws SQLException;

	public void deleteAll() throws SQLException;
}
