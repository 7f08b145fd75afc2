package oms.ods.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses supply onCreate and onUpdate. connect keeps one version per schema name in
 * META.DATABASEVERSION.
 */
public abstract class DbOpenHelper
{	
    /**
     * A schema name and the version it should reach. The version must be at least 1, because 0
     * means no row yet.
     */
    public static class Version
    {
        public String name;
        public int version;

        public Version(String name, int version)
        {
            this.name = name;
            this.version = version;
        }
    }
    
    private final String mName;
    private final List<Version> mNewVersion;

    /**
     * Create a helper object for creating, updating and/or opening the database.
     * 
     * @param name
     *            the JDBC URL of the database
     * @param newVersions
     *            the expected versions of the schemas; if a schema is older, {@link #onUpdate} will
     *            be used to upgrade it
     */
    public DbOpenHelper(String name, List<Version> newVersions) throws SQLException
    {
        mName = name;
        mNewVersion = newVersions;
    }

    /**
     * Open a connection to the database and create or upgrade the schemas as needed. If this fails with an
     * SQLException, the changes are rolled back and the connection is still returned. (Make sure to call
     * {@link java.sql.Connection#close} when you no longer need the database.) Errors such as bad permissions or a full disk
     * may cause exceptions.
     * 
     */
    public Connection connect() throws SQLException
    {
        Connection connection = null;
        connection = DriverManager.getConnection(mName);

        boolean oldAutoCommit = connection.getAutoCommit();
        try
        {
            // start a transaction manually
            connection.setAutoCommit(false);

            createVersionTable(connection);
            for (Version v : mNewVersion)
            {
                // This IllegalArgumentException is caught below as a RuntimeException: the work is
                // rolled back and the connection closed before it propagates.
                if (v.version < 1)
                {
                    throw new IllegalArgumentException("Version must be >= 1, was " + v.version);
                }
                int oldVersion = getVersion(connection, v.name);
                // Example: with no stored row the version is 0, so onCreate runs and a row with
                // v.version is inserted. A stored 2 with an expected 3 calls onUpdate(..., 2, 3)
                // and then stores 3. A stored version above the expected one also goes to
                // onUpdate.
                if (oldVersion == 0)
                {
                    onCreate(connection, v.name); // db version begins at 1
                    setVersion(connection, v.name, oldVersion, v.version);
                }
                else if (oldVersion != v.version)
                {
                    onUpdate(connection, v.name, oldVersion, v.version);
                    setVersion(connection, v.name, oldVersion, v.version);
                }
            }

            connection.commit();
        }
        catch (SQLException e)
        {
            // On an SQL failure the work is rolled back and the connection is still returned,
            // without rethrowing.
            e.printStackTrace();
            connection.rollback();
        }
        catch (RuntimeException e)
        {
            try
            {
                connection.rollback();
            }
            finally
            {
                connection.close();
            }
            throw e;
        }
        finally
        {
            // restore the default state
            if (!connection.isClosed())
            {
                connection.setAutoCommit(oldAutoCommit);
            }
        }

        return connection;
    }

    private void setVersion(Connection connection, String name, int oldVersion, int newVersion) throws SQLException
    {
        PreparedStatement stmt;
        // 0 stands for no existing row, so the first write inserts. NAME has no unique constraint,
        // and getVersion reads only the first matching row.
        if (oldVersion == 0)
        {
            stmt = connection.prepareStatement("INSERT INTO META.DATABASEVERSION (NAME,VERSION) VALUES(?,?)");
            stmt.setString(1, name);
            stmt.setInt(2, newVersion);
        }
        else
        {
            stmt = connection.prepareStatement("UPDATE META.DATABASEVERSION SET VERSION=? WHERE (NAME=?)");
            stmt.setInt(1, newVersion);
            stmt.setString(2, name);
        }
        stmt.executeUpdate();
        stmt.close();
    }

