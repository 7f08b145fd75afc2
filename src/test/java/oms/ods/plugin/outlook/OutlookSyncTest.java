package oms.ods.plugin.outlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import oms.mapi.MapiOperator;
import oms.mapi.OutlookContactItem;
import oms.mapi.folder.MapiFolderInfo;
import oms.ods.syncml.DefaultSyncListener;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.contacts.VCardOperator;
import oms.ods.ui.preferences.FolderPreference;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PC database synced in-process with the Outlook stand-in: server and client engine on two
 * threads, as the Outlook sync action runs them.
 */
public class OutlookSyncTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void contactsReachOutlookAndCancelEndsTheClient() throws Exception {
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
		for (String name : new String[] { "Lee;Ann", "Kim;Bo" }) {
			ContactsOperator.instance().add(new VCardOperator().parse(("BEGIN:VCARD\r\nVERSION:3.0\r\nN:"
					+ name + "\r\nTEL;TYPE=HOME:111\r\nEND:VCARD\r\n").getBytes("UTF-8")));
		}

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
		assertEquals("Park", ContactsOperator.instance().load(3).lastName);
		waitForClientThread();

		final OutlookSync[] sync = new OutlookSync[1];
		sync[0] = new OutlookSync(new DefaultSyncListener() {
			@Override
			public void setPhase(int phase) {
				if (phase == 5) {
					sync[0].cancel();
				}
			}
		});
		assertEquals(1, sync[0].sync("./contacts", 200).result);
		assertFalse(waitForClientThread());
	}

	/** Returns whether a client sync thread is still running after two seconds. */
	private static boolean waitForClientThread() throws InterruptedException {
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
