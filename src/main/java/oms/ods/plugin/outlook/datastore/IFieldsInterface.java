/*
 * Declares one step that takes a T and returns a T.
 */
package oms.ods.plugin.outlook.datastore;

public interface IFieldsInterface<T> {
	public T structProcess(T t);
}
