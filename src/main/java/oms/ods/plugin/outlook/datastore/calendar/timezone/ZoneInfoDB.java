package oms.ods.plugin.outlook.datastore.calendar.timezone;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.TimeZone;

/**
 * Looks up region time zones by id in the JDK's time zone data.
 */
public class ZoneInfoDB {

	/**
	 * Null for an id that names no region zone (e.g. the old three-letter ids).
	 */
	public static TimeZone getTimeZone(String id) {
		if (id == null) {
			return null;
		}
		try {
			return new ZoneInfo(ZoneId.of(id));
		} catch (DateTimeException e) {
			return null;
		}
	}
}
