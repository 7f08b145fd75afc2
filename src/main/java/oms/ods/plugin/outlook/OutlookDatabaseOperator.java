/*
 * Holds one process-wide Derby connection to the outlookdb database under the user data path,
 * opened on the first instance() call. init opens the connection with create=true, so Derby
 * creates the database if it is absent. checkTables then lists the existing tables and calls
 * createTable when there are none, or alterTable otherwise.
 */
package oms.ods.plugin.outlook;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.OdsLog;
import oms.ods.syncml.StorePath;

public class OutlookDatabaseOperator {
  private static final String TAG = "DatabaseOperator";
  private static final String DRIVER_URL = "jdbc:derby:"
      + StorePath.getUserDataPath() + "outlookdb;" + "create=true";

  private Connection mConn;

  private static OutlookDatabaseOperator mInstance;

  private OutlookDatabaseOperator() {
  }

  /**
   * Builds and initializes the instance lazily; mInstance is set only after init succeeds, and a
   * failing init surfaces as a RuntimeException.
   */
  public static OutlookDatabaseOperator instance() {
    if (mInstance == null) {
      OutlookDatabaseOperator operator = new OutlookDatabaseOperator();
      try {
        operator.init();
      } catch (SQLException e) {
        e.printStackTrace();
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
    mConn = DriverManager.getConnection(DRIVER_URL);
    checkTables();
  }

  public void release() throws SQLException {
    mConn.close();
  }

  private void checkTables() throws SQLException {
    OdsLog.d(TAG, "checkTables");
    DatabaseMetaData dbmd = mConn.getMetaData();
    // Specify the type of object; in this case we want tables
    String[] types = { "TABLE" };
    // A null catalog, schema and name pattern lists every table in the database; columns 3 and 4
    // are the JDBC TABLE_NAME and TABLE_TYPE.
    ResultSet rs = dbmd.getTables(null, null, null, types);
    boolean firstRun = false;
    try {
      while (rs.next()) {
        // Set as soon as any table is seen, so firstRun being true means tables already exist.
        firstRun = true;
        String tableName = rs.getString(3);
        String tableType = rs.getString(4);
        OdsLog.d(TAG, "name:"+tableName + "\ttype:" + tableType);
      }
    } finally {
      rs.close();
    }
    if (!firstRun) {
      CreateDatabaseHelper.createTable(mConn);
    } else {
      CreateDatabaseHelper.alterTable(mConn);
    }
  }
}
