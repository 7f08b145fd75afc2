/*
 * Writes an iTunes library XML under a temporary user.home, with three tracks of which only two
 * exist on disk and two playlists. The tests drive SynciTuneDialog against a PhoneStandIn and
 * check which files and which m3u list reach the phone's sdcard/music folder. A display timer
 * plays the user while startSynciTune blocks, and its shared flags report whether a result message
 * appeared. The last test parses the same library directly with ParsePlaylist.
 */
package oms.ods.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.itune.ObexClientITune;
import oms.ods.itune.ParsePlaylist;
import oms.ods.itune.Playlist;
import oms.ods.itune.SynciTuneDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;

/** Media library playlists to the phone through ObexClientITune and ITuneSyncManager, then the library parse. */
public class ITuneSyncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String home;
	private File music;

	@Before
	public void setUp() throws Exception {
		// user.home is redirected so the library is found under the temporary folder; tearDown
		// puts the old value back.
		home = System.getProperty("user.home");
		File newHome = tmp.newFolder("home");
		System.setProperty("user.home", newHome.getPath());
		music = tmp.newFolder("tracks");
		// The space in "Song 1.mp3" appears as %20 in its Location; the 3000 zero bytes let the
		// copy on the phone be compared.
		Files.write(new File(music, "Song 1.mp3").toPath(), new byte[3000]);
		Files.write(new File(music, "Song2.mp3").toPath(), new byte[] { 1, 2, 3 });
		// Gone.mp3 is listed below but never written, so one library track has no file.
		File library = new File(newHome, "My Documents/My Music/iTunes/iTunes Music Library.xml");
		library.getParentFile().mkdirs();
		Files.write(library.toPath(), (
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist SYSTEM \"playlist.dtd\">\n"
				+ "<plist version=\"1.0\">\n<dict>\n<key>Tracks</key>\n<dict>\n"
				+ track(1, "Song 1", "Song%201.mp3", 3000) + track(2, "Song2", "Song2.mp3", 3) + track(3, "Gone", "Gone.mp3", 10)
				+ "</dict>\n<key>Playlists</key>\n<array>\n"
				+ playlist("Road Trip", 1, 2, 3) + playlist("Empty", 3)
				+ "</array>\n</dict>\n</plist>\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds one entry of the Tracks dictionary, keyed by its id; Location joins the music
	 * folder's raw URI path with the already escaped file name.
	 */
	private String track(int id, String name, String file, long size) {
		return "<key>" + id + "</key>\n<dict>\n<key>Track ID</key><integer>" + id + "</integer>\n<key>Name</key><string>" + name
				+ "</string>\n<key>Size</key><integer>" + size + "</integer>\n<key>Date Added</key><date>2010-01-02T03:04:05Z</date>\n"
				+ "<key>Location</key><string>file://localhost/" + music.toURI().getRawPath() + file + "</string>\n</dict>\n";
	}

	/**
	 * Playlist ID is 100 plus the item count, so 103 for "Road Trip" and 101 for "Empty".
	 */
	private static String playlist(String name, int... ids) {
		StringBuilder b = new StringBuilder("<dict>\n<key>Name</key><string>" + name + "</string>\n<key>Playlist ID</key><integer>"
				+ (100 + ids.length) + "</integer>\n<key>Playlist Items</key>\n<array>\n");
		for (int id : ids)
			b.append("<dict>\n<key>Track ID</key><integer>").append(id).append("</integer>\n</dict>\n");
		return b.append("</array>\n</dict>\n").toString();
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", home);
		System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
	}

	@Test
	public void tracksOfTheChosenPlaylistReachThePhone() throws Exception {
		File data = tmp.newFolder("phone");
		assertTrue(syncEverything(data, null));
		File phoneMusic = new File(data, "sdcard/music");
		assertArrayEquals(new byte[3000], Files.readAllBytes(new File(phoneMusic, "Song 1.mp3").toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(phoneMusic, "Song2.mp3").toPath()));
		// The track with no file on disk is neither copied nor named in the m3u list.
		assertFalse(new File(phoneMusic, "Gone.mp3").exists());
		// The m3u lines are sorted before comparing, so their order in the file doesn't matter.
		assertEquals(List.of("Song 1.mp3", "Song2.mp3"),
				Files.readAllLines(new File(phoneMusic, "Road Trip.m3u").toPath()).stream().sorted().toList());
	}

	@Test
	public void aTrackThatCannotBeSentIsNotReportedAsFinished() throws Exception {
		File data = tmp.newFolder("phone");
		// Song 1.mp3 is deleted after the songs are checked and before Sync, so its transfer
		// fails; no result message is expected, while Song2 still arrives.
		assertFalse(syncEverything(data, new File(music, "Song 1.mp3")));
		assertTrue(new File(data, "sdcard/music/Song2.mp3").exists());
	}

	/**
	 * Plays the user: checks every song, deletes the file gone (if any), presses Sync, then
	 * confirms the result message; returns whether one was shown.
	 */
	private static boolean syncEverything(File data, final File gone) throws Exception {
		new File(data, "sdcard").mkdirs();
		PhoneStandIn phone = new PhoneStandIn(data, 0);
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(phone.getPort()));
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Index 0 keeps the dialog steps from running twice, index 1 becomes the return value, and
		// index 2 stops the timer once startSynciTune has returned.
		final boolean[] synced = new boolean[3]; // Sync pressed, result shown, sync returned
		display.timerExec(100, new Runnable() {
			public void run() {
				if (synced[2])
					return;
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof SynciTuneDialog && !synced[0]) {
						synced[0] = true;
						for (TreeItem playlist : find(s, Tree.class).getItems()) {
							playlist.setChecked(true);
							for (TreeItem song : playlist.getItems())
								song.setChecked(true);
						}
						if (gone != null)
							gone.delete();
						Button sync = find(s, Button.class, LanguageManager.ITUNE_SYNC);
						sync.setEnabled(true);
						// notifyListeners runs the sync listener at once and may not return until
						// the sync ends, so the next tick is scheduled first to close the result
						// message meanwhile.
						display.timerExec(100, this);
						sync.notifyListeners(SWT.Selection, new Event());
						return;
					} else if (s.getData() instanceof ODSMessageDialog) {
						synced[1] = true;
						((ODSMessageDialog) s.getData()).close();
					}
				}
				display.timerExec(100, this);
			}
		});
		try {
			new ObexClientITune(shell).startSynciTune();
		} finally {
			// Set in finally so a tick still pending after the return does nothing with the
			// disposed shell.
			synced[2] = true;
			shell.dispose();
			phone.close();
		}
		return synced[1];
	}

	/** The first control of the type (and with the text, if one is given). */
	private static <T extends Control> T find(Composite c, Class<T> type, String... text) {
		for (Control child : c.getChildren()) {
			// When a text is given the match is cast to Button to read its text, so text is passed
			// only together with Button.class.
			if (type.isInstance(child) && (text.length == 0 || text[0].equals(((Button) child).getText())))
				return type.cast(child);
			if (child instanceof Composite) {
				T t = find((Composite) child, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	// --- the library parse the sync rests on

	@Test
	public void libraryKeepsExistingTracksAndPlaylistsThatHaveOne() {
		// The parser finds the library through the user.home set in setUp.
		ParsePlaylist parser = new ParsePlaylist();
		parser.start();
		List<Playlist> lists = parser.getLists();
		// Only "Road Trip" is kept: its missing track is dropped, and "Empty", left with no track,
		// is left out.
		assertEquals(1, lists.size());
		assertEquals("Road Trip", lists.get(0).getName());
		assertEquals(2, lists.get(0).size());
		assertEquals("Song 1", lists.get(0).getSongAt(0).getName());
		assertEquals(3000, lists.get(0).getSongAt(0).getSize());
	}
}
