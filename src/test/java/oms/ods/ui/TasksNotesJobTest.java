/*
 * Runs task and note add, edit and delete through the TasksOperator and NotesOperator singletons
 * on a Derby database in a temporary folder. Both tables are emptied before the first test and
 * after each one, so loadAll sizes count only the test's own rows. Edits build a new struct and
 * copy the stored creation time into it, and the tests check that this time survives the update.
 */
package oms.ods.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.note.NoteStructure;
import oms.ods.syncml.StorePath;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.tasks.TasksOperator;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Task and note add, edit and delete as EditTaskDlg/EditNoteDlg and the two lists do them, on a
 * temporary database.
 */
public class TasksNotesJobTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void openDatabase() throws Exception {
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		// Clearing here as well as after each test keeps loadAll sizes free of rows left by
		// anything run before.
		clear();
	}

	@After
	public void clearAfter() throws Exception {
		clear();
	}

	private static void clear() throws Exception {
		TasksOperator.instance().deleteAll();
		NotesOperator.instance().deleteAll();
	}

	@Test
	public void taskAddCompleteDelete() throws Exception {
		TasksOperator op = TasksOperator.instance();
		TaskStruct task = new TaskStruct();
		task.setTitle("Buy milk");
		task.setNotes("");
		task.setDueStart(0L);
		task.setDueEnd(0L);
		task.setPriority(0);
		task.setState(0);
		task.setCreated(1000L);
		// add returns the new row's id, which load, update and delete take.
		int id = op.add(task);

		List<TaskStruct> listed = op.loadAll();
		assertEquals(1, listed.size());
		assertEquals("Buy milk", listed.get(0).getTitle());
		assertEquals(0L, (long) listed.get(0).getDueStart());

		TaskStruct edited = new TaskStruct();
		edited.setTitle("Buy milk");
		edited.setNotes("2 l");
		edited.setDueStart(0L);
		edited.setDueEnd(0L);
		edited.setPriority(2);
		edited.setState(1);
		// Copying the stored creation time keeps 1000, which is checked after the update.
		edited.setCreated(op.load(id).getCreated());
		edited.setModified(2000L);
		// update gives true when the row was updated.
		assertTrue(op.update(id, edited));
		TaskStruct loaded = op.load(id);
		assertEquals(2, (int) loaded.getPriority());
		assertEquals(1, (int) loaded.getState());
		assertEquals("2 l", loaded.getNotes());
		assertEquals(1000L, (long) loaded.getCreated());

		// delete takes an array of ids; after it load gives null for the id.
		op.delete(new int[] { id });
		assertNull(op.load(id));
		assertTrue(op.loadAll().isEmpty());
	}

	@Test
	public void taskWithoutPriorityIsStored() throws Exception {
		// a task from the phone may carry no priority
		TaskStruct task = new TaskStruct();
		task.setTitle("Call back");
		task.setDueStart(0L);
		task.setDueEnd(0L);
		int id = TasksOperator.instance().add(task);
		// A priority that was never set reads back as 0.
		assertEquals(0, (int) TasksOperator.instance().load(id).getPriority());
	}

	@Test
	public void noteAddEditDelete() throws Exception {
		NotesOperator op = NotesOperator.instance();
		NoteStructure note = new NoteStructure();
		note.setSummary("Idea");
		note.setBody("text");
		note.setCreated(1000L);
		int id = op.add(note);

		NoteStructure edited = new NoteStructure();
		edited.setSummary("Idea");
		edited.setBody("more text");
		// The creation time is taken from the stored note, so 1000 remains after the edit.
		edited.setCreated(((NoteStructure) op.load(id)).getCreated());
		edited.setModified(5000L);
		op.update(id, edited);
		List<NoteStructure> listed = op.loadAll();
		assertEquals(1, listed.size());
		assertEquals("more text", listed.get(0).getBody());
		assertEquals(1000L, (long) listed.get(0).getCreated());
		assertEquals(5000L, (long) listed.get(0).getModified());

		op.delete(new int[] { id });
		assertTrue(op.loadAll().isEmpty());

		// a note that comes without a created time (as from the phone) carries the stored one
		NoteStructure synced = new NoteStructure();
		synced.setBody("from phone");
		int syncedId = op.add(synced);
		// synced had no created time before add, so the equality means add set the stored value on
		// the struct it was given.
		assertEquals(((NoteStructure) op.load(syncedId)).getCreated(), synced.getCreated());
	}
}
