/*
 * Inserts calendar attendee rows into the Attendees table through the JDBC connection held by
 * DatabaseOperator. instance() lazily creates one shared operator on its first call and keeps the
 * connection returned at that moment; add binds one attendee's fields and returns the new row's
 * generated key.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.syncml.db.DatabaseOperator;

public class AttendeeOperator {

    private static AttendeeOperator mInstance;

    private Connection mConn;

    AttendeeOperator(Connection conn) {
        mConn = conn;
    }

    /**
     * The connection is captured only once; later calls reuse the same operator even if
     * DatabaseOperator's connection changes.
     */
    public static AttendeeOperator instance() {
        if (null == mInstance) {
            mInstance = new AttendeeOperator(DatabaseOperator.instance().getConn());
        }

        return mInstance;
    }

    /**
     * Returns the first generated key as an int, or 0 when the driver returns no key row.
     * SQLExceptions from prepare or execute propagate to the caller.
     */
    public int add(CalendarStruct.Attendee attendee) throws SQLException {
        PreparedStatement statement = mConn
                .prepareStatement(
                        "INSERT INTO Attendees (event_id,attendeeName,attendeeEmail,attendeeStatus,attendeeRelationship,attendeeType) VALUES (?,?,?,?,?,?)",
                        Statement.RETURN_GENERATED_KEYS);

        // Parameter positions follow the column list in the INSERT text; status is bound as a
        // long, relationship and type as ints.
        statement.setLong(1, attendee.getEventId());
        statement.setString(2, attendee.getName());
        statement.setString(3, attendee.getEmail());
        statement.setLong(4, attendee.getStatus());
        statement.setInt(5, attendee.getRelationship());
        statement.setInt(6, attendee.getType());

        statement.executeUpdate();

        int id = 0;
        ResultSet r = statement.getGeneratedKeys();
        if (r.next()) {
            id = r.getInt(1);
        }
        r = null;
        statement.close();
        statement = null;

        return id;
    }
}
