package oms.ods.plugin.outlook.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import oms.mapi.MapiOperator;
import oms.mapi.folder.MapiFolderInfo;
import oms.ods.plugin.outlook.OutlookDatabaseOperator;
import oms.ods.plugin.outlook.datastore.contacts.OutlookContactsInterface;
import oms.ods.syncml.StorePath;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneralDatastoreTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] VCARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann\r\nTEL;HOME:111\r\nEND:VCARD\r\n".getBytes();

	private static int add(String store, String folder) {
		IDatastore ds = OutlookContactsInterface.datastore("", store, folder,
				OutlookDatabaseOperator.instance().getConn());
		ds.setSyncMode(201);
		ds.prepareSync(null);
		TagItem item = new TagItem();
		item.Source = new TagSource("1", null);
		item.setData(new TagDataBinary(0, VCARD));
		int status = ds.addItem(item);
		// A mapping from the client's source id is expected only for status 201; any other status
		// must leave none.
		assertEquals(status == 201 ? 1 : 0, ds.mappings().size());
		ds.syncEnd(0);
		return status;
	}

	/** Logs on to a new Outlook stand-in store kept in the named temporary folder. */
	private static MapiOperator logon(String folder) throws Exception {
		StorePath.setUserDataPath("data=" + tmp.getRoot().getAbsolutePath() + File.separator);
		// TemporaryFolder.newFolder fails on a name that already exists, so each test passes its
		// own folder name.
		System.setProperty("oms.mapi.standin.dir", tmp.newFolder(folder).getAbsolutePath());
		MapiOperator operator = new MapiOperator();
		operator.init();
		operator.logon("");
		return operator;
	}

	private static String defaultContacts(MapiOperator operator, String store) {
		for (MapiFolderInfo fi : operator.getFolders(store)) {
			// Returns the first folder of type 5 that is marked default, or null when there is
			// none.
			if (fi.Type == 5 && fi.IsDefault) return fi.EntryId;
		}
		return null;
	}

	@Test
	public void onlyAnItemOutlookTookIsRecorded() throws Exception {
		MapiOperator operator = logon("outlook");
		String store = operator.getStore()[0];
		String contacts = defaultContacts(operator, store);

		// An entry id that names no folder in the store is refused with 500 and gets no mapping.
		assertEquals(500, add(store, "0000000000000000000000000000DEAD"));
		assertEquals(201, add(store, contacts));
		operator.openFolder(store, contacts);
		assertEquals(1, operator.getItems().length);
	}

	@Test
	public void anAddTheServerRefusedIsSentAgain() throws Exception {
		MapiOperator operator = logon("outlook-refused");
		String store = operator.getStore()[0];
		String contacts = defaultContacts(operator, store);
		assertEquals(201, add(store, contacts));

		// A new datastore over the same connection must offer the stored item as the next one to
		// send.
		IDatastore ds = OutlookContactsInterface.datastore("", store, contacts, OutlookDatabaseOperator.instance().getConn());
		ds.setSyncMode(201);
		ds.prepareSync(null);
		ISyncClientItem item = ds.getNextSyncItem();
		ds.putSentItem(item);
		// Reports the sent Add as failed with status 500. After syncEnd, a later two-way round
		// (mode 200) must still offer the item.
		ds.handleSyncingItemStatus(new TagStatus("1", "1", "1", "Add", item.getSrcLocUri(), null, 500));
		ds.syncEnd(0);

		ds = OutlookContactsInterface.datastore("", store, contacts, OutlookDatabaseOperator.instance().getConn());
		ds.setSyncMode(200);
		ds.prepareSync(null);
		assertNotNull(ds.getNextSyncItem());
		ds.syncEnd(0);
	}
}
