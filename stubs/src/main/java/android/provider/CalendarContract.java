/*
 * Stand-in for Android's android.provider.CalendarContract, which no registry serves: the event
 * status and availability values the calendar sync uses, as compile-time constants (case labels).
 */
package android.provider;

public final class CalendarContract {

	public static final class Events {
		public static final int STATUS_TENTATIVE = 0;
		public static final int STATUS_CANCELED = 2;
		public static final int AVAILABILITY_BUSY = 0;
		public static final int AVAILABILITY_FREE = 1;
	}
}
