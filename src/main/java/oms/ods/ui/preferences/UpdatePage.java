/*
 * Builds a preferences page for automatic updates and proxy settings, which stores an auto-update
 * flag, a proxy type of "0", "1" or "2", and a proxy host and port. Choosing a radio button calls
 * updateStatus, which enables the host and port editors only for type "2". To do that it needs the
 * composites the two editor subclasses record while their controls are built. performOk refuses to
 * close the page while the custom proxy is chosen and the host or port is blank. The page draws
 * its own Restore Defaults and Apply buttons below the editors.
 */
package oms.ods.ui.preferences;

import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class UpdatePage extends FieldEditorPreferencePage {

	private BooleanFieldEditor autoUpdate;
	private RadioGroupFieldEditor proxyRadios;
	private StringFieldEditor proxyHost;
	private StringFieldEditor proxyPort;
	/** The restore defaults button. */
	private Button defaultsButton;
	/** The apply button. */
	private Button applyButton;

	private Label descriptionLabel;
	private Control body;

	public UpdatePage() {
		super(FLAT);
		setTitle(LanguageManager.PREFERENCE_UPDATE_TITLE);
		setDescription(LanguageManager.PREFERENCE_UPDATE_DESCRIPTION);
	}

	/**
	 * Enables both host and port editors only when proxyType is exactly "2", and disables both for
	 * any other value; for example, "1" greys both out. Both parent composites must already be
	 * recorded, so this may only run after both editors are constructed.
	 */
	private void updateStatus(String proxyType) {
		boolean customProxy = proxyType.equals("2");
		proxyHost.setEnabled(customProxy, hostparent);
		proxyPort.setEnabled(customProxy, portParent);
	}

	/**
	 * Recorded by the port editor's createControl override, because FieldEditor.setEnabled needs
	 * the composite the editor's controls were built in.
	 */
	Composite portParent;
	/**
	 * Recorded by the host editor's createControl override for the same reason, and also read by
	 * performOk to find the host text control.
	 */
	Composite hostparent;

	protected void createFieldEditors() {
		autoUpdate = new BooleanFieldEditor("default.AutoUpdate", LanguageManager.PREFERENCE_UPDATE_AUTO_UPDATE, getFieldEditorParent());
		addField(autoUpdate);
		proxyRadios = new RadioGroupFieldEditor("default.ProxyType", LanguageManager.PREFERENCE_UPDATE_PROXY_TYPE, 1, new String[][] { { LanguageManager.PREFERENCE_UPDATE_DONNOT_USE_PROXY, "0" },
				{ LanguageManager.PREFERENCE_UPDATE_USE_IE_PROXY, "1" }, { LanguageManager.PREFERENCE_UPDATE_USE_CUSTOM_PROXY, "2" } }, getFieldEditorParent(), true) {
			// Passes the change on first, then reapplies enablement with the newly chosen value,
			// so picking the custom proxy enables host and port at once.
			protected void fireValueChanged(String property, Object oldValue, Object newValue) {
				super.fireValueChanged(property, oldValue, newValue);
				updateStatus(newValue.toString());
			}
		};
		addField(proxyRadios);

		proxyHost = new StringFieldEditor("default.ProxyHost", LanguageManager.PREFERENCE_UPDATE_HOST, 20, getFieldEditorParent()) {
			// The field editor's constructor builds its controls, so the parent is captured here
			// before the constructor returns and before updateStatus can need it.
			protected void createControl(Composite hostparent) {
				UpdatePage.this.hostparent = hostparent;
				super.createControl(hostparent);
			}
		};
		addField(proxyHost);
		proxyPort = new StringFieldEditor("default.ProxyPort", LanguageManager.PREFERENCE_UPDATE_PORT, 20, getFieldEditorParent()) {
			protected void createControl(Composite portParent) {
				UpdatePage.this.portParent = portParent;
				super.createControl(portParent);
			}
		};
		// Validates the port text when the field loses focus instead of on every keystroke.
		proxyPort.setValidateStrategy(StringFieldEditor.VALIDATE_ON_FOCUS_LOST);
		addField(proxyPort);
		// Sets the starting enablement from the stored proxy type; this must follow both editor
		// constructions, since updateStatus uses their recorded parents.
		updateStatus(getPreferenceStore().getString("default.ProxyType"));
	}

	/**
	 * Returning false keeps the preference dialog open after the message, so nothing is stored and
	 * the user's edits stay in place.
	 */
	public boolean performOk() {
		if (null != getPreferenceStore()) {
			// These checks read the editors before super.performOk writes the page values to the
			// store; the host field is enabled only while the custom proxy is chosen.
			if (proxyHost.getTextControl(hostparent).isEnabled()) {
				String host = proxyHost.getStringValue();
				String port = proxyPort.getStringValue();
				// Host is checked before port, so only one message shows when both are blank; for
				// example, a blank host with port 8080 shows the host message and saves nothing.
				if (null == host || 0 == host.length()) {
					ODSMessageDialog dialog = new ODSMessageDialog(getShell(), LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_INFO, null, LanguageManager.PREFERENCE_UPDATE_HOSTREQUIRE_MSG,
							2, new String[] { LanguageManager.LABEL_OK }, 0);
					dialog.open();
					return false;
				}
				if (null == port || 0 == port.length()) {
					ODSMessageDialog dialog = new ODSMessageDialog(getShell(), LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_INFO, null, LanguageManager.PREFERENCE_UPDATE_PORTREQUIRE_MSG,
							2, new String[] { LanguageManager.LABEL_OK }, 0);
					dialog.open();
					return false;
				}
			}
			return super.performOk();
		}
		// Without a preference store the proxy checks are skipped.
		return super.performOk();
	}

	/**
	 * Builds the page with its own Restore Defaults and Apply buttons.
	 */
	protected void createPageControl(IPreferencePage page, Composite parent) {

		Composite pageComponent = new Composite(parent, SWT.NONE);
		setControl(pageComponent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		pageComponent.setLayout(layout);
		applyDialogFont(pageComponent);
		// Records the font metrics that convertHorizontalDLUsToPixels uses when sizing the buttons
		// further down.
		initializeDialogUnits(pageComponent);

		descriptionLabel = createDescriptionLabel(pageComponent);
		if (descriptionLabel != null) {
			descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		// createContents runs createFieldEditors, so the editors and their recorded parents exist
		// once this returns.
		body = createContents(pageComponent);
		if (body != null) {
			body.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		Composite other = new Composite(pageComponent, SWT.NONE);
		layout = new GridLayout();
		// Starts at zero columns because contributeButtons may add columns for its own buttons to
		// this same layout object.
		layout.numColumns = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		other.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		other.setLayoutData(data);
		contributeButtons(other);

		// Adds one column each for Restore Defaults and Apply on top of any contributed columns,
		// keeping every button on one row.
		layout.numColumns = layout.numColumns + 2;
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		defaultsButton = new Button(other, SWT.PUSH);
		defaultsButton.setText(LanguageManager.PREFERENCE_RESTORE_DEFAULT);
		Dialog.applyDialogFont(defaultsButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Takes the wider of the standard button width and the label's natural width; for example,
		// 75 pixels standard and 92 for the text gives 92.
		data.widthHint = Math.max(widthHint, defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		defaultsButton.setLayoutData(data);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Goes through the overridden performDefaults, so host and port enablement follows
				// the default proxy type.
				performDefaults();
			}
		});

		applyButton = new Button(other, SWT.PUSH);
		applyButton.setText(LanguageManager.PREFERENCE_APPLY);
		Dialog.applyDialogFont(applyButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = Math.max(widthHint, applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performApply();
			}
		});

		// Reflects whether the page is valid at the moment it is built.
		applyButton.setEnabled(isValid());

		applyDialogFont(other);
	}

	/**
	 * Builds the page with its own Restore Defaults and Apply buttons.
	 */
	public void createControl(Composite parent) {

		// Repeats createPageControl step for step, so a layout change made in one method has to be
		// made in the other to keep the two pages alike.
		Composite pageComponent = new Composite(parent, SWT.NONE);
		setControl(pageComponent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		pageComponent.setLayout(layout);
		applyDialogFont(pageComponent);
		initializeDialogUnits(pageComponent);

		descriptionLabel = createDescriptionLabel(pageComponent);
		if (descriptionLabel != null) {
			descriptionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		body = createContents(pageComponent);
		if (body != null) {
			body.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		Composite other = new Composite(pageComponent, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		other.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		other.setLayoutData(data);
		contributeButtons(other);

		// As in createPageControl, two columns are added after any columns that contributeButtons
		// added.
		layout.numColumns = layout.numColumns + 2;
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		defaultsButton = new Button(other, SWT.PUSH);
		defaultsButton.setText(LanguageManager.PREFERENCE_RESTORE_DEFAULT);
		Dialog.applyDialogFont(defaultsButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Uses the same width rule as above: the larger of the dialog-unit button width and the
		// label's computed width.
		data.widthHint = Math.max(widthHint, defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		defaultsButton.setLayoutData(data);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performDefaults();
			}
		});

		applyButton = new Button(other, SWT.PUSH);
		applyButton.setText(LanguageManager.PREFERENCE_APPLY);
		Dialog.applyDialogFont(applyButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = Math.max(widthHint, applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performApply();
			}
		});

		// Apply starts enabled only if the page is valid when built.
		applyButton.setEnabled(isValid());

		applyDialogFont(other);
	}

	protected void performDefaults() {
		// Sets enablement from the store's default proxy type before super.performDefaults reloads
		// the editors, so the host and port fields match the restored radio choice.
		updateStatus(getPreferenceStore().getDefaultString("default.ProxyType"));
		super.performDefaults();
	}

}
