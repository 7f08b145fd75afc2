/*
 * Wraps a MapiOperator bound to one profile, store and folder, so that Outlook items can be listed
 * with their keys or deleted, and the folder can be opened and closed. initFolder runs init, logon
 * and openFolder in that order. releaseFolder closes the folder, then waits while tasklist shows
 * more than one OUTLOOK.EXE process, then logs off and releases. getCurrentItemsInOutlook turns
 * the operator's id/key pairs into a sorted IdSyncKey list.
 */
package oms.ods.plugin.outlook.interop;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import oms.mapi.MapiOperator;
import oms.mapi.OutlookIdSyncKey;
import oms.ods.syncml.IdSyncKey;

/**
 * <p>Title: OutlookInteropBase</p>
 * <p>Description: 与outlook交互的类</p>
 *
 */
public abstract class OutlookInteropBase {

	private static final String TAG = "OutlookInteropBase";

	private String folderId;
    
	private String profile;

	private String store;
	
	/**
	 * Created once per instance in the constructor and shared with subclasses; every method here
	 * goes through it.
	 */
	protected MapiOperator mOperator;

	public OutlookInteropBase(String profile, String store, String folderId) 
	{
		this.profile = profile;
		this.store = store;
		this.folderId = folderId;
		mOperator = new MapiOperator();
	}

	public List<IdSyncKey> getCurrentItemsInOutlook()
	{
		List<IdSyncKey> items = new LinkedList<IdSyncKey>();
		// A null array gives an empty list. Each numeric key becomes its decimal string, so key 42
		// becomes "42". The sort relies on IdSyncKey's natural order.
		OutlookIdSyncKey[] outlookItems = mOperator.getItems();
		if (outlookItems != null)
		{
			for (OutlookIdSyncKey it:outlookItems) 
			{
				items.add(new IdSyncKey(it.id, Long.toString(it.key)));
			}
		}
		Collections.sort(items);
		return items;
	}

	public void deleteAllItemsInOutlook()
	{
		mOperator.deleteAll();
	}
	
	public String getItemSyncKey(String id)
	{
		Log.e(this.getClass().toString(), "getItemSyncKey id=" + id);
		return Long.toString(mOperator.getSyncKey(id));
	}
	
    public void initFolder()
    {
        mOperator.init();
        mOperator.logon(profile);
        mOperator.openFolder(store, folderId);
    }

    // 判断任务管理器中是否有多个OUtlook进程正在运行
    public static boolean multiOutlookIsRunning()
    {
        boolean flag = false;
        int count = 0;
        try
        {
            // 执行tasklist命令
            Process proc = Runtime.getRuntime().exec(
                    "tasklist.exe /fo csv /nh");
            BufferedReader br = new BufferedReader(new InputStreamReader(proc
                    .getInputStream()));
            String line;
            // 循环读出tasklist返回值
            while ((line = br.readLine()) != null)
            {
                if (!line.trim().equals(""))
                {
                    // With /fo csv /nh each line looks like "OUTLOOK.EXE","1234",... and dropping
                    // the first quote and cutting at the next one leaves the image name
                    // OUTLOOK.EXE.
                    String processName = line.substring(1);// 获得进程的名称
                    processName = processName.substring(0, processName
                            .indexOf("\""));
                    // 判断进程中是否存在OUTLOOK.EXE
                    if ("OUTLOOK.EXE".equalsIgnoreCase(processName))
                    {
                        count++;
                    }
                }
            }
            br.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Any failure running or reading tasklist is only printed, and the count reached by then
        // decides the result. A single Outlook process gives false.
        if (count > 1)
        {
            flag = true;
        }
        return flag;
    }

    public void releaseFolder()
    {
        mOperator.closeFolder();

        //若多个Outlook进行运行
        long count = 0;
        // The loop runs at most 10 * 1000 = 10000 passes, each sleeping 50 ms, so the wait can
        // reach 500 seconds of sleep before logoff goes ahead anyway.
        while (multiOutlookIsRunning() && count < 10 * 1000)
        {
            //需要等Outlook加载的远程页面数据加载完毕，关闭Outlook才不会出错
            mOperator.processMessages();

            try
            {
                Thread.sleep(50);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            count++;
        }

        mOperator.logoff();
        mOperator.release();
    }

}
