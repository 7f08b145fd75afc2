/*
 * Modal JFace dialog that creates a new note or edits a stored one, with the mode chosen by the
 * createNote or editNote factory before the dialog opens. createDialogArea builds a title row and
 * a multi-line content box, and initData then fills them from NotesOperator when editing. On OK,
 * buttonPressed runs handleOk, which checks the fields in confirmTheContent and writes a
 * NoteStructure through operateContent. Any failure returns false and keeps the dialog open. When
 * the device does not support note titles, the title row is hidden and the summary and body share
 * the content box.
 */
package oms.ods.ui.notes;

import java.sql.SQLException;
import java.util.Date;

import oms.android.vdata.note.NoteStructure;
import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Create/Edit  note windows
 */
public class EditNoteDlg extends Dialog{

	/**
	 * Mode set by the factories; any other value, as after a failed load, makes handleOk return
	 * false, so nothing is saved.
	 */
	private static final int STATE_CREATE = 1;
	
	private static final int STATE_EDIT = 2;
	
	/**
	 * These two limits are applied twice: once as the widgets' text limits and again to the
	 * trimmed text in confirmTheContent.
	 */
	private static final int DEFAULT_SUMMARY_LIMIT_SIZE = 512;
	
	private static final int DEFAULT_LIMIT_SIZE = 10000;
	
	private int mState;
	
	private int mNoteId;
	
	/**
	 * Note loaded in edit mode; operateContent copies its creation time into the update.
	 */
	private NoteStructure noteFromDevice;
	
	private String windowTitle;
	
	/**
	 * Set only by handleOk in create mode; it makes operateContent add a note rather than update
	 * one.
	 */
	private boolean mNewNote;
	
	private Label labelTitle;
	private Text textTitle;
	private Label labelNote;
	private Text textNote;
	
	private Composite comp;
	
	/**
	 * Custom button id; JFace's buttonPressed acts only on the OK and Cancel ids, so Reset leaves
	 * the dialog open.
	 */
	private static final int RESET_ID = 22;
	
	protected EditNoteDlg(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(windowTitle);
	}
	
	@Override
	protected int getShellStyle() {
		// Adds a maximize button to the default dialog style.
		return super.getShellStyle() |  SWT.MAX;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(500, 400);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		comp = (Composite)super.createDialogArea(parent);
		// JFace builds the dialog area with a GridLayout, so this cast holds; two columns give one
		// label and field pair per row.
		GridLayout gridLayout = (GridLayout)comp.getLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 9;
		gridLayout.marginLeft= 20;
		gridLayout.marginRight = 20;
		gridLayout.horizontalSpacing = 25;
		labelTitle = new Label(comp, SWT.NONE);
		GridData gdLabelTitle = new GridData();
		labelTitle.setLayoutData(gdLabelTitle);
		textTitle = new Text(comp, SWT.SINGLE|SWT.BORDER);
		GridData gdText = new GridData(GridData.FILL_HORIZONTAL);
		textTitle.setLayoutData(gdText);
		GridData titleData = new GridData();
		textTitle.setTextLimit(DEFAULT_SUMMARY_LIMIT_SIZE);
		// Hidden controls still keep their grid cells, so the title row's space remains.
		if(!GlobalSettings.isNoteSupportTitle()){// if not support title ,hide label and text
			labelTitle.setVisible(false);
			textTitle.setVisible(false);
		}
		labelNote = new Label(comp, SWT.NONE);
		textNote = new Text(comp, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.WRAP);
		textNote.setTextLimit(DEFAULT_LIMIT_SIZE);
		GridData gdDesc = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gdDesc.heightHint = 100;
		textNote.setLayoutData(gdDesc);
		// Runs last because it writes into the widgets made above.
		initData();
		return comp;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		this.createButton(parent, IDialogConstants.OK_ID, LanguageManager.NOTE_OK, true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.NOTE_CANCEL, false);
		this.createButton(parent, RESET_ID, LanguageManager.NOTE_RESET_ALL, false);
	}
	
	private void resetData() {
		textTitle.setText("");
		textNote.setText("");
	}
	
	private boolean handleOk() {
		switch(mState){
		case STATE_CREATE: mNewNote = true; return this.createNote();
		case STATE_EDIT: return this.editNote();
		}
		return false;
	}
	
	private boolean editNote() {
		if(!this.confirmTheContent()) return false;
		return this.operateContent();
	}
	
	private boolean createNote() {
		if(!this.confirmTheContent()) return false;
		return this.operateContent();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		boolean goon = true;
		switch(buttonId){
		// A false result returns before super.buttonPressed, so the dialog stays open for
		// correction; true lets JFace close it as OK.
		case IDialogConstants.OK_ID: goon = handleOk(); if(!goon) return;break;
		case RESET_ID: this.resetData();break;
		}
		super.buttonPressed(buttonId);
	}
	
