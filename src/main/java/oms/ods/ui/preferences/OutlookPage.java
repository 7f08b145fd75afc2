/*
 * Builds a preferences page that lets the user pick a MAPI profile and four folders, the contact,
 * calendar, task and note folders. Its own MapiOperator session is opened in the constructor and
 * closed in dispose. createContents lays out the widgets, then initializeData creates the
 * FolderSelector, fills the profile combo, logs on to the chosen profile and registers the page as
 * an observer. Browse buttons and profile changes go through the selector. The selector reports
 * results back through update and warning, which set or tint the matching text field. Folder types
 * are passed around as the integer codes 5, 4, 8 and 7, matched to the contact, calendar, task and
 * note fields.
 */
package oms.ods.ui.preferences;

import oms.mapi.MapiOperator;
import oms.mapi.folder.IFolderObserver;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OutlookPage extends PreferencePage implements IFolderObserver {
	//restore the default and apply button
	private Button defaultsButton;
	private Button applyButton;

	//the description of the page
	private Label descriptionLabel;
	
	/**
	 * Composite returned by createContents, kept so createControl can give it the grabbing grid
	 * layout data.
	 */
	private Control body;

	private Text contactField;
	private Text calendarField;
	private Text taskField;
	private Text noteField;
	private Button contactButton;
	private Button calendarButton;
	private Button taskButton;
	private Button noteButton;
	private Combo profileCombo;

	//MAPI operator
	MapiOperator mapiOperator = new MapiOperator();
	/**
	 * Stays null until createContents runs initializeData; performOk and performCancel check for
	 * null because the page may be closed without its contents ever being built.
	 */
	private FolderSelector selector;

	/**
	 * Constructor
	 */
	public OutlookPage() {
		super();
		// The session is opened here, before any widget exists, because initProfileCombo logs off
		// and logs on through it during createContents.
		mapiOperator.init();
		
		this.setTitle(LanguageManager.OUTLOOK_SETTING);
		this.setDescription(LanguageManager.OUTLOOK_SETTING_DESCRIPTION); 
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#dispose()
	 */
	@Override
	public void dispose() {
		// Logoff comes before release so the active profile session is closed while the operator
		// is still usable.
		mapiOperator.logoff();
		mapiOperator.release();
		super.dispose();
	}
	
	/*
	 * Create contents for control.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// the content Composite, including all other controls
		Composite content = new Composite(parent, SWT.NULL);
		// FormLayout stacks each row under the control above it; each label attaches below the
		// previous button (or the combo), so inserting a row means re-pointing the next label's
		// top attachment.
		content.setLayout(new FormLayout());
		// profile label
		Label label = new Label(content, SWT.LEFT);
		label.setText(LanguageManager.OUTLOOK_PROFILE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		label.setLayoutData(data);

		//profile comboBox 
		profileCombo = new Combo(content, SWT.READ_ONLY); 
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		data.left = new FormAttachment(0, 0);
		data.width = 200;
		profileCombo.setLayoutData(data);

		//contact folder label
		label = new Label(content, SWT.LEFT);
		label.setText(LanguageManager.OUTLOOK_CONTACT_FOLDER);
		data = new FormData();
		data.top = new FormAttachment(profileCombo, 0);
		data.left = new FormAttachment(0, 0);
		label.setLayoutData(data);

		//contact folder text field
		contactField = new Text(content, SWT.BORDER);
		contactField.setEditable(false);
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		data.left = new FormAttachment(0, 0);
		data.width = 200;
		contactField.setLayoutData(data);

		//contact button
		contactButton = new Button(content, SWT.PUSH);
		contactButton.setText(LanguageManager.OUTLOOK_BROWSE_FOLDER);
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		// The button attaches to the field's right edge and to the same label as the field, so
		// field and button share one row.
		data.left = new FormAttachment(contactField, 0);
		contactButton.setLayoutData(data);

		//calendar folder label
		label = new Label(content, SWT.LEFT);
		label.setText(LanguageManager.OUTLOOK_CALENDAR_FOLDER);
		data = new FormData();
		data.top = new FormAttachment(contactButton, 0);
		data.left = new FormAttachment(0, 0);
		label.setLayoutData(data);

		//calendar folder text field
		calendarField= new Text(content, SWT.BORDER);
		calendarField.setEditable(false);
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		data.left = new FormAttachment(0, 0);
		data.width = 200;
		calendarField.setLayoutData(data);

		//calendar button
		calendarButton = new Button(content, SWT.PUSH);
		calendarButton.setText(LanguageManager.OUTLOOK_BROWSE_FOLDER);
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		data.left = new FormAttachment(calendarField, 0);
		calendarButton.setLayoutData(data);

		//task folder label
		label = new Label(content, SWT.LEFT);
		label.setText(LanguageManager.OUTLOOK_TASK_FOLDER);
		data = new FormData();
		data.top = new FormAttachment(calendarButton, 0);
		data.left = new FormAttachment(0, 0);
		label.setLayoutData(data);

		//task folder text field
		taskField = new Text(content, SWT.BORDER);
		taskField.setEditable(false);
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		data.left = new FormAttachment(0, 0);
		data.width = 200;
		taskField.setLayoutData(data);

		//task folder button
		taskButton = new Button(content, SWT.PUSH);
		taskButton.setText(LanguageManager.OUTLOOK_BROWSE_FOLDER);
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		data.left = new FormAttachment(taskField, 0);
		taskButton.setLayoutData(data);
		
		//notes folder label
		label = new Label(content, SWT.LEFT);
		label.setText(LanguageManager.OUTLOOK_NOTE_FOLDER);
		data = new FormData();
		data.top = new FormAttachment(taskButton, 0);
		data.left = new FormAttachment(0, 0);
		label.setLayoutData(data);

		//note folder text field
		noteField = new Text(content, SWT.BORDER);
		noteField.setEditable(false);
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		data.left = new FormAttachment(0, 0);
		data.width = 200;
		noteField.setLayoutData(data);

		//note folder button
		noteButton = new Button(content, SWT.PUSH);
		noteButton.setText(LanguageManager.OUTLOOK_BROWSE_FOLDER);
		data = new FormData();
		data.top = new FormAttachment(label, 0);
		data.left = new FormAttachment(noteField, 0);
		noteButton.setLayoutData(data);
		
		// initializeData must run after all text fields exist, because it writes folder names into
		// them and the observer callbacks touch them.
		initializeData();
		registerListeners();

		return content;
	}

	/**
	 * do profile combo select action
	 */
	private void doProfileComboSelect() {
		// getSelectionIndex is -1 when the combo is empty, for example when performDefaults
		// selects index 0 on a combo with no profiles.
		int selectionIndex = profileCombo.getSelectionIndex();
		//nothing selected, e.g. no profile available
		if (selectionIndex < 0) {
			return;
		}
		// The profile array holds pairs: the key at even index i*2 and the display name at i*2+1.
		// Combo item i therefore maps to element i*2; with four elements, selecting item 1 uses
		// element 2 as the key.
		String[] keysArray = mapiOperator.getProfile();
		//get the current selected profile
		String profileName = keysArray[selectionIndex * 2];
		
		//if the select profile is not the current.
		if (!profileName.equals(selector.getProfileKey())) {
			//switch the mapi session 
			mapiOperator.logoff();
			// The session is switched first, so the folder defaults that loadDefault then loads
			// belong to the new profile. Reselecting the current profile changes nothing.
			mapiOperator.logon(profileName);
			
			selector.setProfileKey(profileName);
			selector.loadDefault();
		}
	}
	
	/**
	 * Register listeners with all the controls.
	 * 
	 */
	private void registerListeners() {
		//register contact button
		contactButton.addSelectionListener(new SelectFolderListener(5));
		//register calendar button
		calendarButton.addSelectionListener(new SelectFolderListener(4));
		//register task button
		taskButton.addSelectionListener(new SelectFolderListener(8));
		//register note button
		noteButton.addSelectionListener(new SelectFolderListener(7));

		//register the profile combo box listener
		profileCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				doProfileComboSelect();
			}
		});
	}

	/**
	 * Initialize the data to all control.
	 */
	private void initializeData() {
		// The selector is created before initProfileCombo, which reads and sets its profile key.
		selector = new FolderSelector(mapiOperator);
		
		initProfileCombo(selector);
		
		String currProfile = selector.getProfileKey();
		// With no profile key, for example when no profiles exist, the fields stay empty and the
		// page is never registered as an observer.
		if ((currProfile != null) && (currProfile.length() != 0)) {
			contactField.setText(selector.getFolderName(5));
			calendarField.setText(selector.getFolderName(4));
			taskField.setText(selector.getFolderName(8));
			noteField.setText(selector.getFolderName(7));
			
			// Registration comes before loadDefault, so any update or warning callbacks it fires
			// reach this page.
			selector.addObserver(this);
			// Defaults are loaded only when all four stored folder names are empty; one saved
			// folder is enough to keep the stored values.
			if ("".equals(contactField.getText()) && "".equals(calendarField.getText()) && "".equals(taskField.getText()) && "".equals(noteField.getText())) {
				selector.loadDefault();
			}
			
		}
	}

	/**
	 * @param selector
	 */
	private void initProfileCombo(FolderSelector selector) {
		profileCombo.removeAll();
		
		String[] profileArray = mapiOperator.getProfile();
		
		// An empty array leaves the combo empty and the selector's key untouched.
		if (0 != profileArray.length) {
			
			// If no key matches the selector's current key, the first profile is selected. Integer
			// division ignores a trailing unpaired element, so an array of three entries gives one
			// combo item.
			int selectIndex = 0;
			for (int i = 0; i < profileArray.length / 2; i++) {
				if (profileArray[i * 2].equals(selector.getProfileKey())) {
					selectIndex = i;
				};

				profileCombo.add(profileArray[i * 2 + 1]);
			}
			profileCombo.select(selectIndex);
			
			//the mapi operator should switch session
			mapiOperator.logoff();
			// The session is opened on the selected profile even when it already matches, so the
			// operator and the selector's key agree from the start.
			mapiOperator.logon(profileArray[selectIndex * 2]);
			//the selector should refresh the data
			selector.setProfileKey(profileArray[selectIndex * 2]);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// Resetting to the first profile goes through doProfileComboSelect, which switches session
		// and loads defaults only if that profile differs from the current one.
		profileCombo.select(0);
		doProfileComboSelect();
		
		super.performDefaults();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#performOk()
	 */
	@Override
	public boolean performOk() {
		boolean result = false;
		
		if (selector == null) {
			return super.performOk();
		}
		
		// The base class commits only when the selector saves successfully. Returning false then
		// keeps the preference dialog open.
		if (selector.savePreference()) {
			
			result = super.performOk();
		}
		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#performCancel()
	 */
	@Override
	public boolean performCancel() {
		if (selector != null) {
			// Only cancel detaches the observer here. Returning true lets the dialog close.
			selector.removeObserver(this);
		}
		
		return true;
	}
	
	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Replaces the inherited control building so the page supplies its own button bar with
		// localized Restore Defaults and Apply labels.
		Composite content = new Composite(parent, SWT.NULL);
		this.setControl(content);

		// Create the basic structure using a grid layout
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginWidth = 0;
		mainLayout.marginHeight = 0;
		content.setLayout(mainLayout);
		applyDialogFont(content);
		initializeDialogUnits(content);

		// layout the message, whether title or error message,
		// across the top of the page.
		descriptionLabel = createDescriptionLabel(content);
		if (descriptionLabel != null) {
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			descriptionLabel.setLayoutData(data);

		}

		// Build the content of the dialog before adding the button bar.
		body = createContents(content);
		if (body != null) {
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
					| GridData.HORIZONTAL_ALIGN_FILL
					| GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL);
			body.setLayoutData(data);
		}
		
		
		Composite buttonBar = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Columns start at zero so contributeButtons can add one per button it contributes. The
		// two added below bring the count up to the number of buttons, keeping them on one row.
		layout.numColumns = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		buttonBar.setLayout(layout);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonBar.setLayoutData(data);


		contributeButtons(buttonBar);

		layout.numColumns += 2;

		// Add the buttons to the button bar.
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);

		defaultsButton = new Button(buttonBar, SWT.PUSH);
		defaultsButton.setText(LanguageManager.PREFERENCE_RESTORE_DEFAULT);
		Dialog.applyDialogFont(defaultsButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		int minButtonWidth = defaultsButton.computeSize(SWT.DEFAULT,
				SWT.DEFAULT, true).x;
		// Each button is at least the standard dialog button width, or wider if its localized text
		// needs it.
		data.widthHint = Math.max(widthHint, minButtonWidth);

		defaultsButton.setLayoutData(data);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performDefaults();
				// performDefaults may already have loaded defaults through a profile switch; this
				// call makes the folder defaults reload even when the profile did not change.
				selector.loadDefault();
			}
		});

		applyButton = new Button(buttonBar, SWT.PUSH);
		applyButton.setText( LanguageManager.PREFERENCE_APPLY);
		Dialog.applyDialogFont(applyButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		minButtonWidth = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		data.widthHint = Math.max(widthHint, minButtonWidth);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performApply();
			}
		});

		// The Apply button starts enabled only if the page is currently valid.
		applyButton.setEnabled(isValid());

		// Apply the dialog font to the new created button compsite
		applyDialogFont(buttonBar);
	}
	
	/**
	 * Listener for the four browse buttons; each instance remembers the folder type code of its
	 * row.
	 */
	class SelectFolderListener extends SelectionAdapter {
		private int folderType;

		/**
		 * @param folderType
		 */
		public SelectFolderListener(int folderType) {
			super();
			this.folderType = folderType;
		}

		public void widgetSelected(SelectionEvent e) {
			String profileKey = selector.getProfileKey();
			// Without a profile key there is no session to browse, so the click is ignored.
			if ((profileKey == null) 
					|| (profileKey.length() == 0)) {
				return;
			}
			
			// The dialog runs on this page's session and shell; any chosen folder comes back
			// through the observer callbacks, not through a return value.
			selector.openSelectionDialog(mapiOperator, getShell(), this.folderType);
		}
	}

	/* (non-Javadoc)
	 * @see oms.mapi.folder.IFolderObserver#warning(int)
	 */
	public void warning(int folderType) {
		// Tints the field for the reported folder type magenta; unknown codes change nothing.
		Display display = Display.getDefault();
		Color d = display.getSystemColor(SWT.COLOR_MAGENTA);
		switch (folderType) {
		case 5:
			contactField.setBackground(d);
			break;
		case 4:
			calendarField.setBackground(d);
			break;
		case 8:
			taskField.setBackground(d);
			break;
		case 7:
			noteField.setBackground(d);
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see oms.mapi.folder.IFolderObserver#update(int, java.lang.String)
	 */
	public void update(int folderType, String folderName) {
		// A null name is shown as an empty field rather than being passed to setText.
		if (null == folderName) {
			folderName = "";
		}
		// Resetting the background to the widget colour clears any magenta tint an earlier warning
		// left on that field.
		Color d = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		switch (folderType) {
		case 5:
			contactField.setText(folderName);
			contactField.setBackground(d);
			break;
		case 4:
			calendarField.setText(folderName);
			calendarField.setBackground(d);
			break;
		case 8:
			taskField.setText(folderName);
			taskField.setBackground(d);
			break;
		case 7:
			noteField.setText(folderName);
			noteField.setBackground(d);
			break;
		default:
			break;
		}
		
	}
}
