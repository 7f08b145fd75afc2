package oms.ods.plugin.outlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.contacts.VCardOperator;
import oms.ods.ui.preferences.FolderPreference;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;

/**
 * The PC database synced in-process with the Outlook stand-in: server and client engine on two
 * threads, as the Outlook sync action runs them; then the phone synced with it.
 */
public class OutlookSyncTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private MapiOperator outlook;
	private String store;
	private String folder;

	/** A fresh Outlook store whose default contacts folder is the one chosen in the preferences. */
	@Before
	public void setUp() throws Exception {
		// Sends the embedded Derby database's error log into the temporary folder.
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		System.setProperty("oms.mapi.standin.dir", tmp.newFolder().getAbsolutePath());
		outlook = new MapiOperator();
		outlook.init();
		outlook.logon("");
		store = outlook.getStore()[0];
		for (MapiFolderInfo fi : outlook.getFolders(store)) {
			// Keeps the last folder that is both of type 5 and default; if none matches, folder
			// stays null.
			if (fi.Type == 5 && fi.IsDefault) {
				folder = fi.EntryId;
			}
		}
		FolderPreference prefs = new FolderPreference();
		prefs.saveProfileKey("");
		prefs.saveStore(store, 5);
		prefs.saveEntryId(folder, 5);
	}

	@Test(timeout = 30000)
	public void contactsReachOutlookAndCancelEndsTheClient() throws Exception {
		for (String name : new String[] { "Lee;Ann", "Kim;Bo" }) {
			ContactsOperator.instance().add(new VCardOperator().parse(("BEGIN:VCARD\r\nVERSION:3.0\r\nN:"
					+ name + "\r\nTEL;TYPE=HOME:111\r\nEND:VCARD\r\n").getBytes("UTF-8")));
		}

		// A completed round is expected to return 0; the cancelled round below returns 1.
		assertEquals(0, new OutlookSync(new DefaultSyncListener()).sync("./contacts", 200).result);
		outlook.openFolder(store, folder);
		assertEquals(2, outlook.getItems().length);
		waitForClientThread();

		// and back: a contact made in Outlook reaches the PC
		OutlookContactItem made = new OutlookContactItem();
		made.SurName = "Park";
		made.GivenName = "Cy";
		made.HomeTelephoneNumber = "333";
		outlook.addContact(made);
		assertEquals(0, new OutlookSync(new DefaultSyncListener()).sync("./contacts", 200).result);
		// Id 3 follows the two contacts added at the start.
		assertEquals("Park", ContactsOperator.instance().load(3).lastName);
		waitForClientThread();

		// A one-element array lets the listener, which is built before the OutlookSync exists,
		// reach the OutlookSync once it is assigned.
		final OutlookSync[] sync = new OutlookSync[1];
		sync[0] = new OutlookSync(new DefaultSyncListener() {
			@Override
			public void setPhase(int phase) {
				// Cancels as soon as phase 5 is reported, so the client thread must be gone within
				// the wait that follows.
				if (phase == 5) {
					sync[0].cancel();
				}
			}
		});
		assertEquals(1, sync[0].sync("./contacts", 200).result);
		assertFalse(waitForClientThread());
	}

	/** The phone's contacts synced straight with Outlook, as Sync phone with Outlook runs it. */
	@Test(timeout = 30000)
	public void phoneContactsReachOutlook() throws Exception {
		File data = tmp.newFolder();
		File contacts = new File(data, "contacts");
		contacts.mkdirs();
		Files.write(new File(contacts, "1.vcf").toPath(),
				"BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann\r\nTEL;CELL:5551234\r\nEND:VCARD\r\n".getBytes("UTF-8"));
		PhoneStandIn phone = new PhoneStandIn(data, 0);
		// The port is passed through this system property. The finally block closes the phone and
		// clears the property even when the sync fails.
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
		// The vCard's TEL;CELL number is expected in Outlook's mobile number field.
		assertEquals("5551234", ann.MobileTelephoneNumber);
	}

	/** Returns whether a client sync thread is still running after two seconds. */
	private static boolean waitForClientThread() throws InterruptedException {
		// Polls up to 20 times, 100 ms apart. A thread counts as a client thread when any of its
		// frames has a class name starting with SyncMLClient's, which also matches nested classes.
		// Returns false at the first poll that finds none.
		for (int i = 0; i < 20; i++) {
			boolean running = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement e : stack) {
					running |= e.getClassName().startsWith(SyncMLClient.class.getName());
				}
			}
			if (!running) {
				return false;
			}
			Thread.sleep(100);
		}
		return true;
	}
}
