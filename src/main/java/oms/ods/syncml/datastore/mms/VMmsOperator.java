/*
 * Converts MMS records between MmsStruct objects and bytes through MmXmlHelp; both directions
 * print any failure and return null rather than throwing.
 */
package oms.ods.syncml.datastore.mms;

import java.io.IOException;

import oms.ods.protocol.message.MmXmlHelp;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.syncml.datastore.IVDataOperator;

public class VMmsOperator implements IVDataOperator {

	@Override
	public byte[] compose(Object obj) {
		try {
			// Only IOException is caught here, so a non-MmsStruct argument escapes as
			// ClassCastException.
			return MmXmlHelp.create((MmsStruct)obj);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Object parse(byte[] array) {
		try {
			return MmXmlHelp.parse(array);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
