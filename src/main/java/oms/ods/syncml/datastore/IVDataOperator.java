/*
 * Converts between raw exchange bytes and an in-memory record object.
 */
package oms.ods.syncml.datastore;

public interface IVDataOperator {
	
	public Object parse(byte[] cardData);

	public byte[] compose(Object obj);
}
