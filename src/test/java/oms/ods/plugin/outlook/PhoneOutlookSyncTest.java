package oms.ods.plugin.outlook;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import oms.mapi.MapiOperator;
import oms.mapi.OutlookContactItem;
import oms.mapi.OutlookIdSyncKey;
import oms.mapi.folder.MapiFolderInfo;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.syncml.DefaultSyncListener;
import oms.ods.syncml.ObexClientSyncMLServer;
import oms.ods.syncml.StorePath;
import oms.ods.ui.preferences.FolderPreference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;

/** The phone's contacts synced straight with the Outlook stand-in, as Sync phone with Outlook runs it. */
public class PhoneOutlookSyncTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void phoneContactsReachOutlook() throws Exception {
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		System.setProperty("oms.mapi.standin.dir", tmp.newFolder("outlook").getAbsolutePath());
		MapiOperator outlook = new MapiOperator();
		outlook.init();
		outlook.logon("");
		String store = outlook.getStore()[0];
		String folder = null;
		for (MapiFolderInfo fi : outlook.getFolders(store)) {
			if (fi.Type == 5 && fi.IsDefault) {
				folder = fi.EntryId;
			}
		}
		FolderPreference prefs = new FolderPreference();
		prefs.saveProfileKey("");
		prefs.saveStore(store, 5);
		prefs.saveEntryId(folder, 5);

		File data = tmp.newFolder("phone");
		File contacts = new File(data, "contacts");
		contacts.mkdirs();
		Files.write(new File(contacts, "1.vcf").toPath(),
				"BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann\r\nTEL;CELL:5551234\r\nEND:VCARD\r\n".getBytes("UTF-8"));
		PhoneStandIn phone = new PhoneStandIn(data, 0);
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(phone.getPort()));
		try {
			assertEquals(0, new ObexClientSyncMLServer(2, new DefaultSyncListener()).sync("./contacts", 200).result);
		} finally {
			phone.close();
			System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
		}
		outlook.openFolder(store, folder);
		OutlookIdSyncKey[] items = outlook.getItems();
		assertEquals(1, items.length);
		OutlookContactItem ann = outlook.getContact(items[0].id);
		assertEquals("Lee", ann.SurName);
		assertEquals("5551234", ann.MobileTelephoneNumber);
	}
}
