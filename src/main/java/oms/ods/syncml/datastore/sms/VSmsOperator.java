/*
 * Converts SmsStruct objects to and from XML bytes through SmsXml. Any failure is printed and
 * returns null instead of throwing, so callers must handle null.
 */
package oms.ods.syncml.datastore.sms;

import java.io.IOException;

import oms.ods.protocol.message.SmsStruct;
import oms.ods.protocol.message.SmsXml;
import oms.ods.syncml.datastore.IVDataOperator;

public class VSmsOperator implements IVDataOperator {

	@Override
	public byte[] compose(Object obj) {
		try {
			return SmsXml.compose((SmsStruct)obj);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public Object parse(byte[] array) {
		try {
			return SmsXml.parse(array);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