	private void initData() {
		labelTitle.setText(LanguageManager.NOTE_TITLE);
		labelNote.setText(LanguageManager.NOTE_CONTENT);
		if(mState == STATE_EDIT) {
			try {
				noteFromDevice =  (NoteStructure)NotesOperator.instance().load(mNoteId);
				if(noteFromDevice != null) {
					String summary = noteFromDevice.getSummary();
					String body = noteFromDevice.getBody();
					if(!GlobalSettings.isNoteSupportTitle()) 
					{ //if not support title ,show the title as first line of content
						if(!StringUtil.isNullOrEmpty(summary)) 
						{
							if(!StringUtil.isNullOrEmpty(body))
							{
								// Summary and body are joined by CRLF, so "Shop" and "milk" become
								// "Shop\r\nmilk"; saving later puts the whole box into the body.
								textNote.setText(summary + "\r\n" + body);
							} 
							else
							{
								textNote.setText(summary);
							}
						}  
						else 
						{
							textNote.setText(body == null ? "" : body);
						}
					} else { //support title ,show title and content as they are
						textTitle.setText(summary == null ? "" : summary);
						textNote.setText(body == null ? "" : body);
					}
				}
			} catch (SQLException e) {
				// On a load failure mState is cleared, so OK saves nothing, and both fields are
				// disabled.
				e.printStackTrace();
				mState = 0;
				textTitle.setEnabled(false);
				textNote.setEnabled(false);
			}
		}
	}
	
	/**
	 * create a note
	 */
	public static EditNoteDlg createNote(Shell shell) {
		// The constructor is protected, so callers get a configured dialog through these factories
		// and then open it.
		EditNoteDlg dlg = new EditNoteDlg(shell);
		dlg.mState = STATE_CREATE;
		dlg.windowTitle = LanguageManager.NOTE_WINDOW_NEW;
		return dlg;
	}
	
	/**
	 * edit the note
	 * @param id: id of the note to be edit
	 */
	public static EditNoteDlg editNote(Shell shell, int id) {
		EditNoteDlg dlg = new EditNoteDlg(shell);
		dlg.mState = STATE_EDIT;
		dlg.windowTitle = LanguageManager.NOTE_WINDOW_EDIT; 
		dlg.mNoteId = id;
		return dlg;
	}
	
	/**
	 * judge if the note is not empty and less than limit size
	 */
	
	private boolean confirmTheContent() {
		// Content is trimmed, so input that is only whitespace counts as empty and lengths are
		// measured without outer spaces.
		String content = this.textNote.getText().trim();
		if (GlobalSettings.isNoteSupportTitle()) {
			String title = this.textTitle.getText().trim();
			// With titles shown, a note needs either a title or content, not both.
			if(StringUtil.isNullOrEmpty(content) 
					&& StringUtil.isNullOrEmpty(title)) {
				this.showMessageDialog(LanguageManager.NOTE_ERROR_TITLE_EMPTY);
				this.textTitle.setFocus();
				this.textTitle.selectAll();
				return false;
			} else if (title.length() > DEFAULT_SUMMARY_LIMIT_SIZE) {
				this.showMessageDialog(LanguageManager.NOTE_ERROR_TITLE_OUT_OF_LENGTH);
				this.textTitle.setFocus();
				this.textTitle.selectAll();
				return false;
			}
		} else {
			if(StringUtil.isNullOrEmpty(content)) {
				this.showMessageDialog(LanguageManager.NOTE_ERROR_CONTENT_EMPTY);
				this.textNote.setFocus();
				return false;
			}
		}
		if(content.length() > DEFAULT_LIMIT_SIZE) {
			this.showMessageDialog(LanguageManager.NOTE_ERROR_OUT_OF_LENGTH);
			this.textNote.setFocus();
			this.textNote.selectAll();
			return false;
		}
		return true;
	}
	
	private void showMessageDialog(String message) {
		MessageDialog dlg = new MessageDialog(this.comp.getShell(), 
				LanguageManager.NOTE, null, message, MessageDialog.WARNING, 
				new String[]{LanguageManager.NOTE_OK}, 0);
		dlg.open();
	}
	
	private boolean operateContent() {
		// Saves the untrimmed text; with titles hidden, the summary is taken from the empty title
		// field.
		NoteStructure note4Save = new NoteStructure();
		note4Save.setSummary(this.textTitle.getText());
		note4Save.setBody(this.textNote.getText());
		try {
			if(mNewNote) {
				// New notes get a creation time in epoch milliseconds.
				note4Save.setCreated(new Date().getTime());
					NotesOperator.instance().add((NoteStructure)note4Save);
			} else {
				// Edits keep the loaded creation time and stamp only the modification time; if no
				// note was loaded, no creation time is copied.
				if(noteFromDevice != null){
					note4Save.setCreated(noteFromDevice.getCreated());
				}
				note4Save.setModified(new Date().getTime());
					NotesOperator.instance().update(mNoteId, (NoteStructure)note4Save);
			}
			return true;
		} catch(SQLException e){
			e.printStackTrace();
			return false;
		}
	}
}
