/*
 * Adapts one Outlook folder to the SyncML IPimSyncInterface by joining two parts. A composer
 * converts between raw item bytes and BaseOutlookItemData, and an operator reads and writes that
 * data in Outlook. Incoming bytes are parsed, then added or updated. Outgoing items are loaded,
 * then composed into a SyncServerItem tagged with the fixed data type. init and release pass
 * straight to the operator, and the connection is used only when slowSyncAdd looks for a matching
 * existing item.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.ISyncServerItem;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.IPimSyncInterface;
import oms.ods.syncml.datastore.SlowSyncAddResult;
import oms.ods.syncml.datastore.SyncServerItem;

public class GeneralOutlookPimSync implements IPimSyncInterface {

    private IOutlookOperator mOutlookOperator;
    
    private IOutlookDataComposer mDataOperator;
    
    private String mDataType;

    private Connection mConn;
    
    public GeneralOutlookPimSync(Connection conn, 
                                 IOutlookOperator outlookOperator, 
                                 IOutlookDataComposer dataOperator,
                                 String dataType) 
    {
        mConn = conn;
        mOutlookOperator = outlookOperator;
        mDataOperator = dataOperator;
        mDataType = dataType;
    }

    /**
     * 添加项目
     * 
     */
    @Override
    public String add(byte[] data)
    {
        // A null from either parsing or the Outlook add returns null instead of an id.
        BaseOutlookItemData dataitem = mDataOperator.parse(data);
        if (dataitem == null)
            return null;
        BaseOutlookItemData result = mOutlookOperator.add(dataitem);
        if (result == null)
            return null;
        return result.getId();
    }

    /**
     * 删除项目
     * 
     */
    @Override
    public boolean delete(String locId)
    {
        // Returns true whatever the operator does.
        mOutlookOperator.delete(locId);
        return true;
    }

    /**
     * 删除所有项目
     * 
     */
    @Override
    public void deleteAll()
    {
        mOutlookOperator.deleteAll();
    }

    /**
     * 更新ISyncMLSyncItem，生成添加or更新of项目，
     * @param locId本地id
     * @param isAdd是否为添加动作
     * @return 返回新建立的ISyncMLSyncItem
     */
    private ISyncServerItem addReplaceItem(String locId, String remId, boolean isAdd)
    {
        byte[] data = null;
        // If the item can't be loaded, the server item still goes out with null data. The local id
        // is set only for adds, and an update carries the remote id instead. For example,
        // genUpdateItem("L1", "R1") yields localId null, remId R1 and action 1.
        BaseOutlookItemData dataitem = mOutlookOperator.load(locId);
        if (dataitem != null)
        {
            data = mDataOperator.compose(dataitem);
        }
        String localId = null;
        if (isAdd) {
            localId = locId;
        }
        // 0: 添加, 1: 更新
        return new SyncServerItem(localId, remId, mDataType, 
                isAdd ? 0 : 1, data);
    }

    /**
     * 生成添加项目
     * 
     */
    @Override
    public ISyncServerItem genAddItem(String locId)
    {
        return addReplaceItem(locId, null, true);
    }

    /**
     * 生成删除项目
     * 
     */
    @Override
    public ISyncServerItem genDeleteItem(String remId)
    {
        // 2: 删除
        return new SyncServerItem(null, remId, mDataType, 2, null);
    }

    /**
     * 生成更新项目
     * 
     */
    @Override
    public ISyncServerItem genUpdateItem(String locId, String remId)
    {
        return addReplaceItem(locId, remId, false);
    }

    /**
     * 得到当前的同步key表
     * 
     */
    @Override
    public List<IdSyncKey> getCurSyncKeys() throws SQLException
    {
        // Delegated wholly to the operator; a SQLException from it reaches the caller.
        return mOutlookOperator.getCurSyncKeys();
    }

    /**
     * 得到单个项目的同步key
     * 
     */
    @Override
    public String getSyncKey(String locId) throws SQLException
    {
        return mOutlookOperator.getSyncKey(locId);
    }

    /**
     * 初始化
     * 
     */
    @Override
    public void init() 
    {
        mOutlookOperator.init();
    }

    /**
     * 资源释放
     * 
     */
    @Override
    public void release()
    {
        mOutlookOperator.release();
    }

    /**
     * 慢同步添加一个项目
     * 若Outlook中已存在相同项目，则返回其id，否则添加该项目并返回新id
     * 
     */
    @Override
    public SlowSyncAddResult slowSyncAdd(byte[] data, int devType)
    {
        // action starts at 3 and changes only on success. It becomes 2, with the matching item's
        // id, when getSameObjId finds one using the connection and device type. Otherwise it
        // becomes 0, with the new id, when the add returns an item whose id is not null.
        SlowSyncAddResult result = new SlowSyncAddResult();
        // 3: 失败
        result.action = 3;

        BaseOutlookItemData dataitem = mDataOperator.parse(data);
        if (dataitem != null) 
        {
            String objid = mOutlookOperator.getSameObjId(dataitem, mConn, devType);
            if (objid != null)
            {
                // 2: 已存在
                result.action = 2;
                result.id = objid.toString();
            }
            else
            {
                BaseOutlookItemData resultItem = mOutlookOperator.add(dataitem);
                if (resultItem != null && resultItem.getId() != null)
                {
                    result.id = resultItem.getId();
                    // 0: 添加成功
                    result.action = 0;
                }
            }
        }
        return result;
    }

    /**
     * 更新项目
     * 
     */
    @Override
    public boolean update(String locId, byte[] data)
    {
        // false comes only from the operator's update returning null; data that doesn't parse
        // leaves Outlook untouched.
        BaseOutlookItemData dataitem = mDataOperator.parse(data);
        if (dataitem != null)
        {
            BaseOutlookItemData resultItem = mOutlookOperator.update(locId, dataitem);
            if (resultItem == null)
                return false;
        }
        return true;
    }
}
