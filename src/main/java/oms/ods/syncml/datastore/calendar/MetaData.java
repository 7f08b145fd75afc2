/*
 * Reads and writes one settings row through the JDBC connection it is given, with both calls held
 * under one static lock so they never run at the same time in this process. The write tries an
 * UPDATE first and inserts only when nothing changed, so the first write creates the row. SQL
 * failures are logged and not thrown, so a failed read returns defaults and a failed write leaves
 * the table as it was.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.OdsLog;

/**
 * The one row of Calendar_MetaData: the time zone and the time range over which instances (and
 * busy bits) have been expanded. Zeros mean nothing was expanded yet.
 */
public class MetaData {
	private static final String TAG = "MetaData";
	/**
	 * Static, so every MetaData instance, whatever connection it holds, takes turns on the same
	 * lock.
	 */
	private static final Object LOCK = new Object();

	public static class Fields {
		public String timezone;
		public long minInstance;
		public long maxInstance;
		public int minBusyBits;
		public int maxBusyBits;
	}

	private Connection mConn;

	public MetaData(Connection conn) {
		mConn = conn;
	}

	/**
	 * Takes the row with the lowest ID; with no row or an SQL error the fields keep their defaults
	 * (null time zone, all zeros), which callers read as nothing expanded yet.
	 */
	public Fields getFieldsLocked() {
		Fields fields = new Fields();
		synchronized (LOCK) {
			try {
				PreparedStatement ps = mConn.prepareStatement(
						"SELECT localTimezone,minInstance,maxInstance,minBusyBits,maxBusyBits FROM Calendar_MetaData ORDER BY ID");
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					fields.timezone = rs.getString(1);
					fields.minInstance = rs.getLong(2);
					fields.maxInstance = rs.getLong(3);
					fields.minBusyBits = rs.getInt(4);
					fields.maxBusyBits = rs.getInt(5);
				}
				rs.close();
				ps.close();
			} catch (SQLException e) {
				OdsLog.e(TAG, "read failed: " + e);
			}
		}
		return fields;
	}

	/**
	 * The UPDATE has no WHERE clause, so it rewrites every row in the table.
	 */
	public void writeLocked(String tz, long minInstance, long maxInstance, int minBusyBits, int maxBusyBits) {
		synchronized (LOCK) {
			try {
				PreparedStatement ps = mConn.prepareStatement(
						"UPDATE Calendar_MetaData SET localTimezone=?,minInstance=?,maxInstance=?,minBusyBits=?,maxBusyBits=?");
				set(ps, tz, minInstance, maxInstance, minBusyBits, maxBusyBits);
				int rows = ps.executeUpdate();
				ps.close();
				// No row was updated, so the table was empty and the row is inserted.
				if (rows == 0) {
					ps = mConn.prepareStatement(
							"INSERT INTO Calendar_MetaData (localTimezone,minInstance,maxInstance,minBusyBits,maxBusyBits) VALUES (?,?,?,?,?)");
					set(ps, tz, minInstance, maxInstance, minBusyBits, maxBusyBits);
					ps.executeUpdate();
					ps.close();
				}
			} catch (SQLException e) {
				OdsLog.e(TAG, "write failed: " + e);
			}
		}
	}

	/**
	 * The parameter order matches the column order of both the UPDATE and the INSERT.
	 */
	private static void set(PreparedStatement ps, String tz, long minInstance, long maxInstance,
			int minBusyBits, int maxBusyBits) throws SQLException {
		ps.setString(1, tz);
		ps.setLong(2, minInstance);
		ps.setLong(3, maxInstance);
		ps.setInt(4, minBusyBits);
		ps.setInt(5, maxBusyBits);
	}
}
