package oms.ods.syncml;

/**
 * 服务器同步日志记录监听者
 *  
 */
public interface IServerSyncLogListener {
	/**
	 * 开始同步做的操作
	 */
	public void syncBegin(int logId);
	
	/**
	 * 结束时的操作
	 */
	public void syncEnd(int logId);
	
	/**
	 * 从客户端过来的add
	 */
	public void serverAdd(boolean success);
	
	/**
	 * 从客户端过来的modify
	 */
	public void serverModify(boolean success);
		
	/**
	 * 从客户端过来的delete
	 */
	public void serverDel(boolean success);
	
	/**
	 * 从服务器端传入的add
	 */
	public void clientAdd(boolean success);
	
	/**
	 * 从服务器端传入的modify
	 */
	public void clientModify(boolean success);
		
	/**
	 * 从服务器端传入的delete
	 */
	public void clientDel(boolean success);
	
	/**
	 * 取得保存的日志id
	 */
	public int getSavedLogId();
}
