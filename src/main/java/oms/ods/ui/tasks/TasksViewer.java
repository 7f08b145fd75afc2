/*
 * Drives a tasks screen: it loads all task records from TasksOperator into a JFace table sorted by
 * due start. Row selection is mirrored as check images in the first column and as a check-all or
 * check-none image on the header label. A styled text pane shows one selected task's fields, or a
 * count when several are selected. Toolbar codes start sync, delete, edit or create. Database
 * change callbacks edit the viewer's input list in place and schedule redraws on the UI thread,
 * and forbiddenRefresh makes add callbacks be ignored while a sync runs.
 */
package oms.ods.ui.tasks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.pub.Tools.DateTime;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.ChangeListener;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.email.EmailOperator;
import oms.ods.syncml.datastore.mms.MmsOperator;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.sms.SmsOperator;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncLogsData.Item;
import oms.ods.ui.SyncOperationUI;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TasksViewer implements SelectionListener, ISourceToolBarListener, KeyListener, MouseListener,
		ChangeListener {
	static final String TAG = "TasksViewer";

	private static final int COLUMN_CHECK = 0;

	private static final int COLUMN_TITLE = 1;
	private static final int COLUMN_START_TIME = 2;
	private static final int COLUMN_END_TIME = 3;

	private TableViewer viewer;
	private StyledText taskDetails = null;
	private Font detailsFont = null;
	private TaskActionPanel actionPanel;
	private TaskMiddlePanel middlePanel;
	private CLabel checkLabel;
	private Table table;
	private volatile boolean forbiddenRefresh = false;
	private List<TaskStruct> tasks;
	private SyncLogsData mSyncLog;

	/**
	 * The order matters: content and label providers are attached before loadData calls setInput,
	 * and the change listener is registered last, so callbacks only arrive once the viewer holds
	 * the list they edit.
	 */
	public TasksViewer(StyledText taskDetails, Table table,
			TaskActionPanel actionPanel, TaskMiddlePanel middlePanel,
			TaskTableHeader header) {
		this.taskDetails = taskDetails;
		// Fonts made in setTextFont are operating system resources that the widget does not own,
		// so the last one is freed here when the details pane is disposed.
		this.taskDetails.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (detailsFont != null) {
					detailsFont.dispose();
					detailsFont = null;
				}
			}
		});
		this.actionPanel = actionPanel;
		this.middlePanel = middlePanel;
		this.actionPanel.setListener(this);
		this.middlePanel.setListener(this);

		this.table = table;
		viewer = buildAndLayoutTable(table);
		attachContentProvider(viewer);
		attachLabelProvider(viewer);

		table.addSelectionListener(this);
		table.addKeyListener(this);
		table.addMouseListener(this);

		setHeaderListener(header);

		loadData();
		setTableListeners(viewer);
		updateToolBarStatus();
		registerTaskDBListener();
	}

	/**
	 * Makes this viewer the tasks operator's change listener and unregisters the listeners of the
	 * other six operators, so only task changes reach this screen.
	 */
	private void registerTaskDBListener() {
		ContactsOperator.instance().unRegesterChangeListener();
		TasksOperator.instance().regesterChangeListener(this);
		NotesOperator.instance().unRegesterChangeListener();
		EventOperator.instance().unRegesterChangeListener();
		SmsOperator.instance().unRegesterChangeListener();
		MmsOperator.instance().unRegesterChangeListener();
		EmailOperator.instance().unRegesterChangeListener();
	}

	/**
	 * The image the header label shows when clicked decides the action: check-all switches to
	 * check-none and clears the selection, and anything else switches to check-all and selects
	 * every row.
	 */
	private void setHeaderListener(TaskTableHeader header) {
		checkLabel = header.checkLabel;

		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");
		checkLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				Point point = new Point(event.x, event.y);
				// Only a release inside the label's client area counts, so a press dragged off the
				// label does nothing.
				if (checkLabel.getClientArea().contains(point)) {
					if (checkLabel.getImage().equals(checkAll)) {
						checkLabel.setImage(checkNone);
						handleSelectNone();

					} else {
						checkLabel.setImage(checkAll);
						handleSelectAll();
					}
				}

			}
		});

	}

	private void setTableListeners(TableViewer viewer) {
		// Every row is measured at a fixed 24 pixels high.
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.height = 24;
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		try {
			tasks = (List<TaskStruct>) TasksOperator.instance().loadAll();

			OdsLog.i(TAG, "loaded tasks data is " + tasks);
			viewer.setInput(tasks);
			taskDetails.setText("");

			setCheckColumnImage();

		} catch (SQLException e) {
			e.printStackTrace();

		}
	}

	private void attachLabelProvider(TableViewer viewer) {
		viewer.setLabelProvider(new ITableLabelProvider() {

			// The label provider always gives the unchecked image, so any viewer refresh resets
			// the check column; refresh() re-applies the checked image to selected rows
			// afterwards.
			public Image getColumnImage(Object element, int columnIndex) {
				switch (columnIndex) {
				case COLUMN_CHECK:
					return Res.image("icon_uncheck.png");
				default:
					return null;
				}
			}

			// Column indexes match the COLUMN_ constants; an index past the end yields a
			// diagnostic string, for example index 4 gives TASK_INVALID_COLUMN followed by ": 4".
			public String getColumnText(Object element, int columnIndex) {
				switch (columnIndex) {
				case COLUMN_CHECK:
					return null;
				case COLUMN_TITLE:
					return TaskUtils
							.getTaskTitle(((TaskStruct) element).getTitle());
				case COLUMN_START_TIME:
					return DateTime
							.getDateTimeByTimeZone(((TaskStruct) element)
									.getDueStart());
				case COLUMN_END_TIME:
					return DateTime
							.getDateTimeByTimeZone(((TaskStruct) element)
									.getDueEnd());
				default:
					return LanguageManager.TASK_INVALID_COLUMN + ": "
							+ columnIndex;
				}
			}

			public void addListener(ILabelProviderListener listener) {

			}

			public void dispose() {

			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {

			}
		});

	}

	private void attachContentProvider(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {

			// A List input becomes an array of its elements, and any other input, including null,
			// gives an empty table.
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof List<?>) {
					return ((List<?>) inputElement).toArray();
				} else {
					return new Object[0];
				}
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

		});

	}

	/**
	 * The four columns are created in the same order as the COLUMN_ indexes, centred check column
	 * first, and the sorter orders rows by ascending due start through compareTo.
	 */
	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer viewer = new TableViewer(table);

		new TableColumn(table, SWT.CENTER);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);

		viewer.setSorter(new ViewerSorter() {

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// order by due start
				return ((TaskStruct) e1).getDueStart().compareTo(((TaskStruct) e2).getDueStart());
			}

		});
		return viewer;
	}

	/**
	 * One selected row enables panel items 2 and 3, no selection disables both, and several rows
	 * enable only item 2.
	 */
	private void updateToolBarStatus() {
		int indices[] = table.getSelectionIndices();
		if (indices.length == 1) {
			middlePanel.enable(2);
			middlePanel.enable(3);
		} else if (indices.length == 0) {
			middlePanel.disable(2);
			middlePanel.disable(3);
		} else {
			middlePanel.enable(2);
			middlePanel.disable(3);
		}

	}

	private void handleCreate() {
		// Clears the sync flag so the add callback for the new task is not ignored; the details
		// pane is then rebuilt from the current selection.
		forbiddenRefresh = false;

		EditTaskDlg dlg = EditTaskDlg.createTaskDialog(table.getShell());
		dlg.open();
		refreshDetails(4);
	}

	/**
	 * Delete tasks
	 */
	private void handleDelete() {
		// Task ids are collected before the dialog opens because selection indexes are positions
		// in the table, while ids still name the same records once rows move.
		final int[] indices = table.getSelectionIndices();
		final int ids[] = new int[indices.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((TaskStruct) viewer.getElementAt(indices[i])).getId();
		}

		Dialog confirmDlg = new Dialog(table.getShell()) {

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID,
						LanguageManager.TASK_DELETE_YES, true);

				createButton(parent, IDialogConstants.CANCEL_ID,
						LanguageManager.TASK_DELETE_NO, false);
			}

			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(LanguageManager.TASK_DELETE_CONFIRM);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite comp = (Composite) super.createDialogArea(parent);
				comp.setLayout(new GridLayout(1, false));

				Label l = new Label(comp, SWT.NONE);
				l.setText(LanguageManager.TASK_DELETE_CONFIRM_TEXT);

				return comp;
			}

		};

		// 0 means select YES, 1 means select NO
		if (0 == confirmDlg.open()) {
			// The details pane is cleared before the deletion starts in the background.
			refreshDetails(2);
			deleteItems(ids);
		}

	}

	/**
	 * Deletes on a worker thread while a progress dialog counts up to ids.length. Ids are gathered
	 * into a 50-slot buffer, and each time slot 49 is filled the whole buffer is deleted and the
	 * index wraps to 0. For 120 ids this makes two deletes of 50, then one of the 20 left over.
	 */
	private void deleteItems(final int[] ids) {
		final OperationProgress op = new OperationProgress(
				LanguageManager.DELETE_OP);
		op.createWidgets(table.getShell());
		op.open();

		op.setMaxProgressBar(ids.length);
		op.worked(0);
		// items are deleted in batches of 50
		final int[] buf = new int[50];
		new Thread(new Runnable() {
			public void run() {
				int itemCount = 0;
				int i = 0;

				try {
					for (int id : ids) {
						itemCount++;
						// Cancellation is checked before each id; ids already buffered are still
						// deleted by the leftover step after the loop.
						if (op.isCancel()) {
							break;
						}
						// The message shows the running position, for example the third of 120 ids
						// shows DELETE_OP followed by 3/120.
						op.sendSyncMsgAndNumber(LanguageManager.DELETE_OP + " "
								+ itemCount + "/" + ids.length, itemCount);
						buf[i] = id;
						if (i == 49) {
							i = 0;
							TasksOperator.instance().delete(buf);
						} else {
							i++;
						}

					}

					// A partly filled buffer is copied into an array of exact length so stale ids
					// from the previous batch are not passed on.
					if (i > 0) {
						int[] ids = new int[i];
						for (int j = 0; j < i; j++) {
							ids[j] = buf[j];
						}
						TasksOperator.instance().delete(ids);
					}
				} catch (Exception e) {
					OdsLog.e(TasksViewer.class.getName(),
							"failed to delete tasks items!\n" + e.getMessage());
				} finally {
					// Runs even when a delete throws, so the progress dialog is always told the
					// operation ended.
					op.opEnd();
				}
			}
		}).start();

	}

	/**
	 * Opens an edit dialog for each selected row in turn, looked up by task id, and then rebuilds
	 * the details pane.
	 */
	private void handleEdit() {
		int[] indices = table.getSelectionIndices();
		TaskStruct task = null;

		if (indices.length > 0) {
			for (int index : indices) {
				task = (TaskStruct) viewer.getElementAt(index);
				Dialog dlg = EditTaskDlg.editTask(table.getShell(), task.getId());
				dlg.open();
			}
		}
		refreshDetails(3);

	}

	/**
	 * A default selection, such as Enter on a row, is handled like a plain selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);

	}

	/**
	 * Resets every check image to unchecked, then marks the selected rows. For a single row the
	 * task is reloaded from the database by id so the details show stored fields. If that load
	 * fails, task stays null and the pane is left empty. An empty selection goes to
	 * handleSelectNone instead.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == table) {

			int count = table.getSelectionCount();
			if (count <= 0) {
                handleSelectNone();
				return;
			}

			Image image_selected = Res.image("icon_checked.png");
			Image image_uncheck = Res.image("icon_uncheck.png");
			TableItem[] all_item = table.getItems();
			for (TableItem item : all_item) {
				item.setImage(COLUMN_CHECK, image_uncheck);
			}
			if (count == 1) {
				int index = table.getSelectionIndex();
				if (index < 0) {
					return;
				}

				table.getItem(index).setImage(COLUMN_CHECK, image_selected);
				TaskStruct task = null;
				try {
					TaskStruct selected = (TaskStruct) viewer.getElementAt(index);
					task = TasksOperator.instance().load(selected.getId());
				} catch (SQLException e1) {
					e1.printStackTrace();
				}

				showTaskDetails(task);

				updateToolBarStatus();
			}

			else {
				for (TableItem item : table.getSelection()) {
					item.setImage(COLUMN_CHECK, image_selected);
				}
				showMultiText(count);
				updateToolBarStatus();
			}

			setCheckColumnImage();

		}

	}

	/**
	 * Hit-tests the row's image areas. A click on the check column toggles that row's image, and
	 * clicking a checked one also deselects the row. The selection is then rebuilt from every row
	 * whose image is the checked instance, compared by reference. For example, with rows 0 and 2
	 * checked, clicking row 1 selects indexes 0, 1 and 2.
	 */
	public void mouseDown(MouseEvent e) {
		if (e.widget == table) {

			Point point = new Point(e.x, e.y);

			TableItem selectedItem = table.getItem(point);

			if (selectedItem == null) {
				return;
			}

			Image image_selected = Res.image("icon_checked.png");
			Image image_uncheck = Res.image("icon_uncheck.png");
			for (int i = 0; i < table.getColumnCount(); i++) {
				Rectangle imageBound = selectedItem.getImageBounds(i);
				if (imageBound.contains(point)) {

					int indexSelected = table.indexOf(selectedItem);

					if (i == COLUMN_CHECK) {
						boolean imageSelected = (selectedItem
								.getImage(COLUMN_CHECK) == image_selected);
						if (imageSelected) {
							table.deselect(indexSelected);
							selectedItem.setImage(COLUMN_CHECK, image_uncheck);
						} else {

							selectedItem.setImage(COLUMN_CHECK, image_selected);

						}

						TableItem[] items = table.getItems();
						List<Integer> listTemp = new ArrayList<Integer>();
						for (int k = 0; k < items.length; k++) {
							if (items[k].getImage(COLUMN_CHECK) == image_selected) {
								listTemp.add(k);
							}
						}

						int listLen = listTemp.size();
						int[] indexArray = new int[listLen];
						for (int k = 0; k < listLen; k++) {
							indexArray[k] = listTemp.get(k);
						}
						table.select(indexArray);

					}// end handle check column

				}

				setCheckColumnImage();

			}// end for

		}// end table
	}// end method

	/**
	 * The header shows check-all only when every row is selected and the table has at least one
	 * row; an empty table shows check-none.
	 */
	private void setCheckColumnImage() {
		Image image_check_all = Res.image("column_check_all.png");
		Image image_check_none = Res.image("column_check_none.png");

		int selection_count = table.getSelectionCount();
		int item_count = table.getItemCount();

		if (selection_count == item_count && item_count != 0) {
			checkLabel.setImage(image_check_all);
		} else {
			checkLabel.setImage(image_check_none);
		}

	}

	/**
	 * For example, a count of 3 shows "3 " followed by TASK_MULTI_SELECTION_DESC, enlarged by
	 * setTextFont.
	 */
	private void showMultiText(int count) {
		taskDetails.setText(count + " "
				+ LanguageManager.TASK_MULTI_SELECTION_DESC);
		setTextFont();
	}

	/**
	 * Builds one "label:  value" line per field. Start and end lines are left out when their
	 * formatted time is null or empty, and notes are left out when null or empty. Priority and
	 * state are shown only when present, mapped through getPriority and getStatus. The status line
	 * is last and has no newline.
	 */
	private void showTaskDetails(TaskStruct task) {

		taskDetails.setText("");

		if (null == task) {
			return;
		}
		// Title
		taskDetails.append(LanguageManager.TASK_TITLE + ":  "
				+ TaskUtils.getTaskTitle(task.getTitle()) + "\n");

		// Start time
		String dateTime = DateTime.getDateTime(task.getDueStart().longValue());
		if (!StringUtil.isNullOrEmpty(dateTime)) {
			taskDetails.append(LanguageManager.TASK_START_TIME + ":  "
					+ dateTime + "\n");
		}
		// End time
		dateTime = DateTime.getDateTime(task.getDueEnd().longValue());
		if (!StringUtil.isNullOrEmpty(dateTime)) {
			taskDetails.append(LanguageManager.TASK_END_TIME + ":  " + dateTime
					+ "\n");
		}
		// Notes
		if (!StringUtil.isNullOrEmpty(task.getNotes())) {
			taskDetails.append(LanguageManager.TASK_NOTES + ":  "
					+ task.getNotes() + "\n");
		}
		// Priority
		if (task.getPriority() != null) {
			int priority;
			try {
				priority = Integer.valueOf(task.getPriority().intValue());
				taskDetails.append(LanguageManager.TASK_PRIORITY + ":  "
						+ getPriority(priority) + "\n");
			} catch (NumberFormatException e) {
				OdsLog.d(TAG, "Error:String format to number, the number is "
						+ task.getPriority());
			}
		}
		// Status
		if (task.getState() != null) {
			int state;
			try {
				state = Integer.valueOf(task.getState().intValue());
				taskDetails.append(LanguageManager.TASK_COMPLETE_STATUS + ":  "
						+ getStatus(state));
			} catch (NumberFormatException e) {
				OdsLog.d(TAG, "Error:String format to number, the number is "
						+ task.getPriority());
			}
		}

		setTextFont();
	}

	/**
	 * Must run after the text is set, because the style range spans the current text length. The
	 * new font is five quarters of the current height in integer arithmetic, so height 8 gives 10
	 * and height 9 gives 11. The old font is disposed only after the new range is applied, so the
	 * widget never draws with a freed font.
	 */
	private void setTextFont() {
		FontData fontData = taskDetails.getFont().getFontData()[0];
		Font font = new Font(taskDetails.getDisplay(), fontData.getName(),
				fontData.getHeight() * 5 / 4, fontData.getStyle());

		StyleRange styleRange[] = { new StyleRange() };
		styleRange[0].font = font;
		styleRange[0].fontStyle = SWT.NORMAL;
		int ranges[] = { 0, taskDetails.getText().length() };
		taskDetails.setStyleRanges(ranges, styleRange);
		if (detailsFont != null) {
			detailsFont.dispose();
		}
		detailsFont = font;
	}

	/**
	 * 0 maps to unfinished and 1 to finished; any other value gives null.
	 */
	private String getStatus(int i) {
		String s = null;

		switch (i) {
		case 0:
			s = LanguageManager.TASK_COMPLETE_STATUS_UNFINISHED;
			break;
		case 1:
			s = LanguageManager.TASK_COMPLETE_STATUS_FINISHED;
			break;
		}

		return s;
	}

	/**
	 * 0 maps to low, 1 to normal and 2 to high; any other value gives null.
	 */
	private String getPriority(int i) {
		String s = null;
		switch (i) {
		case 0:
			s = LanguageManager.TASK_PRIORITY_LOW;
			break;
		case 1:
			s = LanguageManager.TASK_PRIORITY_NORMAL;
			break;
		case 2:
			s = LanguageManager.TASK_PRIORITY_HIGH;
			break;

		}

		return s;
	}

	/**
	 * Toolbar codes: 1 sync, 2 delete, 3 edit, 4 create; other codes are ignored.
	 */
	public void action(int type) {
		switch (type) {
		case 1:
			handleSync();
			break;
		case 2:
			handleDelete();
			break;
		case 3:
			handleEdit();
			break;
		case 4:
			handleCreate();
			break;
		}

	}

	/**
	 * Checks every row, selects them all and shows the total row count in the details pane.
	 */
	protected void handleSelectAll() {
		Image image_selected = Res.image("icon_checked.png");
		TableItem[] all_items = table.getItems();
		for (TableItem item : all_items) {
			item.setImage(COLUMN_CHECK, image_selected);
		}

		table.selectAll();
		table.setFocus();

		updateToolBarStatus();

		showMultiText(table.getItemCount());

	}

	/**
	 * Unchecks every row, clears the selection and empties the details pane.
	 */
	protected void handleSelectNone() {
		Image image_uncheck = Res.image("icon_uncheck.png");
		TableItem[] all_item = table.getItems();
		for (TableItem item : all_item) {
			item.setImage(COLUMN_CHECK, image_uncheck);
		}
		table.deselectAll();
		updateToolBarStatus();

		taskDetails.setText("");
	}

	/**
	 * Starts a fresh sync log and sets forbiddenRefresh so add callbacks during the sync are
	 * ignored. The table is reloaded from the database when the sync ends instead. The end
	 * handling is posted with asyncExec, so it runs on the UI thread whatever thread reports the
	 * end. Only the first result's log id is recorded, and the log dialog opens before the flag is
	 * cleared.
	 */
	private void handleSync() {
		mSyncLog = new SyncLogsData();
		forbiddenRefresh = true;
		new SyncOperationUI(7).sync(table.getShell(), new String[] { "./tasks" },
				new ISyncOperatorListener() {
					public void syncEnd(final boolean abort,
							final int selectedType,
							final List<SyncEndResult> results) {
						table.getDisplay().asyncExec(new Runnable() {
							public void run() {
								loadData();
								updateToolBarStatus();

								if (abort) {
									mSyncLog.abort = abort;
								}
								if (results.size() > 0) {
									Item item = new Item();
									item.name = LanguageManager.TASK;
									item.logId = results.get(0).logId;
									item.selectedType = selectedType;
									mSyncLog.items.add(item);
								}
								handleSyncLog();
								forbiddenRefresh = false;
							}
						});
					}

					// Lets the sync code lift the suppression without the reload done in syncEnd.
					public void releaseRefreshForbidden() {
						forbiddenRefresh = false;
					}

				});

	}

	/**
	 * Opens the log dialog, then drops the log so the next sync starts a new one.
	 */
	private void handleSyncLog() {
		new SyncLogDialog(table.getShell(), mSyncLog).open();
		mSyncLog = null;
	}

	public void keyPressed(KeyEvent e) {

	}

	/**
	 * Key code 127 is SWT's Delete key; it only starts a delete when at least one row is selected.
	 */
	public void keyReleased(KeyEvent e) {
		if (table.getSelectionCount() > 0) {
			if (e.keyCode == 127) {
				handleDelete();
			}
		}

	}

	public void mouseDoubleClick(MouseEvent arg0) {

	}

	public void mouseUp(MouseEvent e) {

	}

	/**
	 * Ignored while a sync runs. The task takes the callback's index as its id and is appended to
	 * the input list. It is then added to the viewer through syncExec, which blocks the caller
	 * until the UI thread has inserted the row in due-start order. Nothing happens when the viewer
	 * has no input.
	 */
	@SuppressWarnings("unchecked")
	public void addOperation(int index, Object o) {
		OdsLog.i(TAG, "addOperation - forbiddenRefresh=" + forbiddenRefresh);

		if (forbiddenRefresh) {
			return;
		}
		OdsLog.i(TAG, "addOperation - start to add");

		final TaskStruct task = (TaskStruct) o;
		task.setId(index);
		List<TaskStruct> input = (List<TaskStruct>) viewer.getInput();
		OdsLog.i(TAG, "addOperation - viewer.getInput() result is " + input);

		if (input != null) {
			OdsLog.i(TAG, "addOperation - start to add task to the list");
			input.add(task);
			Display display = viewer.getTable().getDisplay();

			display.syncExec(new Runnable() {
				public void run() {
					OdsLog.i(TAG, "addOperation - start to add task to viewer");

					viewer.add(task);

					setCheckColumnImage();
				}
			});
		}

	}

	@SuppressWarnings("unchecked")
	public void deleteOperation(int index) {
		List<TaskStruct> input = (List<TaskStruct>) viewer.getInput();
		TaskStruct task = null;
		int length = input.size();

		for (int i = 0; i < length; i++) {
			task = input.get(i);
			if (task.getId() == index) {
				input.remove(task);
				break;
			}
		}
		refresh();

	}

	@SuppressWarnings("unchecked")
	public void deleteOperation(int index[]) {
		List<TaskStruct> input = (List<TaskStruct>) viewer.getInput();
		TaskStruct task = null;

		for (int id : index) {
			int length = input.size();
			for (int i = 0; i < length; i++) {
				task = input.get(i);
				if (task.getId() == id) {
					input.remove(i);
					break;
				}
			}
		}

		refresh();
	}

	@SuppressWarnings("unchecked")
	public void modifyOperation(int index, Object o) {
		List<TaskStruct> input = (List<TaskStruct>) viewer.getInput();
		TaskStruct task = null;
		int length = input.size();
		for (int i = 0; i < length; i++) {
			task = input.get(i);
			if (task.getId() == index) {
				task.setId(index);
				task.setContent((TaskStruct) o);
				break;
			}
		}

		refresh();

	}

	@SuppressWarnings("unchecked")
	public void deleteAllOperation() {
		List<TaskStruct> input = (List<TaskStruct>) viewer.getInput();
		input.clear();

		refresh();
	}

	/**
	 * Posts the redraw to the UI thread. viewer.refresh resets the check column through the label
	 * provider, so checked images are put back on the selected rows before the header and toolbar
	 * are updated.
	 */
	private synchronized void refresh() {
		viewer.getTable().getDisplay().asyncExec(new Runnable() {
			public void run() {
				viewer.refresh();
				Image image_selected = Res.image("icon_checked.png");
				int indices[] = table.getSelectionIndices();
				if (indices.length == 0) {
				} else if (indices.length == 1) {
					int index = indices[0];
					if (index < 0) {
						return;
					}
					table.getItem(index).setImage(COLUMN_CHECK, image_selected);
				} else if (indices.length > 1) {
					for (TableItem item : table.getSelection()) {
						item.setImage(COLUMN_CHECK, image_selected);
					}
				}

				setCheckColumnImage();
				updateToolBarStatus();
			}
		});

	}

	/**
	 * Codes follow action(). Sync, edit and create rebuild the pane from the selection, and a
	 * single row shows the viewer's element from the input list rather than a database reload.
	 * Delete just clears the pane.
	 */
	private void refreshDetails(int action) {
		switch (action) {
		case 1:
		case 3:
		case 4:
			int indices[] = table.getSelectionIndices();
			if (indices.length == 0) {
				taskDetails.setText("");
			} else if (indices.length == 1) {
				int index = indices[0];
				if (index < 0) {
					return;
				}
				showTaskDetails((TaskStruct) viewer.getElementAt(index));
			} else if (indices.length > 1) {
				showMultiText(indices.length);
			}
			break;
		case 2:
			taskDetails.setText("");
			break;
		}

	}
}
