/*
 * Callbacks that a parser calls as it starts, as it builds each contact, and at the end.
 */
package oms.android.vdata.card;

public interface EntryHandler {
	
	public abstract void onParsingStart();
	
	public abstract void onEntryCreated(ContactStruct contact);
	
	public abstract void onParsingEnd();

}
