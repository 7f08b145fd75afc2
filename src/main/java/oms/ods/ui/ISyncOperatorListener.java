/*
 * Callback invoked when a sync ends, receiving an error flag, status code and results.
 */
package oms.ods.ui;

import java.util.List;

import oms.ods.syncml.SyncEndResult;

/**
 * 同步结束回调接口
 */
public interface ISyncOperatorListener {
	public void syncEnd(boolean error, int status,List<SyncEndResult> result);
	public void releaseRefreshForbidden();
	
}
