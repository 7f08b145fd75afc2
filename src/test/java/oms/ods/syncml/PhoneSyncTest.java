package oms.ods.syncml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oms.android.vdata.note.NoteStructure;
import oms.android.vdata.note.VNoteOperator;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.server.exception.SyncServerStatusException;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.ODSMessageDialog;
import oms.ods.ui.SyncOperationUI;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;

/**
 * The PC's notes against the phone stand-in's notes folder, through ObexClientSyncMLServer as the
 * sync buttons run it, once per mode the sync dialogs offer; then a second sync while one runs.
 */
public class PhoneSyncTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Counts the phones made so far; each test's folder and serial use the next number.
	 */
	private static int phones;
	private PhoneStandIn phone;
	private File notes;

	@BeforeClass
	public static void openDatabase() throws Exception {
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		DatabaseOperator.instance().getConn();
	}

	/** A new phone (own serial, so the PC knows no anchors) holding the note "phone"; the PC holds "pc". */
	@Before
	public void setUp() throws Exception {
		Statement st = DatabaseOperator.instance().getConn().createStatement();
		// The database lives for the whole class, so notes left by earlier tests are removed
		// before the PC's note is added.
		st.executeUpdate("DELETE FROM NOTE");
		st.close();
		File data = tmp.newFolder("phone" + ++phones);
		Files.write(new File(data, "device.properties").toPath(), ("serial=P" + phones).getBytes());
		notes = new File(data, "notes");
		notes.mkdirs();
		phoneNote("1", "phone");
		pcNote("pc");
		phone = new PhoneStandIn(data, 0);
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(phone.getPort()));
	}

	@After
	public void tearDown() {
		phone.close();
		System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
	}

	@Test
	public void twoWayCarriesBothSidesThenOnlyChanges() throws Exception {
		sync(200);
		assertEquals(Arrays.asList("pc", "phone"), pcNotes());
		assertEquals(Arrays.asList("pc", "phone"), phoneNotes());

		phoneNote("1", "phone2");
		// The pc2 assertion below relies on loadAll returning the PC's own pc note first.
		NoteStructure pc = NotesOperator.instance().loadAll().get(0);
		pc.setBody(pc.getBody() + "2");
		NotesOperator.instance().update(pc.getId(), pc);
		sync(200);
		assertEquals(Arrays.asList("pc2", "phone2"), pcNotes());
		assertEquals(Arrays.asList("pc2", "phone2"), phoneNotes());
	}

	/** The phone's changed note has no date lines: the notes view, told of it, gets the stored created and modified times. */
	@Test
	public void phoneChangeReachesTheViewWithItsCreatedTime() throws Exception {
		sync(200);
		final List<NoteStructure> changed = new ArrayList<NoteStructure>();
		// NotesOperator.instance() is shared, so the listener is removed in finally and later
		// syncs do not report into this list.
		NotesOperator.instance().regesterChangeListener(new ChangeListener() {
			public void addOperation(int id, Object obj) {}
			// Copies the id onto the reported note so that the stored copy can be loaded for
			// comparison.
			public void modifyOperation(int id, Object obj) {
				((NoteStructure) obj).setId(id);
				changed.add((NoteStructure) obj);
			}
			public void deleteOperation(int id) {}
			public void deleteOperation(int[] ids) {}
			public void deleteAllOperation() {}
		});
		try {
			phoneNote("1", "phone2");
			sync(200);
		} finally {
			NotesOperator.instance().unRegesterChangeListener();
		}
		assertEquals(1, changed.size());
		NoteStructure stored = (NoteStructure) NotesOperator.instance().load(changed.get(0).getId());
		assertEquals(stored.getCreated(), changed.get(0).getCreated());
		assertEquals(stored.getModified(), changed.get(0).getModified());
	}

	@Test
	public void slowSyncMatchesInsteadOfDoubling() throws Exception {
		sync(200);
		// Mode 201 after a two-way round must match the existing notes instead of adding copies,
		// leaving two on each side.
		sync(201);
		assertEquals(Arrays.asList("pc", "phone"), pcNotes());
		assertEquals(Arrays.asList("pc", "phone"), phoneNotes());
	}

	/** One-way modes need anchors (a first sync is slow): each side gets a new note after a two-way. */
	@Test
	public void oneWayFromPhone() throws Exception {
		sync(200);
		// A new file id, 7, keeps note 1; mode 202 must carry only the phone's addition to the PC.
		phoneNote("7", "phone2");
		pcNote("pc2");
		sync(202);
		assertEquals(Arrays.asList("pc", "pc2", "phone", "phone2"), pcNotes());
		assertEquals(Arrays.asList("pc", "phone", "phone2"), phoneNotes());
	}

	@Test
	public void refreshFromPhone() throws Exception {
		// As a first sync, 203 replaces the PC's notes with the phone's, dropping pc.
		sync(203);
		assertEquals(Arrays.asList("phone"), pcNotes());
		assertEquals(Arrays.asList("phone"), phoneNotes());
	}

	@Test
	public void oneWayFromPc() throws Exception {
		sync(200);
		phoneNote("7", "phone2");
		pcNote("pc2");
		sync(204);
		assertEquals(Arrays.asList("pc", "pc2", "phone"), pcNotes());
		assertEquals(Arrays.asList("pc", "pc2", "phone", "phone2"), phoneNotes());
	}

	@Test
	public void refreshFromPc() throws Exception {
		sync(205);
		assertEquals(Arrays.asList("pc"), pcNotes());
		assertEquals(Arrays.asList("pc"), phoneNotes());
	}

	@Test(timeout = 20000)
	public void secondSyncWhileOneRunsIsRefused() throws Exception {
		// A raw OBEX client with the SyncML target and the WBXML type, connected on port 3650 only
		// to start a session and hold it open.
		BaseObexClientImp first = new BaseObexClientImp("SYNCML-SYNC".getBytes(),
				"application/vnd.syncml+wbxml".getBytes());
		first.connect("127.0.0.1", 3650);
		ByteArrayOutputStream alert = new ByteArrayOutputStream();
		// Writes a server alert for ./notes in mode 200 and sends it as one PUT, leaving that
		// session unfinished.
		new SyncMLServer(1, new DefaultSyncListener()).sendServerAlert("./notes", 200, alert);
		first.sendPut(null, null, alert.toByteArray());
		try {
			new ObexClientSyncMLServer(1, new DefaultSyncListener()).sync("./notes", 200);
			fail();
		} catch (SyncServerStatusException e) {
			// The refused second sync comes back as a SyncServerStatusException carrying status
			// 417 for its Alert command.
			assertEquals(417, e.getStatus().getStatus());
			assertEquals("Alert", e.getStatus().getCmd());
		}
		assertTrue(syncButtonEndsWithError());
		first.disconnect();
		// Once the first session is gone, retries every 50 ms, up to 100 times, until a sync no
		// longer gets the status exception.
		for (int i = 0; i < 100 && !trySync(); i++)
			Thread.sleep(50);
		assertEquals(Arrays.asList("pc", "phone"), phoneNotes());
	}

	/** The notes sync as the sync buttons run it, with the busy message confirmed: its error flag. */
	private static boolean syncButtonEndsWithError() {
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// Stays null until syncEnd reports; the event loop below waits for that.
		final Boolean[] error = new Boolean[1];
		new SyncOperationUI(7).syncSpecific(shell, new String[] { "./notes" }, new ISyncOperatorListener() {
			public void syncEnd(boolean e, int type, List<SyncEndResult> results) {
				error[0] = e;
			}

			public void releaseRefreshForbidden() {
			}
		}, SyncOperationUI.SYNC_TYPE_DEVICE, 200);
		// Every 100 ms, closes any ODSMessageDialog that is showing, which confirms the busy
		// message. It reschedules itself until the shell is disposed.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (s.getData() instanceof ODSMessageDialog)
						((ODSMessageDialog) s.getData()).close();
				if (!shell.isDisposed())
					display.timerExec(100, this);
			}
		});
		// Pumps SWT events on this thread until the listener sets the flag, sleeping whenever
		// readAndDispatch finds no work.
		while (error[0] == null)
			if (!display.readAndDispatch())
				display.sleep();
		shell.dispose();
		return error[0];
	}

	private boolean trySync() throws Exception {
		try {
			sync(200);
			return true;
		} catch (SyncServerStatusException e) {
			// Only the status exception means "not yet"; an assertion failure from sync is not
			// caught and still propagates.
			return false;
		}
	}

	private static void sync(int mode) throws Exception {
		SyncEndResult r = new ObexClientSyncMLServer(1, new DefaultSyncListener()).sync("./notes", mode);
		assertEquals(0, r.result);
	}

	private static void pcNote(String body) throws Exception {
		NoteStructure n = new NoteStructure();
		n.setBody(body);
		NotesOperator.instance().add(n);
	}

	private void phoneNote(String id, String body) throws Exception {
		NoteStructure n = new NoteStructure();
		n.setBody(body);
		// Writing the same id again replaces that phone note, as the tests do with phoneNote("1",
		// ...).
		Files.write(new File(notes, id + ".vnt").toPath(), new VNoteOperator().create(n));
	}

	private static List<String> pcNotes() throws Exception {
		List<String> l = new ArrayList<String>();
		for (NoteStructure n : NotesOperator.instance().loadAll())
			l.add(n.getBody());
		Collections.sort(l);
		return l;
	}

	private List<String> phoneNotes() throws Exception {
		List<String> l = new ArrayList<String>();
		// Only .vnt files count, and the sort makes the result independent of the listing order.
		for (File f : notes.listFiles())
			if (f.getName().endsWith(".vnt"))
				l.add(new VNoteOperator().parse(Files.readAllBytes(f.toPath())).getBody());
		Collections.sort(l);
		return l;
	}
}
