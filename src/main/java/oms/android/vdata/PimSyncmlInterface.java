/*
 * Contract to add, update, delete and load items of type T by long id, or from a JDBC result row.
 */
package oms.android.vdata;

import java.sql.ResultSet;

public interface PimSyncmlInterface<T>
{
	public long add(T obj);

	public long add(T obj, long id);

	public boolean update(long id, T obj);

	public boolean delete(long id);
	
	public T load(long id);

	public T load(ResultSet rs);

}
