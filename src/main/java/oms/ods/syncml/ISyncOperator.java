package oms.ods.syncml;

import java.io.IOException;
import java.sql.SQLException;

import oms.ods.syncml.server.exception.SyncServerStatusException;

import org.xmlpull.v1.XmlPullParserException;

public interface ISyncOperator {
	/**
	 * 开始同步
	 * @param url 路径 
	 * @param syncType 同步类型, an alert code such as 200 (two-way)
	 * @return 同步结果 
	 */
	public SyncEndResult 
		sync(String url, int syncType) throws IOException, SQLException,
				XmlPullParserException, SyncServerStatusException;
	
	/**
	 * 取消操作
	 */
	public void cancel();
}
