package oms.ods.ui;

/**
 * 同步数据类型选中事件接口
 * 
 */
interface ISyncSourceSelectListener {
	/**
	 * @param selectedSourceType	选中的数据类型
	 * @param isSelected	toggle type
	 */
	public void selectSource(int selectedSourceType, Object isSelected);
}
