/*
 * Thin contact layer over the inherited mOperator: each method passes an entry id or an
 * OutlookContactItem straight to the matching contact call. The add and modify paths call
 * buildEmails on the item first, so its e-mail data is built before the item is handed over.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import oms.mapi.OutlookContactItem;
import oms.ods.plugin.outlook.interop.OutlookInteropBase;

public class ContactsOutlookOperator extends OutlookInteropBase {

	private static final String TAG = "ContactsOutlookOperator";
	
	public ContactsOutlookOperator(String storeName, String folderName, String password) {
		super(storeName, folderName, password);
	}

	
	public OutlookContactItem getItemOutlook(String id) {
		return mOperator.getContact(id);
	}

	public OutlookContactItem addItemOutlook(OutlookContactItem nativeItem) {
		nativeItem.buildEmails();
		mOperator.addContact(nativeItem);
		
		return nativeItem;
	}

	public boolean deleteItemOutlook(String id) {
		return mOperator.deleteContact(id);
	}
	
	public boolean modifyItemOutlook(String id, OutlookContactItem nativeItem){		
		// The id argument overwrites any EntryId the item already carried, so updateContact
		// targets the entry named by the caller.
		nativeItem.EntryId = id;

		nativeItem.buildEmails();
		return mOperator.updateContact(nativeItem);
	}

	public String[] search(OutlookContactItem nativeItem) {
		return mOperator.searchContact(nativeItem);
	}
}
