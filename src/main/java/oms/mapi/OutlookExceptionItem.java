package oms.mapi;

/**
 * One changed occurrence of a recurring appointment: the fields an exception may override.
 * Body is RTF.
 */
public class OutlookExceptionItem {
	public String Subject;
	public String Location;
	public boolean ReminderSet;
	public int ReminderDelta;
	public byte[] Body;
	public long StartTimeUtc;
	public long EndTimeUtc;
	public long StartTimeLocal;
	public long EndTimeLocal;
}
