package oms.ods.syncml.datastore;

/**
 * 对象比较器接口
 * T泛型为比较对象类型 
 */
public interface IContentComparor<T> {
	/**
	 * 比较两个对象，确定两个对象是否相同
	 * @return true为相同，false为不同
	 */
	boolean contentSame(T a, T b) ;
}
