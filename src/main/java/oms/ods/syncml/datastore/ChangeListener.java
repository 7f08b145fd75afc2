package oms.ods.syncml.datastore;

public interface ChangeListener {
	/**
	 * 加入新的记录
	 * @param id
	 * @param obj 一般为该记录访问的方法，比如调用getData并转换成合适的类型
	 */
	void addOperation(int id, Object obj);
	/**
	 * 该记录已经修改
	 * @param id
	 * @param obj 一般为该记录访问的方法，比如调用getData并转换成合适的类型
	 */
	void modifyOperation(int id, Object obj);
	/**
	 * 该记录已经删除
	 * @param id
	 */
	void deleteOperation(int id);
	/**
	 * Batch form of deleteOperation(int); each id names one deleted record.
	 */
	void deleteOperation(int[] ids);
	/**
	 * 所有记录已经删除
	 *
	 */
	void deleteAllOperation();
}
