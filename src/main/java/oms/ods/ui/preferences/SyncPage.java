/*
 * Builds a preference page with two parts. The first holds auto-sync options: an enable flag, the
 * data flow direction, and which of contacts, calendar, tasks and notes to sync. These are loaded
 * from and written to the properties file at StorePath.autoSyncPath(). The second holds Outlook
 * folder settings, managed through a MapiOperator and a FolderSelector, and its MAPI session
 * exists only when Outlook was detected at construction. createControl assembles the body from
 * createContents and adds its own Restore Defaults and Apply buttons, while performOk checks the
 * boxes, writes the file and then lets the selector save. The page also acts as the selector's
 * folder observer: update shows chosen folder paths and warning flags problem folders.
 */
package oms.ods.ui.preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import oms.mapi.MapiOperator;
import oms.mapi.folder.IFolderObserver;
import oms.ods.language.LanguageManager;
import oms.ods.staus.OdsStatus;
import oms.ods.syncml.StorePath;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Implements IFolderObserver so FolderSelector can push folder paths and warnings back to the
 * page; the public needSave reports whether the widgets differ from the stored file.
 */
public class SyncPage extends PreferencePage 
					implements IFolderObserver, IPageSaving {
	private Button autoSync;
		
	private Group dataflowGroup;

	private Group dataSelected;

	private Button phoneVsOds;
	
	private Button phoneVsOutlook;
	
	/**
	 * Set in the constructor from OdsStatus.isOutlookInstalled(); it gates creation of
	 * mapiOperator and all Outlook folder work, although several enable checks call
	 * isOutlookInstalled() again directly.
	 */
	private boolean outlookIsReady = false;

	private Combo profileCombo;
	
	private Composite outlookSettingsContents;
	
	private Composite noProfileTips;

	private Button contact;

	private Button calendar;

	private Button todo;

	private Button notes;

	private Text contactField;

	private Text calendarField;

	private Text taskField;

	private Text noteField;

	private Button contactButton;

	private Button calendarButton;

	private Button taskButton;

	private Button noteButton;

	/**
	 * Created only in initializeData, so it stays null when Outlook is not ready; performOk,
	 * performCancel, needSave and the defaults button check for null before using it.
	 */
	private FolderSelector selector;
	
	/**
	 * Non-null only when Outlook was detected at construction; it is logged on to the profile
	 * chosen in profileCombo and released in dispose.
	 */
	MapiOperator mapiOperator;
	
	private Button defaultsButton, applyButton;
	
	private Label descriptionLabel;
	
	private Control body;
	
	public SyncPage() {
		if (OdsStatus.isOutlookInstalled()) {
			outlookIsReady = true;
		}
		
		if (outlookIsReady) {
			mapiOperator = new MapiOperator();
			// init runs here, before the getProfile and logon calls made while the controls are
			// built.
			mapiOperator.init();
		}
		setTitle(LanguageManager.PREFERENCE_SYNC_SETTINGS);
	}
	
	public void dispose() {
		if (outlookIsReady) {
			if (null != mapiOperator) {
				// Logs off the current profile session before releasing the operator.
				mapiOperator.logoff();
				mapiOperator.release();
			}
		}
		
		super.dispose();
	}
	
	private void initStatus() {
		// Reads the auto-sync file into the check boxes and radios through Load2UI. If the file is
		// missing or unreadable, the IOException is only printed and the widgets keep their
		// current state. It runs once while the auto-sync group is built and again at the end of
		// createContents.
		InputStream bin = null;
		Properties props = null;
		try {
			bin = new BufferedInputStream(new FileInputStream(StorePath
					.autoSyncPath()));
			props = new Properties();
			props.load(bin);
			Load2UI(props);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != bin) {
				try {
					bin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != props) {
				props.clear();
			}
		}
	}

	/**
	 * Applied whenever auto sync is off: the radios and data boxes are greyed out but keep their
	 * selections, so setChanges still writes them.
	 */
	private void setDisableAll() {
		phoneVsOds.setEnabled(false);
		phoneVsOutlook.setEnabled(false);
		contact.setEnabled(false);
		calendar.setEnabled(false);
		todo.setEnabled(false);
		notes.setEnabled(false);
	}

	private void Load2UI(Properties props) {
		// Only the exact string "1" counts as checked; a missing key gives null and leaves the box
		// unchecked.
		autoSync.setSelection("1".equals(props.getProperty("autosync")));
		String dataflow = props.getProperty("dataflow");
		// dataflow 4: phone with Outlook, 1: phone with PC
		if (String.valueOf(4).equals(dataflow) && OdsStatus.isOutlookInstalled()) {
			// For example, dataflow=4 on a machine without Outlook matches neither branch, and any
			// value other than 1 or 4 likewise leaves both radios as they were.
			phoneVsOds.setSelection(false);
			phoneVsOutlook.setSelection(true);
		} else if (String.valueOf(1).equals(dataflow)) {
			phoneVsOds.setSelection(true);
			phoneVsOutlook.setSelection(false);
		}
		
		contact.setSelection("1".equals(props.getProperty("contact")));
		calendar.setSelection("1".equals(props.getProperty("calendar")));
		todo.setSelection("1".equals(props.getProperty("todo")));
		notes.setSelection("1".equals(props.getProperty("notes")));

		// With auto sync on, only the Outlook radio may need disabling; the other controls keep
		// whatever enabled state they already have.
		if (autoSync.getSelection()) {
			if (!OdsStatus.isOutlookInstalled()) {
					phoneVsOutlook.setEnabled(false);
			}
		} else {
			setDisableAll();
		}
	}

	private Composite createAutoSyncSettingsContents(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(LanguageManager.AUTOSYNC_TITLE);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		GridData gd =  new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		group.setLayoutData(gd);
		autoSync = new Button(group, SWT.CHECK);
		autoSync.setText(LanguageManager.AUTOSYNC_TITLE);
		autoSync.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checking the box re-enables the dependent controls, with the Outlook radio
				// enabled only if Outlook is installed; unchecking greys them all out.
				if (autoSync.getSelection()) {
					autoSync.setSelection(true);
					phoneVsOds.setEnabled(true);
					if (OdsStatus.isOutlookInstalled())
						phoneVsOutlook.setEnabled(true);
					else 
						phoneVsOutlook.setEnabled(false);
					contact.setEnabled(true);
					calendar.setEnabled(true);
					todo.setEnabled(true);
					notes.setEnabled(true);
				} else {
					setDisableAll();
				}
			}
		});

		dataflowGroup = new Group(group, SWT.NONE);
		dataflowGroup.setText(LanguageManager.PREFERENCE_AUTO_SYNC_DATA_FLOW);
		dataflowGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		phoneVsOds = new Button(dataflowGroup, SWT.RADIO);
		// dataflowGroup and dataSelected get no layout manager, so their buttons are placed by
		// these fixed bounds, 22 pixels apart.
		phoneVsOds.setBounds(10, 25, 333, 16);
		phoneVsOds.setText(LanguageManager.SYNC_PC_WITH_PHONE);
		

		phoneVsOutlook = new Button(dataflowGroup, SWT.RADIO);
		phoneVsOutlook.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Picking the Outlook radio also clears the phone/PC radio explicitly.
				if (phoneVsOutlook.getSelection()) {
					phoneVsOds.setSelection(false);
				}
			}
		});
		phoneVsOutlook.setBounds(10, 47, 333, 16);
		phoneVsOutlook.setText(LanguageManager.SYNC_PHONE_WITH_OUTLOOK);

		dataSelected = new Group(group, SWT.NONE);
		dataSelected.setText(LanguageManager.PREFERENCE_AUTO_SYNC_DATA_SELECTED);
		dataSelected.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		contact = new Button(dataSelected, SWT.CHECK);
		contact.setBounds(10, 21, 333, 16);
		contact.setText(LanguageManager.CONTACT);

		calendar = new Button(dataSelected, SWT.CHECK);
		calendar.setBounds(10, 43, 333, 16);
		calendar.setText(LanguageManager.CALENDAR);

		todo = new Button(dataSelected, SWT.CHECK);
		todo.setBounds(10, 65, 333, 16);
		todo.setText(LanguageManager.TASK);

		notes = new Button(dataSelected, SWT.CHECK);
		notes.setBounds(10, 87, 333, 16);
		notes.setText(LanguageManager.NOTE);
	
		// performDefaults reads these values back. getDefaultBoolean treats "0" as false and
		// getDefaultInt gives 1 for dataflow, so restoring defaults turns auto sync and all data
		// types off and selects the phone/PC radio.
		getPreferenceStore().setDefault("autosync", "0");
		getPreferenceStore().setDefault("dataflow", "1");
		getPreferenceStore().setDefault("contact", "0");
		getPreferenceStore().setDefault("calendar", "0");
		getPreferenceStore().setDefault("todo", "0");
		getPreferenceStore().setDefault("notes", "0");
		
		// Must run after every widget above exists, because Load2UI touches all of them.
		initStatus();
		
		return group;
	}
	
	private Composite createOutlookSettingsContents(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(LanguageManager.PREFERENCE_OUTLOOK_SYNC_FOLDER);
		// Three columns per row: label, read-only field and Browse button; the profile row fills
		// its third cell with an empty label.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginBottom = 5;
		gridLayout.marginTop = 5;
		gridLayout.marginRight = 10;
		gridLayout.marginLeft = 10;
		group.setLayout(gridLayout);

		//Profile
		Label profileLabel = new Label(group, SWT.LEFT);
		profileLabel.setText(LanguageManager.OUTLOOK_PROFILE);
		GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		profileLabel.setLayoutData(gd);
		
		profileCombo = new Combo(group, SWT.READ_ONLY);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		profileCombo.setLayoutData(gd);
		
		new Label(group, SWT.NONE);
		
		Label contactLabel = new Label(group, SWT.LEFT);
		contactLabel.setText(LanguageManager.OUTLOOK_CONTACT_FOLDER);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		contactLabel.setLayoutData(gd);

		contactField = new Text(group, SWT.BORDER);
		contactField.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		contactField.setLayoutData(gd);

		contactButton = new Button(group, SWT.PUSH);
		contactButton.setText(LanguageManager.OUTLOOK_BROWSE_FOLDER);

		Label calendarLabel = new Label(group, SWT.LEFT);
		calendarLabel.setText(LanguageManager.OUTLOOK_CALENDAR_FOLDER);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		calendarLabel.setLayoutData(gd);

		calendarField = new Text(group, SWT.BORDER);
		calendarField.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		calendarField.setLayoutData(gd);


		calendarButton = new Button(group, SWT.PUSH);
		calendarButton.setText(LanguageManager.OUTLOOK_BROWSE_FOLDER);

		Label taskLabel = new Label(group, SWT.LEFT);
		taskLabel.setText(LanguageManager.OUTLOOK_TASK_FOLDER);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		taskLabel.setLayoutData(gd);

		taskField = new Text(group, SWT.BORDER);
		taskField.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		taskField.setLayoutData(gd);

		taskButton = new Button(group, SWT.PUSH);
		taskButton.setText(LanguageManager.OUTLOOK_BROWSE_FOLDER);

		Label noteLabel = new Label(group, SWT.LEFT);
		noteLabel.setText(LanguageManager.OUTLOOK_NOTE_FOLDER);
		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		noteLabel.setLayoutData(gd);

		noteField = new Text(group, SWT.BORDER);
		noteField.setEditable(false);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		noteField.setLayoutData(gd);

		noteButton = new Button(group, SWT.PUSH);
		noteButton.setText(LanguageManager.OUTLOOK_BROWSE_FOLDER);
		
		// Folder data is loaded only when there is a MAPI operator, but the listeners are
		// registered either way.
		if (outlookIsReady && null != mapiOperator)
			initializeData();
		registerListeners();

		return group;
	}

	/**
	 * The profile array holds key/name pairs, so combo index i maps to the key at 2*i; for
	 * example, index 1 reads profileGroup[2]. Choosing the profile the selector already holds does
	 * nothing. A different profile switches the MAPI logon, updates the selector's key and reloads
	 * its default folders.
	 */
	private void doProfileComboSelect() {
		String[] profileGroup = mapiOperator.getProfile();
		
		if (profileGroup == null || profileGroup.length == 0)
			return;
		
		String key = profileGroup[profileCombo.getSelectionIndex() * 2];
		if (!key.equals(selector.getProfileKey())) {
			mapiOperator.logoff();
			mapiOperator.logon(key);
			selector.setProfileKey(key);
			selector.loadDefault();
		}
	}
	
	private void registerListeners() {
		// folder type codes: 5 contact, 4 calendar, 8 task, 7 note
		contactButton.addSelectionListener(new SelectFolderListener(5));
		calendarButton.addSelectionListener(new SelectFolderListener(4));
		taskButton.addSelectionListener(new SelectFolderListener(8));
		noteButton.addSelectionListener(new SelectFolderListener(7));
		
		// Only ordinary selection is handled; default selection is ignored.
		profileCombo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				doProfileComboSelect();				
			}
			
		});
	}
	
	/**
	 * Builds the selector, fills the profile combo, shows the selector's folder name for each of
	 * the four type codes and subscribes this page to later changes. The default folders are
	 * loaded only when all four names come back empty. Because the observer is registered first,
	 * any notifications loadDefault sends can reach update.
	 */
	private void initializeData() {
		selector = new FolderSelector(mapiOperator);
		initProfileCombo(selector);
		contactField.setText(selector.getFolderName(5));
		calendarField.setText(selector.getFolderName(4));
		taskField.setText(selector.getFolderName(8));
		noteField.setText(selector.getFolderName(7));
		selector.addObserver(this);
		
		if ("".equals(contactField.getText())
				&&"".equals(calendarField.getText())
				&&"".equals(taskField.getText())
				&&"".equals(noteField.getText())) {
			selector.loadDefault();
		}
	}
	
	/**
	 * Lists every profile name and finds the pair whose key equals the selector's key. For
	 * example, with {kA, nameA, kB, nameB} and key kB, the combo shows nameA and nameB, selects
	 * index 1 and logs on with kB. With no match, nothing is selected and the current logon is
	 * left alone. An odd trailing element is ignored because the loop runs length/2 times.
	 */
	private void initProfileCombo(FolderSelector selector) {
		profileCombo.removeAll();
		// profile array holds key/name pairs
		String[] profileGroup = mapiOperator.getProfile();
		if (profileGroup == null) {
			return;
		}
		int selectionIndex = -1;
		for (int i = 0; i < profileGroup.length / 2; i++) {
			if (profileGroup[i * 2].equals(selector.getProfileKey())) {
				selectionIndex = i;
			}
				profileCombo.add(profileGroup[i * 2 + 1]);
		}
		if (selectionIndex < 0) {
			return ;
		}
		profileCombo.select(selectionIndex);
		mapiOperator.logoff();
		mapiOperator.logon(profileGroup[selectionIndex * 2]);
		selector.setProfileKey(profileGroup[selectionIndex * 2]);
	}

	/**
	 * Picks the first profile and applies it through doProfileComboSelect, which switches the
	 * logon only if that profile differs from the current one.
	 */
	protected void performOutlookSettingsDefaults() {
		profileCombo.select(0);
		doProfileComboSelect();
		super.performDefaults();
	}

	/**
	 * Performs special processing for when the Defaults button 
	 * has been pressed.
	 */
	protected void performDefaults() {
		super.performDefaults();
		
		// Each data control is enabled only while auto sync is both enabled and checked; with the
		// stored defaults, that leaves them all disabled.
		autoSync.setSelection(getPreferenceStore().getDefaultBoolean(
		"autosync"));
		
		int dataflow = getPreferenceStore().getDefaultInt("dataflow");
		// With the default dataflow of 1, only the phone/PC radio ends up selected.
		phoneVsOds.setSelection(dataflow == 1);
		phoneVsOds.setEnabled(autoSync.isEnabled() &&
				autoSync.getSelection());
		phoneVsOutlook.setSelection(dataflow == 0);
		// The Outlook radio additionally needs Outlook detected and a MAPI operator present.
		phoneVsOutlook.setEnabled(autoSync.isEnabled() && outlookIsReady && (null != this.mapiOperator) &&
				autoSync.getSelection());
		
		contact.setSelection(getPreferenceStore().getDefaultBoolean(
				"contact"));
		contact.setEnabled(autoSync.isEnabled() &&
				autoSync.getSelection());
		calendar.setSelection(getPreferenceStore().getDefaultBoolean(
				"calendar"));
		calendar.setEnabled(autoSync.isEnabled() &&
				autoSync.getSelection());
		todo.setSelection(getPreferenceStore().getDefaultBoolean(
				"todo"));
		todo.setEnabled(autoSync.isEnabled() &&
				autoSync.getSelection());
		notes.setSelection(getPreferenceStore().getDefaultBoolean(
				"notes"));
		notes.setEnabled(autoSync.isEnabled() &&
				autoSync.getSelection());
	}

	/**
	 * Serialises the widget state as 1/0 flags plus dataflow 1 (phone/PC) or 4 (Outlook) and
	 * overwrites the auto-sync file. If neither radio is selected, the dataflow key is omitted,
	 * and needSave later reads it back as an empty string.
	 */
	private void setChanges() {
		Properties props = new Properties();
		props.setProperty("autosync", autoSync.getSelection() ? "1" : "0");
		if (phoneVsOds.getSelection()) {
			props.setProperty("dataflow",String.valueOf(1));
		} else if (phoneVsOutlook.getSelection()) {
			props.setProperty("dataflow",String.valueOf(4));
		}
		
		props.setProperty("contact", contact.getSelection() ? "1" : "0");
		props.setProperty("calendar", calendar.getSelection() ? "1" : "0");
		props.setProperty("todo", todo.getSelection() ? "1" : "0");
		props.setProperty("notes", notes.getSelection() ? "1" : "0");
		try {
			// PrintStream does not throw on write errors, so checkError after close is what
			// detects a failed write. That IOException, like failure to open the file, is only
			// printed, so performOk continues as if the write succeeded.
			PrintStream out = new PrintStream(new File(StorePath.autoSyncPath()));
			try {
				props.list(out);
			} finally {
				out.close();
			}
			if (out.checkError()) {
				throw new IOException("Could not write " + StorePath.autoSyncPath());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses non-short-circuit ORs, so every getter runs. Returns true when auto sync is off or at
	 * least one data type is checked; auto sync on with nothing checked returns false.
	 */
	private boolean isFieldsValided() {
		return   contact.getSelection() | 
		calendar.getSelection() | todo.getSelection()
				| notes.getSelection()  | !autoSync.getSelection();
	}

	/**
	 * Returning false after the warning keeps the preference dialog open. Otherwise the file is
	 * written first, and the selector's save result decides the outcome; without a selector, the
	 * page reports success.
	 */
	public boolean performOk() {
		if (getPreferenceStore() == null)
			return true;
		if (!isFieldsValided()) {
			new MessageDialog(
			getShell(),
			LanguageManager.PREFERENCE_AUTO_SYNC_REMINDER,
			null,
			LanguageManager.PREFERENCE_AUTO_SYNC_REMINDER_CONTENT,
			MessageDialog.WARNING,
			new String[] { LanguageManager.CONTACT_EDITOR_OK },
			0).open();
			return false;
		}
		setChanges();
		if (selector != null)
			return selector.savePreference();
		else
			return true;
	}

	/**
	 * Unsubscribes so the selector stops calling update and warning on this page; no widget state
	 * is written.
	 */
	public boolean performCancel() {
		if (selector != null)
			selector.removeObserver(this);
		return true;
	}

	/**
	 * Builds the description label, the body from createContents, and a right-aligned button row
	 * whose Restore Defaults and Apply labels come from LanguageManager.
	 */
	public void createControl(Composite parent) {
		Composite composite= new Composite(parent, SWT.NULL);

		// Registering the composite immediately means isControlCreated already reports true, which
		// needSave checks.
		setControl(composite);
				
		GridLayout layout0= new GridLayout();
		layout0.marginWidth= 0;
		layout0.marginHeight= 0;
		composite.setLayout(layout0);
		
		applyDialogFont(composite);
				
		initializeDialogUnits(composite);
		
		descriptionLabel = createDescriptionLabel(composite);
		if (descriptionLabel != null) 
			descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		body = createContents(composite);
		if (body != null) {
			body.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		
		Composite pageControls = new Composite(composite, SWT.NONE);
		GridLayout layout2= new GridLayout();
		// Starts at zero columns; contributeButtons may add columns for extra buttons, then two
		// more are added so Restore Defaults and Apply share one row.
		layout2.numColumns= 0;
		layout2.marginHeight= 0;
		layout2.marginWidth= 0;
		layout2.makeColumnsEqualWidth= false;
		pageControls.setLayout(layout2);
		GridData gridData2= new GridData();
		gridData2.horizontalAlignment= GridData.END;
		pageControls.setLayoutData(gridData2);
		
		contributeButtons(pageControls);
		((GridLayout)pageControls.getLayout()).numColumns+= 2;
		// Buttons are at least 61 horizontal dialog units wide, or wider if their label needs it.
		int widthHint= convertHorizontalDLUsToPixels(61);

		defaultsButton= new Button(pageControls, SWT.PUSH);
		defaultsButton.setText(LanguageManager.PREFERENCE_RESTORE_DEFAULT);
		Dialog.applyDialogFont(defaultsButton);
		GridData gridData= new GridData();
		gridData.horizontalAlignment= GridData.FILL;
		gridData.grabExcessHorizontalSpace= false;
		gridData.widthHint= Math.max(widthHint,
		defaultsButton.computeSize(SWT.DEFAULT,
		SWT.DEFAULT, true).x);
		defaultsButton.setLayoutData(gridData);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
		// Resets the auto-sync widgets and, when an Outlook selector exists, also reloads its
		// default folders.
		performDefaults();
		if (null != selector){
			selector.loadDefault();
		}
		}
		});

		applyButton= new Button(pageControls, SWT.PUSH);
		applyButton.setText(LanguageManager.PREFERENCE_APPLY);
		Dialog.applyDialogFont(applyButton);
		gridData = new GridData();
		gridData.horizontalAlignment= GridData.FILL;
		gridData.grabExcessHorizontalSpace= false;
		gridData.widthHint= Math.max(widthHint,
		applyButton.computeSize(SWT.DEFAULT,
		SWT.DEFAULT, true).x);
		applyButton.setLayoutData(gridData);
		applyButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
		// PreferencePage.performApply delegates to performOk, so Apply runs the same validation
		// and save as OK.
		performApply();
		}
		});
		// The enabled state comes from isValid once, at creation.
		applyButton.setEnabled(isValid());

		applyDialogFont(pageControls);
	}
	
	/**
	 * Marks the field for a folder type code in magenta; codes other than 5, 4, 8 and 7 are
	 * ignored. update clears the mark by restoring the widget background.
	 */
	public void warning(int typeCode) {
		Display display = Display.getDefault();
    	Color color = display.getSystemColor(SWT.COLOR_MAGENTA);
		switch (typeCode) {
		case 5:
			this.contactField.setBackground(color);
			break;
		case 4:
			this.calendarField.setBackground(color);
			break;
		case 8:
			this.taskField.setBackground(color);
			break;
		case 7:
			this.noteField.setBackground(color);
			break;			
		}
	}
	
	/**
	 * A null path is shown as empty text. Writing a path also resets the field's background, so a
	 * folder previously flagged by warning looks normal once a new path arrives.
	 */
	public void update(int typeCode, String folderPath) {
		if (null == folderPath) {
			folderPath = "";
		}
		Display display = Display.getDefault();
    	Color color = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		switch (typeCode) {
			case 5:
				this.contactField.setText(folderPath);
				this.contactField.setBackground(color);
				break;
			case 4:
				this.calendarField.setText(folderPath);
				this.calendarField.setBackground(color);
				break;
			case 8:
				this.taskField.setText(folderPath);
				this.taskField.setBackground(color);
				break;
			case 7:
				this.noteField.setText(folderPath);
				this.noteField.setBackground(color);
				break;			
		}
	}
	
	/**
	 * One instance per Browse button, each bound to a folder type code; it reads the page's
	 * selector and mapiOperator at click time.
	 */
	class SelectFolderListener extends SelectionAdapter {
		private int folderType;
		
		public SelectFolderListener(int typeCode) {
			folderType = typeCode;
		}
		
		public void widgetSelected(SelectionEvent e) {
			selector.openSelectionDialog(mapiOperator, getShell(), folderType);
		}
		
	}
	
	private Composite createNoProfileTips(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(LanguageManager.PREFERENCE_OUTLOOK_SYNC_FOLDER);
		GridLayout gridLayout = new GridLayout(1, false);
		group.setLayout(gridLayout);
		GridData gd =  new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		group.setLayoutData(gd);
		// The empty label is a spacer above the red tip.
		new Label(group, SWT.CENTER);
		CLabel tipLabel = new CLabel(group, SWT.CENTER);
		tipLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		tipLabel.setText(LanguageManager.PREFERENCE_OUTLOOK_SYNC_NO_PROFILE_TIP);
		
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		tipLabel.setLayoutData(gd);
		return group;
	}

	/**
	 * Builds the auto-sync group, then a StackLayout composite holding the Outlook folder group
	 * and the no-profile tip, showing at most one of them.
	 */
	protected Control createContents(Composite parent) {
		createAutoSyncSettingsContents(parent);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		StackLayout stackLayout = new StackLayout();
		composite.setLayout(stackLayout);
		
		this.outlookSettingsContents = createOutlookSettingsContents(composite);
		outlookSettingsContents.setVisible(false);
		
		
		this.noProfileTips = createNoProfileTips(composite);
		
		
		
		// The folder group goes on top only when Outlook is ready and at least one profile exists;
		// otherwise the tip does. When Outlook is not ready, topControl stays null, so the stack
		// shows neither child.
		if (outlookIsReady) {
			String[] profileArray = null;
			if (null != mapiOperator) {
				profileArray = mapiOperator.getProfile();
			}
			
			noProfileTips.setVisible(profileArray == null || profileArray.length == 0);
			
			
			outlookSettingsContents.setVisible(!noProfileTips.isVisible());
			
			stackLayout.topControl = (outlookIsReady && (profileArray != null) && (profileArray.length > 0)) 
			?outlookSettingsContents 
			:noProfileTips;
		}
		
		
		// Loads the file into the auto-sync widgets a second time, after the Outlook controls are
		// built.
		initStatus();
		// Returns the parent rather than the stack composite, so createControl applies its
		// FILL_BOTH layout data to that parent.
		return parent;
	}	
	
	public boolean needSave() {
			if ((null != getPreferenceStore()) && this.isControlCreated()) {
				PreferenceStore defaults = null;
				try {
					defaults = new PreferenceStore(StorePath.autoSyncPath());
					defaults.load();
					String value;
					
					value = autoSync.getSelection() ? "1" : "0";
					if (!defaults.getString("autosync").equals(
							value)) {
						autoSync.setFocus();
						return true;
					}
					
					// Same encoding as setChanges: 1 for the phone/PC radio, 4 for the Outlook radio,
					// empty when neither is selected.
					value = "";
					if (phoneVsOds.getSelection()) {
						value = String.valueOf(1);
					} else if (phoneVsOutlook.getSelection()) {
						value = String.valueOf(4);
					}
					
					if (!defaults.getString("dataflow").equals(
							value)) {
						dataflowGroup.setFocus();
						return true;
					}
					
					value = contact.getSelection() ? "1" : "0";
					if (!defaults.getString("contact").equals(
							value)) {
						contact.setFocus();
						return true;
					}

					value = calendar.getSelection() ? "1" : "0";
					if (!defaults.getString("calendar").equals(
							value)) {
						calendar.setFocus();
						return true;
					}

					value = todo.getSelection() ? "1" : "0";
					if (!defaults.getString("todo").equals(
							value)) {
						todo.setFocus();
						return true;
					}

					value = notes.getSelection() ? "1" : "0";
					if (!defaults.getString("notes").equals(
							value)) {
						notes.setFocus();
						return true;
					}

					if (selector != null && selector.needSave()) {
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		return false;
	}
}
