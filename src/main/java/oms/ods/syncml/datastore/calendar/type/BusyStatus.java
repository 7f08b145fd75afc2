package oms.ods.syncml.datastore.calendar.type;

/**
*FreeBusy
*/

public class BusyStatus {
	/** Free*/
	public static final String FREE="0";
	/** Tentative*/
	public static final String TENTATIVE="1";
	/** Busy*/
	public static final String BUSY="2";
	/** Out of office*/
	public static final String OUT_OF_OFFICE="3";
}
