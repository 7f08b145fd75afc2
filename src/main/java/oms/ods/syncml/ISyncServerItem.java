package oms.ods.syncml;

import oms.syncml.ds.imp.tag.ICmdTag;

/**
 * 同步项目接口
 */
public interface ISyncServerItem {
	
	/** 添加操作 */
	public final static int CMD_ADD = 0;
	
	/** 替换操作 */
	public final static int CMD_REPLACE = 1;
	
	/** 删除操作 */
	public final static int CMD_DELETE = 2;
	
	public final static String[] CMD_STRING = {"Add", "Replace", "Delete"};
	
	/**
	 * 取得命令
	 */
	public int getCmd();
	
	/**
	 * 取得远的路径
	 */
	public String getTarLocUri();
	
	/**
	 * 取得本地路径
	 */
	public String getSrcLocUri();
	
	/**
	 * 是否有效的项目
	 */
	public boolean isValid();
	
	/**
	 * 取得内容
	 */
	public byte[] getContent();
	
	/**
	 * 取得指令标签
	 * 
	 * @param dest 要放入的目标，如果提供的目标为null，则由函数创建目标
	 * @return 命令标签
	 */
	public ICmdTag getCmdTag(ICmdTag dest);
	
	/**
	 * 取得大小
	 */
	public int getSize();
	
	/**
	 * 取得元信息中的类型
	 * 
	 * @return mime type类型
	 */
	public String getType();
}
