/*
 * A JFace dialog that creates a new task or edits a stored one, in a mode chosen by the two static
 * factories before the dialog is opened. createDialogArea builds a four-column grid of fields,
 * then initData fills in the labels and combo items and, in edit mode, loads the task through
 * TasksOperator. Pressing OK runs confirmTheContent and then operateContent, which builds a
 * TaskStruct from the widgets and either adds it or updates the stored task. The dialog closes
 * only if that succeeds. The start and end buttons hold date text in the TaskUtils format, and
 * showCalendar edits that text through a modal picker.
 */
package oms.ods.ui.tasks;

import java.sql.SQLException;
import java.util.Date;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.language.LanguageManager;
import oms.ods.pub.Tools;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Create or edit task dialogue.
 *
 *
 */
public class EditTaskDlg extends Dialog {
	
	/**
	 * Set by createTaskDialog; handleOk then routes OK to createTask.
	 */
	private static final int STATE_CREATE = 1;
	
	/**
	 * Set by editTask(Shell, int); with this mode, initData loads the stored task and
	 * operateContent updates it.
	 */
	private static final int STATE_EDIT = 2;
	
	/** Maximum length of the task title. */
	private static final int DEFAULT_TITLE_LIMIT_SIZE = 512;

	/** Maximum length of the task notes. */
	private static final int DEFAULT_LIMIT_SIZE = 10000;

	/** Status of task. */
	private static final int ODS_TASK_UNFINISHED = 0;

	/** Status of task. */
	private static final int ODS_TASK_FINISHED = 1;

	/** Status of task. */
	private static final int ANDROID_TASK_UNFINISHED = 0;

	/** Status of task. */
	private static final int ANDROID_TASK_FINISHED = 1;
	
	/**
	 * STATE_CREATE or STATE_EDIT, assigned by a factory before open because createDialogArea reads
	 * it; with any other value OK does nothing.
	 */
	private int mState;
	
	/**
	 * Id passed to TasksOperator load and update; only used in edit mode.
	 */
	private int mTaskId;
	
	/**
	 * Task loaded in edit mode; the dialog has no controls for its reminder, alarm and creation
	 * time, so operateContent copies them from here on save.
	 */
	private CalendarStruct.TaskStruct taskFromDevice;

	/**
	 * Read by configureShell, so it must be assigned before the dialog opens.
	 */
	private String windowTitle;
	
	/**
	 * Set to true by handleOk in create mode; operateContent uses it to choose add over update.
	 */
	private boolean mNewTask;
	
	private Label labelTitle;

	private Text textTitle;

	private Label labelStart;

	private Button btnStart;

	private Label labelEnd;

	private Button btnEnd;

	private Label labelPriority;

	private Combo comboPriority;

	private Label labelStatus;

	private Combo comboStatus;

	private Label labelNote;

	private Text textNote;
	
	private Composite comp;

	/**
	 * Button id for Reset All, distinct from the standard OK and CANCEL ids so buttonPressed can
	 * tell it apart.
	 */
	private static final int RESET_ID = 22;
	
	private static final String TAG = EditTaskDlg.class.getSimpleName();
	
	protected EditTaskDlg(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(windowTitle);
	}
	
	protected int getShellStyle() {
		// Adds a maximize box to the default style so the dialog, and with it the notes area, can
		// be enlarged.
		return super.getShellStyle() | SWT.MAX;
	}
	
