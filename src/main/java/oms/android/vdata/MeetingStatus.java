/*
 * Integer codes telling whether an item is a meeting, or a received or canceled one.
 */
package oms.android.vdata;

public class MeetingStatus {
	public static final Integer IS_NOT_A_MEETING					= 0;
	public static final Integer IS_A_MEETING						= 1;
	public static final Integer MEETING_RECEIVED						= 2;
	public static final Integer MEETING_CANCELED						= 3;
}