    private int getVersion(Connection connection, String name) throws SQLException
    {
        // Returns 0 both when no row exists and when VERSION is SQL NULL, since getInt maps NULL
        // to 0.
        int version = 0;
        PreparedStatement stmt = connection
                .prepareStatement("SELECT version FROM META.DATABASEVERSION WHERE (NAME=?)");
        stmt.setString(1, name);
        ResultSet rs = stmt.executeQuery();
        if (rs.next())
        {
            version = rs.getInt(1);
        }
        rs.close();
        stmt.close();
        return version;
    }

    private void createVersionTable(Connection connection) throws SQLException
    {
        // Upper-case names match how unquoted identifiers are stored. The table is created inside
        // connect's transaction.
        ResultSet rs = connection.getMetaData().getTables("META", null, "DATABASEVERSION", new String[] { "TABLE" });
        if (!rs.next())
        {
            Statement stmt = connection.createStatement();
            stmt.executeUpdate("CREATE TABLE META.DATABASEVERSION (NAME VARCHAR(50) NOT NULL,VERSION INTEGER)");
            stmt.close();
        }
        rs.close();
    }

    /**
     * Called when the database is created for the first time. This is where the creation of tables and the initial
     * population of the tables should happen.
     * 
     * @param connection
     *            the database connection
     * @param name
     *            the name of the new schema (the version name)
     * @throws SQLException
     */
    protected abstract void onCreate(Connection connection, String name) throws SQLException;

    /**
     * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add
     * tables, or do anything else it needs to upgrade to the new schema version.
     * 
     * @param connection
     *            the database connection
     * @param name
     *            the name of the schema (the version name)
     * @param oldVersion
     *            the old database version
     * @param newVersion
     *            the new database version
     * @throws SQLException
     */
    protected abstract void onUpdate(Connection connection, String name, int oldVersion, int newVersion) throws SQLException;

    public static HashSet<String> getTriggers(Connection connection) throws SQLException
    {
        HashSet<String> ret = new HashSet<String>();
        Statement stmt = connection.createStatement();
        // Reads trigger names from every schema.
        ResultSet rs = stmt.executeQuery("SELECT TRIGGERNAME FROM SYS.SYSTRIGGERS");
        while (rs.next())
        {
            ret.add(rs.getString(1));
        }
        stmt.close();
        return ret;
    }
    
    public static void dropTriggers(String[] tables, Connection connection) throws SQLException
    {
        // A null or empty array does nothing. Each entry is taken as a trigger name and dropped
        // only if a trigger with exactly that name exists.
        if((null != tables) && (tables.length>0)){
            HashSet<String> triggers = getTriggers(connection);
            Statement stmt = connection.createStatement();
            for (String table : tables)
            {
                if(triggers.contains(table)){
                    stmt.executeUpdate("DROP TRIGGER " + table);
                }
            }
            stmt.close();
        }        
    }
    
    public static void dropIndexes(String[] tables, Connection connection) throws SQLException
    {
        if((null != tables) && (tables.length>0)){
            DatabaseMetaData meta = connection.getMetaData();
            for (String table : tables)
            {
                dropTableIndexes(table, meta, connection);
            }
        }
    }

    static void dropTableIndexes(String tableName, DatabaseMetaData meta, Connection connection) throws SQLException
    {
        List<String> indexes = getIndexes(tableName, meta, connection);
        Statement stmt;
        // A statement is created only when there is something to drop.
        if (indexes.size() > 0)
        {
            stmt = connection.createStatement();
            for (String index : indexes)
            {
                stmt.executeUpdate("DROP INDEX " + index);
            }
            stmt.close();
        }
    }

    public static List<String> getIndexes(String tableName, DatabaseMetaData meta, Connection connection) throws SQLException
    {
        List<String> ret = new ArrayList<String>();
        // Looks only in schema APP; unique=false lists every index, not just unique ones.
        ResultSet indexes = meta.getIndexInfo("APP", null, tableName, false, false);
        while (indexes.next())
        {
            String index = indexes.getString("INDEX_NAME");
            // Statistic rows have a null INDEX_NAME, and a multi-column index appears once per
            // column, hence the null and duplicate checks. Names starting with SQL are left out.
            if ((index != null) && !index.startsWith("SQL") && !ret.contains(index))
            {
                ret.add(index);
            }
        }
        indexes.close();
        return ret;
    }
}