	protected Point getInitialSize() {
		return new Point(500, 400);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The default JFace dialog area uses a GridLayout, which the cast below relies on.
		comp = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = (GridLayout) comp.getLayout();
		// Each row holds two columns per label and field: title and notes span three columns,
		// while start/end and priority/status share a row in pairs.
		gridLayout.numColumns = 4;

		// Vertical margin.
		gridLayout.marginHeight = 9;
		gridLayout.marginLeft = 20;
		gridLayout.marginRight = 20;
		
		labelTitle = new Label(comp, SWT.NONE);
		GridData gridDataTitleLabel = new GridData();
		labelTitle.setLayoutData(gridDataTitleLabel);

		textTitle = new Text(comp, SWT.BORDER | SWT.SINGLE);
		// The same limit is checked again in confirmTheContent.
		textTitle.setTextLimit(DEFAULT_TITLE_LIMIT_SIZE);
		GridData gridTitleData = new GridData(GridData.FILL_HORIZONTAL);
		gridTitleData.horizontalSpan = 3;
		textTitle.setLayoutData(gridTitleData);

		labelStart = new Label(comp, SWT.NONE);
		GridData gridDataStartlabel = new GridData();
		labelStart.setLayoutData(gridDataStartlabel);
		
		btnStart = new Button(comp, SWT.PUSH);
		GridData gridDataStartBtn = new GridData(GridData.FILL_HORIZONTAL);
		btnStart.setLayoutData(gridDataStartBtn);
		// Opens the picker, which writes the chosen time back into this button's text.
		btnStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showCalendar(btnStart);
			}
		});

		labelEnd = new Label(comp, SWT.NONE);
		GridData gridDataEndlabel = new GridData();
		labelEnd.setLayoutData(gridDataEndlabel);

		btnEnd = new Button(comp, SWT.PUSH);
		GridData gridDataEndBtn = new GridData(GridData.FILL_HORIZONTAL);
		btnEnd.setLayoutData(gridDataEndBtn);
		btnEnd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showCalendar(btnEnd);
			}
		});

		labelPriority = new Label(comp, SWT.NONE);
		GridData gridDataPriorityLabel = new GridData();
		labelPriority.setLayoutData(gridDataPriorityLabel);

		// Read-only, so the combo text is always one of the items set in initData.
		comboPriority = new Combo(comp, SWT.PUSH | SWT.READ_ONLY);
		GridData gridComboData = new GridData(GridData.FILL_HORIZONTAL);
		comboPriority.setLayoutData(gridComboData);

		labelStatus = new Label(comp, SWT.NONE);
		GridData gridDataStatusLabel = new GridData();
		labelStatus.setLayoutData(gridDataStatusLabel);

		comboStatus = new Combo(comp, SWT.PUSH | SWT.READ_ONLY);
		GridData gridCombo2Data = new GridData(GridData.FILL_HORIZONTAL);
		comboStatus.setLayoutData(gridCombo2Data);

		labelNote = new Label(comp, SWT.NONE);
		GridData gridDataNoteLabel = new GridData();
		labelNote.setLayoutData(gridDataNoteLabel);

		textNote = new Text(comp, SWT.WRAP | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		textNote.setTextLimit(DEFAULT_LIMIT_SIZE);
		GridData gridNoteData = new GridData(GridData.FILL_BOTH);
		gridNoteData.horizontalSpan = 3;
		// The height hint gives the notes a starting height; FILL_BOTH lets the field grow with
		// the dialog.
		gridNoteData.heightHint = 100;
		textNote.setLayoutData(gridNoteData);
				
		// Must run after every widget exists, because it sets their texts and selections.
		initData();
		
		return comp;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter also runs validation and saving.
		createButton(parent, OK, LanguageManager.TASK_OK, true);
		createButton(parent, CANCEL, LanguageManager.TASK_CANCEL, false);
		createButton(parent, RESET_ID, LanguageManager.TASK_RESET_ALL, false);
	}
	
	/**
	 * Restores the create-mode defaults: empty texts, now and one hour later, Unfinished, and
	 * Normal priority (index 1). Nothing is stored until OK.
	 */
	private void resetData () {
		textTitle.setText("");
		textNote.setText("");
		btnStart.setText(getDefaultStartDateTime());
		btnEnd.setText(getDefaultEndDateTime());
		comboStatus.select(0);
		comboPriority.select(1);
	}
	
	/**
	 * Returns true only when the task was stored, which lets buttonPressed close the dialog.
	 */
	private boolean handleOk() {
		switch (mState) {
		case STATE_CREATE:
			// Set here rather than in the factory; operateContent reads it.
			mNewTask = true;
			return createTask();
		case STATE_EDIT:
			return editTask();
		default:
			return false;
		}
	}
	
	private boolean editTask() {
		if (!confirmTheContent()) {
			return false;
		}
		return operateContent();
	}

	private boolean createTask() {
		if (!confirmTheContent()) {
			return false;
		}
		return operateContent();
	}
	
	/**
	 * For OK, super.buttonPressed (which closes the dialog) is reached only after a successful
	 * save. Reset falls through and passes its own id to the JFace base, which acts only on OK and
	 * CANCEL, so the dialog stays open.
	 */
	protected void buttonPressed (int buttonId) {
		switch (buttonId) {
		case OK:
			if (!handleOk()) {
				return;
			}
			break;
		case RESET_ID:
			resetData();
		default:
			break;
		}
		super.buttonPressed(buttonId);
	}
	
	private void initData() {
		labelTitle.setText(LanguageManager.TASK_TITLE);
		labelStart.setText(LanguageManager.TASK_START_TIME);
		labelEnd.setText(LanguageManager.TASK_END_TIME);
		labelPriority.setText(LanguageManager.TASK_PRIORITY);
		labelStatus.setText(LanguageManager.TASK_COMPLETE_STATUS);
		labelNote.setText(LanguageManager.TASK_NOTES);

		btnStart.setToolTipText(LanguageManager.TASK_CHOOSE_START_TIME_TOOLTIP);
		btnEnd.setToolTipText(LanguageManager.TASK_CHOOSE_END_TIME_TOOLTIP);
		comboPriority.setToolTipText(LanguageManager.TASK_CHOOSE_PRIORITY_TOOLTIP);
		comboStatus.setToolTipText(LanguageManager.TASK_CHOOSE_STATUS_TOOLTIP);
		
		// Item order defines the stored priority: index 0 is low, 1 normal and 2 high.
		// operateContent saves the selection index, and edit mode selects by the stored value.
		comboPriority.setItems(new String[] { LanguageManager.TASK_PRIORITY_LOW
						, LanguageManager.TASK_PRIORITY_NORMAL, LanguageManager.TASK_PRIORITY_HIGH });
		comboPriority.select(1);

		comboStatus.setItems(new String[] { LanguageManager.TASK_COMPLETE_STATUS_UNFINISHED,
				LanguageManager.TASK_COMPLETE_STATUS_FINISHED });
		// Index 0 is Unfinished, matching ODS_TASK_UNFINISHED; this order must stay aligned with
		// the status constants used in operateContent.
		comboStatus.select(ODS_TASK_UNFINISHED);
		
		if (mState == STATE_EDIT) {
			try {
				// If the load throws or returns null, the date buttons stay empty and the other
				// fields keep the defaults set above.
				taskFromDevice = TasksOperator.instance().load(mTaskId);
				if (taskFromDevice != null) {
					textTitle.setText(taskFromDevice.getTitle());
					if (taskFromDevice.getNotes() != null) {
						textNote.setText(taskFromDevice.getNotes());
					}

					long start = taskFromDevice.getDueStart();
					long end = taskFromDevice.getDueEnd();
					
					// A stored time of 0 is shown as TASK_NO_TIME, which isNoTime later turns back
					// into 0.
					if (start != 0)	btnStart.setText(TaskUtils.getDateString(start));
					else btnStart.setText(LanguageManager.TASK_NO_TIME);
					
					if (end != 0) btnEnd.setText(TaskUtils.getDateString(end));
					else btnEnd.setText(LanguageManager.TASK_NO_TIME);

					// The stored state and priority are used directly as combo indexes.
					comboStatus.select(taskFromDevice.getState());
					comboPriority.select(taskFromDevice.getPriority());
				}
			} catch (SQLException e) {
				e.printStackTrace();
				showMessageDialog(e.getLocalizedMessage());
			}
		} else {
			// A new task starts now and ends one hour later.
			btnStart.setText(getDefaultStartDateTime());
			btnEnd.setText(getDefaultEndDateTime());
		}
		
	}
	
	/**
	 * Factory for create mode; the caller opens the returned dialog.
	 */
	public static EditTaskDlg createTaskDialog(Shell activeShell) {
		EditTaskDlg dlg = new EditTaskDlg(activeShell);
		dlg.mState = STATE_CREATE;
		dlg.windowTitle = LanguageManager.TASK_WINDOW_TITLE_NEW;
		return dlg;
	}
	
	/**
	 * Factory for edit mode; the task with this id is loaded when the dialog area is built.
	 */
	public static EditTaskDlg editTask(Shell activeShell, int id) {
		EditTaskDlg dlg = new EditTaskDlg(activeShell);
		dlg.mState = STATE_EDIT;
		dlg.windowTitle = LanguageManager.TASK_WINDOW_TITLE_EDIT;
		dlg.mTaskId = id;
		return dlg;
	}
	
	/**
	 * The checks run in order and stop at the first failure, which shows a message and focuses the
	 * field concerned. Returns true only if every check passes.
	 */
	private boolean confirmTheContent() {

		String title = textTitle.getText().trim();
		String note = textNote.getText().trim();
		
		// Either the title or the notes may be blank, but not both.
		if (StringUtil.isNullOrEmpty(title) && StringUtil.isNullOrEmpty(note)) {
			showMessageDialog(LanguageManager.TASK_ERROR_TITLE_AND_CONTENT_NULL);
			textTitle.setFocus();
			return false;
		}

		// Compares trimmed lengths against the same limits set on the text widgets.
		if (title.length() > DEFAULT_TITLE_LIMIT_SIZE) {
			showMessageDialog(LanguageManager.TASK_ERROR_TITLE_OUT_OF_LENGTH);
			textTitle.setFocus();
			textTitle.selectAll();
			return false;
		}

		if (note.length() > DEFAULT_LIMIT_SIZE) {
			showMessageDialog(LanguageManager.TASK_ERROR_OUT_OF_LENGTH);
			textNote.setFocus();
			textNote.selectAll();
			return false;
		}
		
		// Verify the start and end time texts.
		
		String start = btnStart.getText().trim();
		if (   null != start && !start.isEmpty()) {

			String endtext = btnEnd.getText().trim();
			if (null != endtext && !endtext.isEmpty()) {
				
				long createTime = 0;
				long endedTime = 0;
				
				// A no-time value counts as 0. A dated start with a no-time end gives createTime >
				// 0 == endedTime and is rejected, while a no-time start passes with any end.
				if (!isNoTime(start)) {
					createTime = Tools.DateTime.getDateTime(start);
				}
				
				if (!isNoTime(endtext)) {
					endedTime = Tools.DateTime.getDateTime(endtext);
				}
				
				// Equal times pass; only an end strictly before the start fails.
				if (createTime > endedTime) {
					showMessageDialog(LanguageManager.TASK_ERROR_ENDTIME);
					btnEnd.setFocus();
					return false;
				}
			} else {
				showMessageDialog(LanguageManager.TASK_ERROR_TIME_FORMAT);
				btnEnd.setFocus();
				return false;
			}
		} else {
			showMessageDialog(LanguageManager.TASK_ERROR_TIME_FORMAT);
			btnStart.setFocus();
			return false;
		}

		// Verify the priority level.
		String textPriority = comboPriority.getText().trim();
		// An empty combo only moves focus here; no message is shown.
		if (textPriority.isEmpty()) {
			comboPriority.setFocus();
			return false;
		}

		// Verify the level of completed.
		String textStatus = comboStatus.getText().trim();
		if (textStatus.isEmpty()) {
			comboStatus.setFocus();
			return false;
		}
		
		return true;
	}
	
	private String getDefaultStartDateTime() {
		// Both defaults come from TaskUtils.getDateString, so they share the format that
		// showCalendar splits and Tools.DateTime.getDateTime parses.
		return TaskUtils.getDateString(System.currentTimeMillis());
	}
	
	private String getDefaultEndDateTime() {
		// 60 * 60 * 1000 ms is one hour after now.
		return  TaskUtils.getDateString((System.currentTimeMillis() + 60 * 60 * 1000));
	}
	
	private void showMessageDialog(String msg) {
		// Warning box with a single OK button, used for validation messages and database errors
		// alike.
		MessageDialog dlg = new MessageDialog(comp.getShell(), LanguageManager.TASK, null, msg, MessageDialog.WARNING, new String[] { LanguageManager.TASK_OK }, 0);
		dlg.open();
	}

	/**
	 * Opens a modal shell with a calendar and a time picker, prefilled from the button's text; OK
	 * writes the new value back into the button.
	 */
	private void showCalendar (final Button btn) {
		
		final Shell dialog = new Shell(comp.getShell(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		if (btn.equals(btnStart)) {
			dialog.setText(LanguageManager.TASK_START_TIME);
		} else {
			dialog.setText(LanguageManager.TASK_END_TIME);
		}

		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		dialog.setLayout(gridLayout);

		final DateTime calendar = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);

		final DateTime time = new DateTime(dialog, SWT.TIME | SWT.SHORT);

		String text = btn.getText();
		String startStr = getDefaultStartDateTime();
		String endStr   = getDefaultEndDateTime();
		
		// Empty or no-time text is replaced by the default for this button, so the parsing below
		// always has a date.
		if (null == text || text.trim().isEmpty() || LanguageManager.TASK_NO_TIME.equals(text)) {
			if (btn.equals(btnStart)) {
				text = startStr;
			} else {
				text = endStr;
			}
		}
		
		// Expects the form "date time", with the date as year-month-day and the time as
		// hour:minute; other text makes the split or parse throw.
		String[] dateTime = text.split(" ");

		String[] date = dateTime[0].split("-");

		String[] hourMinute = dateTime[1].split(":");

		// SWT months are zero-based, hence the minus one; the OK listener adds one back.
		calendar.setDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));

		time.setTime(Integer.parseInt(hourMinute[0]), Integer.parseInt(hourMinute[1]), 0);
		
		// The two empty labels fill the rest of the first row and the first cell of the second, so
		// OK lands under the time picker.
		new Label(dialog, SWT.NONE);
		new Label(dialog, SWT.NONE);
		Button btnOk = new Button(dialog, SWT.PUSH);
		btnOk.setText(LanguageManager.TASK_OK);
		btnOk.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Format the time.
				String showTime = calendar.getYear() + "-" + (calendar.getMonth() + 1) + "-" + calendar.getDay() + " "
						+ time.getHours() + ":";
				// Pad the minutes to two digits.
				if (time.getMinutes() >= 10) {
					// Minutes are padded to two digits, so 5 becomes "05"; the hour and date parts
					// are not padded.
					showTime += time.getMinutes();
				} else {
					showTime += "0" + time.getMinutes();
				}
				
				btn.setText(showTime);
				dialog.close();
				
			}
		});
		
		// The position is taken from the screen's client area and the owner's sizes; pack below
		// sets the picker's own size.
		dialog.setLocation((Display.getCurrent().getClientArea().width) / 2 - ((Shell) comp.getShell()).getSize().x / 2,
				( Display.getCurrent().getClientArea().height) / 2 - (comp.getSize().y / 2));

		dialog.setDefaultButton(btnOk);
		dialog.pack();
		// open does not block, and the value is applied only in the OK listener, so closing the
		// picker any other way leaves the button unchanged.
		dialog.open();
	}
		
	/**
	 * Builds a new TaskStruct from the widgets and stores it. Returns true on success, and false
	 * after showing an SQL error.
	 */
	private boolean operateContent() {
		
		CalendarStruct.TaskStruct ts = new CalendarStruct.TaskStruct();
		
		// Get the value of UI.
		String title = textTitle.getText();
		// The untrimmed text is saved, not the trimmed copy that was validated.
		String content = textNote.getText();
		
		ts.setTitle(title);
		ts.setNotes(content);
		
		// Get the start time.
		String start = btnStart.getText();
		
		// Get the end time.
		String end = btnEnd.getText();

		// No time is stored as 0, which matches how initData reads it back.
		if (!isNoTime(start)) {
			ts.setDueStart(Tools.DateTime.getDateTime(start));
		} else {
			ts.setDueStart(0L);
		}
		
		if (!isNoTime(end)) {
			ts.setDueEnd(Tools.DateTime.getDateTime(end));
		} else {
			ts.setDueEnd(0L);
		}
	
		// Priority level.
		ts.setPriority(comboPriority.getSelectionIndex());

		// Level of completed.
		switch (comboStatus.getSelectionIndex()) {
		// Priority is stored as the raw combo index. Status indexes map to the stored state
		// constants; both pairs currently use 0 and 1, and any other index saves Unfinished.
		case ODS_TASK_FINISHED:
			ts.setState(ANDROID_TASK_FINISHED);
			break;
		case ODS_TASK_UNFINISHED:
			ts.setState(ANDROID_TASK_UNFINISHED);
			break;

		default:
			ts.setState(ANDROID_TASK_UNFINISHED);
			break;
		}
		
		try {
			if (mNewTask) {
				// Creation time is set only for new tasks; edits carry over the loaded value
				// below.
				ts.setCreated(new Date().getTime());
				TasksOperator.instance().add(ts);
				return true;
			} else {
				if (taskFromDevice != null) {
					ts.setReminder(taskFromDevice.getReminder());
					ts.setAlarm(taskFromDevice.getAlarm());
					ts.setCreated(taskFromDevice.getCreated());
				}
				ts.setModified(new Date().getTime());
				// The update targets mTaskId rather than any id inside ts.
				TasksOperator.instance().update(mTaskId, ts);
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			showMessageDialog(e.getLocalizedMessage());
		}
		return false;
	}

	private boolean isNoTime (String text) {
		// Exact match against the localized no-time label, as written by initData.
		return text.equals(LanguageManager.TASK_NO_TIME);
	}
	
}
