package oms.ods.plugin.outlook.datastore.tasks;

import oms.mapi.OutlookTaskItem;
import oms.ods.plugin.outlook.interop.OutlookInteropBase;

//提供read,write outlook当中的Task item的方法

public class TasksOutlookOperator extends OutlookInteropBase
{
    @SuppressWarnings("unused")
    private static final String TAG = "TasksOutlookOperator";

    @SuppressWarnings("unused")
    private static final long MAX_SIZE = 79870636800000L;

    public TasksOutlookOperator(String strProfile, String strAlias, String strPasswd)
    {
        // Passes the profile and credentials unchanged to the base class.
        super(strProfile, strAlias, strPasswd);
    }

    /**
     * add local data item into outlook
     * 
     * @param ti
     *            prepare added outlookTaskItem object
     * @return return OutlookTaskItem object for addition
     */
    public OutlookTaskItem addItemToOutlook(OutlookTaskItem ti)
    {
        mOperator.addTask(ti);
        // Returns the same instance that was passed in.
        return ti;
    }

    /**
     * 根据索引项修改Outlook空间的Item块
     * 
     * @param strID
     *            对应的 outlook 的 desktop 的 Item 的 ID
     * @param ti
     *            被改变的 ti 的数据信息
     * @return true for success, otherwise false.
     */
    public boolean modifyItemInOutlook(String strID, OutlookTaskItem ti)
    {
        // Overwrites the item's EntryId, so the update always targets strID whatever id the item
        // carried before.
        ti.EntryId = strID;
        return mOperator.updateTask(ti);
    }

    /**
     * 根据索引项获得Outlook空间的Item块
     */
    public OutlookTaskItem getOutlookItemById(String strID)
    {   
        // Loads a task by its Outlook entry id.
        return mOperator.getTask(strID);
    }

    /**
     * Deleteitem from the outlook.
     * 
     * @param strID
     *            the item id.
     * @return true for success, otherwise false.
     */
    public boolean deleteItemOutlook(String strID)
    {
        return mOperator.deleteTask(strID);
    }

    /**
     * Search Tasks items matching the given item
     * @param taskItem
     * @return ids of the matching items
     */
    public String[] search(OutlookTaskItem taskItem) {
        // Returns candidate ids only; OutlookTaskOperator.getSameObjId then removes mapped ids and
        // compares each remaining item.
        return mOperator.searchTask(taskItem);
    }
}
