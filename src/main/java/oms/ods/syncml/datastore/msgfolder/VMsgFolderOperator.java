/*
 * Converts folders between MsgFolderStruct and MsgFolderXml bytes for sync; parse turns any
 * exception into null, while compose returns whatever MsgFolderXml.create gives.
 */
package oms.ods.syncml.datastore.msgfolder;

import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.MsgFolderXml;
import oms.ods.syncml.datastore.IVDataOperator;

public class VMsgFolderOperator implements IVDataOperator {

	/**
	 * A parsing failure is printed and returned as null.
	 */
	@Override
	public Object parse(byte[] data) {
		try {
			return MsgFolderXml.parse(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public byte[] compose(Object obj) {
		return MsgFolderXml.create((MsgFolderStruct) obj);
	}
}
