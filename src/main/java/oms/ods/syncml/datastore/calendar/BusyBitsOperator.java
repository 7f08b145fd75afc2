/*
 * Keeps a BusyBits table holding, for each day number, a busy bitmask and an all-day event count.
 * updateBusyBits reads the stored rows for a day range and merges them into the caller's arrays,
 * ORing the bits and adding the counts, then writes back each non-empty day through
 * replaceBusyBits, which deletes that day's row and inserts a new one. A lazily created singleton
 * holds DatabaseOperator's connection, and SQL errors are printed rather than thrown.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.android.vdata.calendar.CalendarStruct.BusyBitsStruct;
import oms.ods.syncml.db.DatabaseOperator;

public class BusyBitsOperator {
    private static BusyBitsOperator mInstance = null;
    /**
     * These indexes serve both as result columns for select * and as insert parameter positions,
     * so they rely on the table's columns being day, busyBits, allDayCount in that order.
     */
    private static final int BUSYBIT_INDEX_DAY = 1;
    private static final int BUSYBIT_INDEX_BUSYBITS = 2;
    private static final int BUSYBIT_INDEX_ALL_DAY_COUNT = 3;

    private Connection mConn;

    BusyBitsOperator(Connection conn) {
        mConn = conn;
    }

    public static BusyBitsOperator instance() {
        if (null == mInstance) {
            mInstance = new BusyBitsOperator(DatabaseOperator.instance().getConn());
        }

        return mInstance;
    }



    /**
     * Both arrays are indexed by day - startDay and are changed in place, with stored values
     * merged into what they already hold. Example: startDay 100, a stored row for day 102 with
     * bits 0x4 and count 1, and busyBits[2] = 0x1 give busyBits[2] = 0x5 and allDayCount[2] one
     * higher.
     */
    public void updateBusyBits(int startDay, int endDay, int[] busyBits, int[] allDayCount) {
        // The day numbers are ints concatenated into the WHERE text, so it holds only digits and
        // operators.
        String query = "day>=" + startDay + " AND day<=" + endDay;

        try {
            PreparedStatement statement = mConn.prepareStatement("select * from BusyBits where " + query);
            ResultSet resultSet = null;
            try {
                resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    int day = resultSet.getInt(BUSYBIT_INDEX_DAY);
                    int busybit = resultSet.getInt(BUSYBIT_INDEX_BUSYBITS);
                    int allday = resultSet.getInt(BUSYBIT_INDEX_ALL_DAY_COUNT);

                    int offset = day - startDay;
                    // A stored day past the end of the arrays throws
                    // ArrayIndexOutOfBoundsException; only SQLException is caught in this method.
                    busyBits[offset] |= busybit;
                    allDayCount[offset] += allday;
                }
            } finally {
                // The finally block closes the result set and the statement even if reading a row
                // fails.
                if (null != resultSet) {
                    resultSet.close();
                    resultSet = null;
                }
                statement.close();
                statement = null;
            }

            // now we have all the busybits for the time span, write back
            // every day that has any
            
            for (int i = 0, len = busyBits.length; i < len; i++) {
                // The loop length comes from busyBits, so allDayCount must be at least as long.
                int busybit = busyBits[i];
                int allday = allDayCount[i];

                // Days that are zero in both arrays are skipped, so this method never removes a
                // stored row.
                if (0 == busybit && 0 == allday) {
                    continue;
                }

                int day = startDay + i;

                BusyBitsStruct bb = new BusyBitsStruct();
                bb.setDay(day);
                bb.setBusyBits(busybit);
                bb.setAllDayCount(allday);

                replaceBusyBits(bb);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row in the table, for all days.
     */
    public void deleteBusyBits() {
        try {
            PreparedStatement statement = mConn.prepareStatement("delete from BusyBits ");

            statement.executeUpdate();
            statement.close();
            statement = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the column index constants as parameter positions, in the same day, busyBits,
     * allDayCount order.
     */
    public void addBusyBits(BusyBitsStruct busyBits) {
        try {
            PreparedStatement statement = mConn.prepareStatement("insert into BusyBits "
                    + "(day,busyBits,allDayCount)" + " values (?,?,?)");

            statement.setInt(BUSYBIT_INDEX_DAY, busyBits.getDay());
            statement.setInt(BUSYBIT_INDEX_BUSYBITS, busyBits.getBusyBits());
            statement.setInt(BUSYBIT_INDEX_ALL_DAY_COUNT, busyBits.getAllDayCount());

            statement.executeUpdate();
            statement.close();
            statement = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored row for the same day before adding the new row.
     */
    public void replaceBusyBits(BusyBitsStruct busyBits) {
        // Deleting first keeps at most one row per day. Each step catches its own SQLException, so
        // the insert runs even if the delete failed.
        deleteBusyBits(busyBits.getDay());
        addBusyBits(busyBits);
    }

    private void deleteBusyBits(int day) {
        try {
            PreparedStatement statement = mConn.prepareStatement("delete from BusyBits where day=?");
            statement.setInt(1, day);
            statement.executeUpdate();
            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
