/*
 * Interface for stepping through recurrence values returned as longs.
 */
package oms.ods.syncml.datastore.calendar;

public interface IRecurIterator {

	long getNext();
	
	long getNowTime();
	long getStartTime();
	
	boolean isStartTimeLegal();
}
