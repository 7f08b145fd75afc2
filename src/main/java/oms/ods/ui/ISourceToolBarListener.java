package oms.ods.ui;

/**
 * Receives clicks on the data source toolbar, identified by source type.
 */
public interface ISourceToolBarListener {
	
	/**
	 * 处理点击事件
	 * @param sourceType	点击数据源类型
	 */
	public void action(int sourceType);
}
