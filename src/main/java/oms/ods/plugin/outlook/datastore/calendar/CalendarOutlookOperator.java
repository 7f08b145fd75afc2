package oms.ods.plugin.outlook.datastore.calendar;

import oms.mapi.OutlookCalendarItem;
import oms.ods.plugin.outlook.interop.OutlookInteropBase;

/**
 * The Calendar operator used to operator the outlook data
 */
public class CalendarOutlookOperator extends OutlookInteropBase {
	private static final String TAG = "CalendarOutlookOperator";

	/**
	 * The constructor of the class
	 * 
	 * @param catId
	 *            category id
	 * @param catName
	 *            category name
	 * @param objType
	 *            type of the class
	 */
	public CalendarOutlookOperator(String catId, String catName, String objType) {
		// The ids and type are kept by OutlookInteropBase; mOperator comes from there.
		super(catId, catName, objType);
	}

	/**
	 * Add one calendar information to the outlook
	 * 
	 * @param item
	 *            the OutlookCalendarItem object
	 */
	public OutlookCalendarItem addItemToOutlook(OutlookCalendarItem item) {
		// Returns the argument itself, not an item read back from Outlook.
		this.mOperator.addCalendar(item);
		return item;
	}

	/**
	 * Get one OutlookCalendarItem from outlook
	 * 
	 * @param id
	 *            the calendar id
	 * @return the OutlookCalendarItem object
	 */
	public OutlookCalendarItem getOutlookItemById(String id) {
		return this.mOperator.getCalendar(id);
	}

	/**
	 * Modify the OutlookCalendarItem in outlook
	 * 
	 * @param entryId
	 *            the EntryId of OutlookCalendarItem
	 * @param item
	 *            the one OutlookCalendarItem object
	 * @return true mean success, false failed
	 */
	public boolean modifyItemInOutlook(String entryId, OutlookCalendarItem item) {
		// Overwrites the caller's EntryId so the update targets entryId, whatever id the item held
		// before.
		item.EntryId = entryId;
		return this.mOperator.updateCalendar(item);
	}

	/**
	 * Delete one OutlookCalendarItem from outlook
	 * 
	 * @param entryId
	 *            the EntryId of OutlookCalendarItem
	 * @return true means success
	 */
	public boolean deleteItemOutlook(String entryId) {
		return this.mOperator.deleteCalendar(entryId);
	}

	/**
	 * Search the calendar in the outlook according to the argument
	 * 
	 * @param item
	 *            An "example" calendar OutlookCalendarItem object
	 * @return an entryId array
	 */
	public String[] search(OutlookCalendarItem item) {
		// Matching uses the fields set in item; the result is whatever searchCalendar returns.
		return this.mOperator.searchCalendar(item);
	}
}
