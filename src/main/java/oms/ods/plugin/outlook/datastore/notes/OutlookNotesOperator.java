/*
 * Adapts NotesOutlookOperator to IOutlookOperator, casting generic item data to OutlookNoteItem
 * and forwarding each call. getSameObjId also reads the MAP table through the supplied connection.
 * It uses that table to find an Outlook note equal to a client note that no mapping row for the
 * device sync source already claims.
 */
package oms.ods.plugin.outlook.datastore.notes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookNoteItem;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.IdSyncKey;

public class OutlookNotesOperator implements IOutlookOperator
{
    /**
     * Created once in the constructor from the profile and credentials and used by every method.
     */
    private NotesOutlookOperator op;
    
    public OutlookNotesOperator(String strProfile, String strAlias, String strPasswd)
    {
        op = new NotesOutlookOperator(strProfile, strAlias, strPasswd);
    }

    @Override
    public BaseOutlookItemData add(BaseOutlookItemData data)
    {
        // Returns the same object that was passed in, after it has been handed to addNote.
        op.addItemOutlook((OutlookNoteItem)data);
        return data;
    }

    @Override
    public boolean delete(String id)
    {
        return op.deleteItemOutlook(id);
    }

    @Override
    public BaseOutlookItemData load(String id)
    {
        return op.getItemOutlook(id);
    }

    @Override
    public BaseOutlookItemData update(String id, BaseOutlookItemData newData)
    {
        OutlookNoteItem note = (OutlookNoteItem) newData;
        // modifyItemOutlook writes id into the item's entryId before updating, so the caller's
        // object is changed; a failed update yields null.
        boolean result = op.modifyItemOutlook(id, note);
        return result?note:null;
    }

    @Override
    public void deleteAll()
    {
        op.deleteAllItemsInOutlook();
    }

    @Override
    public void init()
    {
        op.initFolder();
    }

    @Override
    public void release()
    {
        op.releaseFolder();
    }

    @Override
    public List<IdSyncKey> getCurSyncKeys()
    {
        return op.getCurrentItemsInOutlook();
    }

    @Override
    public String getSyncKey(String id)
    {
        return op.getItemSyncKey(id);
    }

    /**
     * Finds an Outlook note equal to the given one that is not yet mapped.
     */
    @Override
    public String getSameObjId(BaseOutlookItemData data, Connection conn, int deviceSyncSourceId)
    {
        String result = null;
        OutlookNoteItem clientNote = (OutlookNoteItem)data;
        String[] oArray = op.search(clientNote);
        // A null or empty search result ends the lookup with null before any SQL runs.
        if(oArray == null || oArray.length <= 0)
            return result;
        ArrayList<String> availList = new ArrayList<String>(oArray.length);
        for(String s: oArray)
        {
            availList.add(s);
        }
        // Sorting puts candidates in ascending string order, so when several unmapped notes match,
        // the smallest id is returned.
        Collections.sort(availList);
        String avail = "SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)";
        PreparedStatement ps = null;
        try
        {
            ps = conn.prepareStatement(avail);
            ps.setInt(1, deviceSyncSourceId);
            ResultSet rs = ps.executeQuery();
            // Each row removes one occurrence of an already mapped id. Example: search gives
            // ["B","A","C"] and MAP holds "A", so "B" then "C" are loaded and compared.
            while(rs.next())
            {
                String entryId = rs.getString(1);
                availList.remove(entryId);
            }
            rs.close();
            ps.close();
            for(String entryId: availList)
            {
                OutlookNoteItem oNote = op.getItemOutlook(entryId);
                // Only a compareTo result of zero counts as the same note, and the loop stops at
                // the first match.
                if(clientNote.compareTo(oNote) == 0)
                {
                    result = entryId;
                    break;
                }
            }
        } catch (SQLException e)
        {
            // Every JDBC call happens before the matching loop, so on an SQLException result is
            // still null and null is returned.
            e.printStackTrace();
        } finally
        {
            // ps is null when prepareStatement threw; on the normal path it is closed a second
            // time, which JDBC treats as a no-op.
            if (ps != null)
            {
                try
                {
                    ps.close();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
