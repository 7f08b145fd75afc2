package oms.ods.syncml;

import java.io.IOException;
import java.sql.SQLException;

import oms.ods.syncml.server.exception.SyncServerStatusException;

import org.xmlpull.v1.XmlPullParserException;

public interface ISyncOperator {
	/**
	 * 开始同步
	 * @param url 路径 
	 * @param maxMsgSize 最大传输大小 
	 * @return 同步结果 
	 */
	public SyncEndResult 
		sync(String url, int maxMsgSize) throws IOException, SQLException,
				XmlPullParserException, SyncServerStatusException;
	
	/**
	 * 取消操作
	 */
	public void cancel();
}
