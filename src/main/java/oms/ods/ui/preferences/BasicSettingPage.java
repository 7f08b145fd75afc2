/*
 * Shows a flat preference page with a single radio group choosing Enter or Ctrl+Enter as the SMS
 * send key, and builds the page control itself instead of using the default one. createControl
 * stacks the description label, the field-editor body and a right-aligned bar holding
 * restore-defaults and apply buttons, which call performDefaults and performApply. When a store is
 * attached, the stored hotkey is replaced by the one SmsUtil reports.
 */
package oms.ods.ui.preferences;

import oms.ods.language.LanguageManager;
import oms.ods.ui.messages.SmsUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class BasicSettingPage extends FieldEditorPreferencePage {
	
	private RadioGroupFieldEditor sentSMSHotKey;

	private Label descriptionLabel;

	/**
	 * The content composite, or <code>null</code> if none.
	 */
	private Control body;

	private Button defaultsButton;

	private Button applyButton;
	
	public BasicSettingPage() {
		super(FLAT);
		setTitle(LanguageManager.PREFERENCE_BASIC_SETTING);
		setDescription(LanguageManager.PREFERENCE_BASIC_SETTING_DESC);
	}
	
	protected void createFieldEditors() {
		String[][] selections1 = new String[2][2];
		selections1[0][0] = LanguageManager.PREFERENCE_ENTER;
		selections1[0][1] = "enter"; //$NON-NLS-1$
		selections1[1][0] = LanguageManager.PREFERENCE_CTRL_ENTER;
		selections1[1][1] = "ctrl+enter"; //$NON-NLS-1$
		sentSMSHotKey = new RadioGroupFieldEditor("default.hotKey.sendSMS", //$NON-NLS-1$
				LanguageManager.PREFERENCE_HOT_KEY_DESC, 1, selections1,
				getFieldEditorParent(), true);
		addField(sentSMSHotKey);

		// Runs before the field editor loads from the store, so the radio group shows the hotkey
		// SmsUtil reports rather than the last stored choice.
		if (getPreferenceStore() != null) {
			getPreferenceStore().setValue("default.hotKey.sendSMS", //$NON-NLS-1$
					SmsUtil.getHotKey());
		}
	}
	
	public void createControl(Composite parent) {
		// A one-column grid with zero margins stacks the rows; the description fills the width and
		// the body takes the remaining space in both directions.
		Composite pageComponent = new Composite(parent, SWT.NULL);
		setControl(pageComponent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		pageComponent.setLayout(layout);

		applyDialogFont(pageComponent);
		// initialize the dialog units
		initializeDialogUnits(pageComponent);

		descriptionLabel = createDescriptionLabel(pageComponent);
		if (descriptionLabel != null) {
			descriptionLabel.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
		}
		body = createContents(pageComponent);
		if (body != null) {
			body.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		Composite buttonComposite = new Composite(pageComponent, SWT.NULL);
		GridLayout buttonLayout = new GridLayout();
		// Columns start at zero so that contributeButtons can add one per extra button it creates;
		// the two buttons below then add two more, keeping every button on one row.
		buttonLayout.numColumns = 0;
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonLayout.makeColumnsEqualWidth = false;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		// Add the buttons to the button bar.
		contributeButtons(buttonComposite);
		buttonLayout.numColumns += 2;// 2 additional for applyButton and
										// defaultsButton

		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);

		defaultsButton = new Button(buttonComposite, SWT.PUSH);
		defaultsButton.setText(LanguageManager.PREFERENCE_RESTORE_DEFAULT);
		Dialog.applyDialogFont(defaultsButton);

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		int buttonWidth = defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT,
				true).x;
		// Width is the larger of the standard button width, converted from the dialog units set up
		// by initializeDialogUnits, and the label's natural width: if the standard converts to 75
		// pixels and the label needs 90, the button gets 90.
		data.widthHint = Math.max(widthHint, buttonWidth);
		defaultsButton.setLayoutData(data);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performDefaults();
			}
		});

		applyButton = new Button(buttonComposite, SWT.PUSH);
		applyButton.setText(LanguageManager.PREFERENCE_APPLY);
		Dialog.applyDialogFont(applyButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		buttonWidth = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		data.widthHint = Math.max(widthHint, buttonWidth);
		applyButton.setLayoutData(data);

		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performApply();
			}
		});

		// Apply starts enabled only if the page is valid when the control is built.
		applyButton.setEnabled(isValid());

		applyDialogFont(buttonComposite);

	}
}
