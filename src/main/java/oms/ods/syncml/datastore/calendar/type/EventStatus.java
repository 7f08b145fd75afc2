package oms.ods.syncml.datastore.calendar.type;

/**
 * Event states, used to judge whether an event
 * still takes part in the sync operation
 */
public class EventStatus {
	 /**
     * Event still takes part in the sync operation
     */
	public  static final String  STATUS_NO_DELETE="0";
	/**
     * Event has been deleted
     */
	public  static final String  STATUS_DELETE="1";
}
