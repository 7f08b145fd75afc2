/*
 * Checks that MapiSettings.checkDefault saves the profile and the default folder ids, and that
 * checkFolder reports OK, Changed, NotExist and NotSet as the folder choice and the store change.
 * setUp runs once, before any test, and points both the user data path and the folder store at one
 * class-wide temporary folder, so every MapiOperator built later reads the same store. The folder
 * helper looks up a folder's entry id through a fresh logon each time.
 */
package oms.mapi.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import oms.mapi.MapiOperator;
import oms.ods.res.OdsPropertyConsts;
import oms.ods.syncml.StorePath;
import oms.ods.ui.preferences.FolderPreference;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapiSettingsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File store;

	@BeforeClass
	public static void setUp() throws Exception {
		StorePath.setUserDataPath("data=" + tmp.getRoot().getAbsolutePath() + File.separator);
		store = tmp.newFolder("outlook");
		System.setProperty("oms.mapi.standin.dir", store.getAbsolutePath());
	}

	/**
	 * Logs on afresh on every call and searches only the first store, matching a folder by its
	 * full path such as Inbox/Work Contacts; an unknown path fails the test with that path as the
	 * message.
	 */
	private static MapiFolderInfo folder(String path) {
		MapiOperator operator = new MapiOperator();
		operator.init();
		operator.logon("");
		for (MapiFolderInfo fi : operator.getFolders(operator.getStore()[0])) {
			if (fi.Path.equals(path)) return fi;
		}
		throw new AssertionError(path);
	}

	@Test
	public void defaultFoldersAreSavedAndChecked() throws Exception {
		String[] contacts = { "./contacts" };
		MapiSettings.checkDefault();

		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(OdsPropertyConsts.OdsPropertiesName)) {
			saved.load(in);
		}
		assertEquals(new MapiOperator().getProfile()[0], saved.getProperty("Outlook.Profile"));
		assertEquals(folder("Contacts").EntryId, saved.getProperty("Contact.FolderId"));
		FolderPreference pref = new FolderPreference();
		// The assertions pair slot 4 with Calendar, 8 with Tasks, 7 with Notes and 5 with
		// Contacts; the Changed check below compares against the last id that slot 5 holds here.
		assertEquals(folder("Calendar").EntryId, pref.loadEntryId(4));
		assertEquals(folder("Tasks").EntryId, pref.loadEntryId(8));
		assertEquals("Notes", pref.loadFolderName(7));
		assertFalse(pref.loadStore(5).isEmpty());
		assertEquals(FolderState.OK, MapiSettings.checkFolder(contacts));
		assertEquals(folder("Contacts").EntryId, pref.loadLastEntryId(5));

		// another folder chosen: the next sync is told the folder changed
		MapiFolderInfo work = folder("Inbox/Work Contacts");
		pref.saveEntryId(work.EntryId, 5);
		// Slot 5 now holds an id that differs from its last recorded one, so only the contacts
		// check reports Changed; the other three kinds stay OK.
		assertEquals(FolderState.Changed, MapiSettings.checkFolder(contacts, false));
		assertEquals(FolderState.OK, MapiSettings.checkFolder(new String[] { "./event", "./tasks", "./notes" }, false));

		// its folder removed from the store, then no folder at all
		File dir = new File(new File(store, pref.loadStore(5)), work.EntryId);
		for (File f : dir.listFiles()) f.delete();
		assertTrue(dir.delete());
		assertEquals(FolderState.NotExist, MapiSettings.checkFolder(contacts, false));
		// An empty id counts as no choice: NotSet is reported even though ./event, listed first,
		// is still fine.
		pref.saveEntryId("", 5);
		assertEquals(FolderState.NotSet, MapiSettings.checkFolder(new String[] { "./event", "./contacts" }, false));
	}
}
