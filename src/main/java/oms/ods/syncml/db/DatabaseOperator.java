/*
 * Holds the process-wide JDBC connection to the embedded Derby database. instance() builds the
 * single operator on first use, and init opens the connection through CreateDatabaseHelper, which
 * builds or migrates the catalogs.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.SQLException;

import oms.ods.OdsLog;
import oms.ods.syncml.StorePath;

public class DatabaseOperator {

	private Connection mConn;

	private final static String TAG = "DatabaseOperator";

	/**
	 * create=true makes Derby create the odsdb database under the user data path when it is
	 * absent. collation=TERRITORY_BASED orders strings by locale.
	 */
	private final static String DRIVER_URL = "jdbc:derby:"
			+ StorePath.getUserDataPath()
			+ "odsdb;create=true;collation=TERRITORY_BASED";

	private static DatabaseOperator mInstance = null;

	private DatabaseOperator() {

	}

	/**
	 * mInstance is assigned only after init succeeds, so a failed connect throws and the next call
	 * tries again.
	 */
	public static DatabaseOperator instance() {
		if (mInstance == null) {
			final DatabaseOperator operator = new DatabaseOperator();
			try {
				operator.init();
			} catch (SQLException e) {
				throw new RuntimeException("Cannot create database connection.");
			}
			mInstance = operator;
		}

		return mInstance;
	}

	public Connection getConn() {
		return mConn;
	}

	private void init() throws SQLException {
		OdsLog.d(TAG, "init");
		
		final CreateDatabaseHelper instance = new CreateDatabaseHelper(
				DRIVER_URL);
		mConn = instance.connect();
	}

	/**
	 * mInstance is kept, so later instance() calls return this same operator, and getConn then
	 * returns the closed connection.
	 */
	public void release() throws SQLException {
		mConn.close();
	}
}
