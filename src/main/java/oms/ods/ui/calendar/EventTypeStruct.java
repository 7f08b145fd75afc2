package oms.ods.ui.calendar;

import java.util.Date;

/**
 * Mutable holder with public fields and no validation.
 */
public class EventTypeStruct {
	//************************************
	// structure for saving the event data
	//************************************
	public int eventType;
	public Date date;
	public boolean isList;
}
