/*
 * Builds a SyncML device-information document that describes one vCard 2.1 data store, and returns
 * it as UTF-8 XML inside a binary data tag.
 */
package oms.ods.syncml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.devinfo.TagDataStore;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;
import oms.syncml.ds.imp.tag.devinfo.TagRxPref;
import oms.syncml.ds.imp.tag.devinfo.TagSyncCap;
import oms.syncml.ds.imp.tag.devinfo.TagTxPref;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlSerializer;

class DeviceInfo
{
    public static ITag getDevInfItemData() {
    	TagDevInf oDevInf = new TagDevInf();
		oDevInf.VerDTD = "1.1";
		oDevInf.DevID = getDevId();
		oDevInf.DevTyp = "workstation";
		// The data store is attached before serializing so that it appears in the output.
		setDataStore(oDevInf);

		XmlSerializer oSerializer = SyncmlXml.devInfSerializer();
		ByteArrayOutputStream oOut = new ByteArrayOutputStream();

		try {
			oSerializer.setOutput(oOut, "UTF-8");
			oSerializer.startDocument("UTF-8", null);
			oDevInf.put(oSerializer);
			oSerializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The same buffer is read twice: once for printDevXml and once for the returned tag.
		SyncmlXml.printDevXml(oOut.toByteArray());
		TagDataBinary item = new TagDataBinary(64,
				oOut.toByteArray());
		return item;
	}

	private static String getDevId() {
		return "ods";
	}

	private static void setDataStore(TagDevInf oDevInf) {
		TagDataStore oDataStore = new TagDataStore();
		oDevInf.addDataStore(oDataStore);
		oDataStore.SourceRef = "card";
		// Both the receive and transmit preferences name vCard 2.1, and SyncCap lists the six
		// codes 1 through 6.
		oDataStore.RxPref = new TagRxPref("text/x-vcard", "2.1");
		oDataStore.TxPref = new TagTxPref("text/x-vcard", "2.1");
		oDataStore.SyncCap = new TagSyncCap(
				new String[] { "1", "2", "3", "4", "5", "6" });
	}
}
