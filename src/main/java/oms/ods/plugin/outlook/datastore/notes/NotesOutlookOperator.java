package oms.ods.plugin.outlook.datastore.notes;

import oms.mapi.OutlookNoteItem;
import oms.ods.plugin.outlook.interop.OutlookInteropBase;

/**
 * Note-specific wrapper over the interop base; every method hands its call directly to the shared
 * mOperator and adds no checks of its own.
 */
public class NotesOutlookOperator extends OutlookInteropBase 
{
    @SuppressWarnings("unused")
    private static final String TAG = "NotesOutlookOperator";
    
    public NotesOutlookOperator(String strProfile, String strAlias, String strPasswd)
    {
        super(strProfile, strAlias, strPasswd);
    }

    public OutlookNoteItem getItemOutlook(String strID)
    {
        return mOperator.getNote(strID);
    }

    /**
     * 添加note
     * @param noteItem
     * @return the added note
     */
    public OutlookNoteItem addItemOutlook(OutlookNoteItem noteItem)
    {
        mOperator.addNote(noteItem);
        // Returns the same instance that was passed in.
        return noteItem;
    }

    public boolean modifyItemOutlook(String strID, OutlookNoteItem noteItem)
    {
        // Overwrites the item's own entryId, so the update always targets strID whatever id the
        // item carried before.
        noteItem.entryId = strID;
        return mOperator.updateNote(noteItem);
    }

    /**
     * 删除note
     * @param strID
     * @return true for success, otherwise false.
     */
    public boolean deleteItemOutlook(String strID)
    {
        return mOperator.deleteNote(strID);
    }

    /**
     * Search Notes items matching the given item
     * @param noteItem
     * @return ids of the matching items
     */
    public String[] search(OutlookNoteItem noteItem) {
        return mOperator.searchNote(noteItem);
    }
}
