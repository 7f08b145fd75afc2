/*
 * Round-trips tasks between OutlookTaskItem and vTODO bytes through OutlookTasksComposer, and
 * checks that VTaskOperator reads the same bytes as the program's TaskStruct.
 */
package oms.ods.plugin.outlook.datastore.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.mapi.OutlookTaskItem;
import oms.ods.syncml.datastore.tasks.VTaskOperator;

import org.junit.Test;

public class OutlookTasksComposerTest {

	/**
	 * Epoch milliseconds, 600,000,000 ms (about 6.9 days) apart.
	 */
	private static final long START = 1718000000000L, DUE = 1718600000000L;

	private static OutlookTaskItem task(String subject, Long start, Long due) {
		OutlookTaskItem task = new OutlookTaskItem();
		task.Subject = subject;
		task.setStartTime(start);
		task.setDueTime(due);
		return task;
	}

	@Test
	public void priorityStatusAndDatesGoBothWays() {
		OutlookTasksComposer composer = new OutlookTasksComposer();
		OutlookTaskItem task = task("report", START, DUE);
		task.Priority = OutlookTaskItem.PRIO_URGENT;
		task.setStatus(OutlookTaskItem.STATE_COMPLETED);

		byte[] vtodo = composer.compose(task);
		TaskStruct ts = (TaskStruct) new VTaskOperator(true).parse(vtodo);
		assertEquals(2, ts.getPriority().intValue()); // high in the program
		// The completed Outlook status is expected to become state 1.
		assertEquals(1, ts.getState().intValue());
		assertEquals(START, ts.getDueStart().longValue());
		assertEquals(DUE, ts.getDueEnd().longValue());

		OutlookTaskItem back = (OutlookTaskItem) composer.parse(vtodo);
		// Parsing the composed bytes must give an item that compareTo finds equal to the original.
		assertEquals(0, back.compareTo(task));
		assertEquals(OutlookTaskItem.PRIO_URGENT, back.Priority);
		assertEquals(OutlookTaskItem.STATE_COMPLETED, back.getStatus());

		// Priority 0 must map back to the non-urgent Outlook priority, and with both dates cleared
		// the parsed item has none.
		ts.setPriority(0); // low
		ts.setDueStart(null);
		ts.setDueEnd(null);
		OutlookTaskItem undated = (OutlookTaskItem) composer.parse(new VTaskOperator(true).compose(ts));
		assertEquals(OutlookTaskItem.PRIO_NONURGENT, undated.Priority);
		assertNull(undated.getStartTime());
		assertNull(undated.getDueTime());
	}

	@Test
	public void anUndatedTaskDiffersFromADatedOne() {
		assertEquals(0, task("a", null, null).compareTo(task("a", null, null)));
		// compareTo treats null dates as different from set ones, and two different due times as
		// different too.
		assertNotEquals(0, task("a", null, null).compareTo(task("a", START, START)));
		assertNotEquals(0, task("a", null, DUE).compareTo(task("a", null, START)));
	}
}
