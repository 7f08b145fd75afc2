/*
 * Stand-in for Android's android.text.format.DateUtils, which no registry serves: the time
 * constants the project reads.
 */
package android.text.format;

public final class DateUtils {

	public static final long SECOND_IN_MILLIS = 1000L;
	public static final long MINUTE_IN_MILLIS = 60000L;
	public static final long HOUR_IN_MILLIS = 3600000L;
	public static final long DAY_IN_MILLIS = 86400000L;

	private DateUtils() {
	}
}
