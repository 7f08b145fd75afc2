/*
 * A preference page for choosing how network connections use a proxy: no proxy (stored as "0"),
 * the browser's proxy ("1"), or a custom proxy ("2") with a host, a port, and an optional user
 * name and password. createControl builds the page frame, a description label, the body from
 * createContents, and Defaults and Apply buttons. createContents creates the widget fields, fills
 * them from the preference store and calls updateStatus to select the matching radio button.
 * performOk writes the widgets back to the store, and needSave compares them with the store.
 * updateStatus, performDefaults and performOk assume createContents has already run, because the
 * widget fields are null until then.
 */
package oms.ods.ui.preferences;

import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The proxy type travels between widgets and store as the strings "0", "1" and "2", except in
 * needSave, which reads it back as an int.
 */
public class ProxyPage extends PreferencePage implements IPageSaving
{
	private Group         grpNetworkConnection;
	private Button        btnNoProxy;
	private Button        btnBrowserProxy;
	private Button        btnCustomProxy;

	/**
	 * These custom-proxy fields are enabled only while the custom radio button is selected;
	 * updateCustomState decides this.
	 */
	private Text          txtHost;
	private Text          txtPort;
	private Button        btnNeedAuthentify;
	private Text          txtUser;
	private Text          txtPassword;

	public ProxyPage()
	{
		super();

		setTitle(LanguageManager.PREFERENCE_NETWORK_SETTINGS);
	}

	/**
	 * Clears all three radio buttons first, so at most one ends up selected. An unrecognised type,
	 * such as an empty string, leaves none selected and disables the custom fields.
	 */
	private void updateStatus(String type)
	{
		btnNoProxy.setSelection(false);
		btnBrowserProxy.setSelection(false);
		btnCustomProxy.setSelection(false);
		if (type.equals("0"))
			btnNoProxy.setSelection(true);
		else if (type.equals("1"))
			btnBrowserProxy.setSelection(true);
		else if (type.equals("2"))
			btnCustomProxy.setSelection(true);
		updateCustomState(type);
	}

	private void updateCustomState(String type)
	{
		boolean isCustom = type.equals("2");
		txtHost.setEnabled(isCustom);
		txtPort.setEnabled(isCustom);
		btnNeedAuthentify.setEnabled(isCustom);

		txtUser.setEnabled(isCustom);
		txtPassword.setEnabled(isCustom);
		// These calls decide the final state: user and password are editable only when custom mode
		// is on and the authentication box is checked. For example, type "1" disables all five
		// fields whatever the checkbox says.
		txtUser.setEnabled(isCustom && btnNeedAuthentify.getSelection());
		txtPassword.setEnabled(isCustom
				&& btnNeedAuthentify.getSelection());
	}

	@Override
	public boolean performOk()
	{
		// Without a store nothing is written, and returning true still lets the dialog accept the
		// page.
		if (getPreferenceStore() == null)
			return true;

		// 写入数据
		String value = "1";

		// If no radio button is selected, the initial value "1" (browser proxy) is stored.
		if (btnNoProxy.getSelection())
			value = "0";
		else if (btnBrowserProxy.getSelection())
			value = "1";
		else if (btnCustomProxy.getSelection())
			value = "2";
		getPreferenceStore().setValue("default.ProxyType", value);

		// This re-reads the value written just above, so the branch runs exactly when the custom
		// button was selected.
		if ("2".equals(getPreferenceStore().getString("default.ProxyType")))
		{
			// Host and port are written before they are checked. When a check fails, the type,
			// host and port stay stored even though false is returned.
			getPreferenceStore().setValue("default.ProxyHost", txtHost.getText());
			getPreferenceStore().setValue("default.ProxyPort", txtPort.getText());

			String host = getPreferenceStore().getString("default.ProxyHost");
			String port = getPreferenceStore().getString("default.ProxyPort");
			// An empty host makes the dialog show a message, and returning false keeps the page
			// open.
			if (null == host || 0 == host.length())
			{
				String[] buttons = {LanguageManager.LABEL_OK };

				ODSMessageDialog dlg = new ODSMessageDialog(getShell(), LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_INFO, null,
								LanguageManager.PREFERENCE_UPDATE_HOSTREQUIRE_MSG, MessageDialog.INFORMATION, buttons, 0);
				dlg.open();
				return false;
			}

			if (null == port || 0 == port.length())
			{
				String[] buttons = {LanguageManager.LABEL_OK };

				ODSMessageDialog dlg = new ODSMessageDialog(getShell(), LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_INFO, null,
								LanguageManager.PREFERENCE_UPDATE_PORTREQUIRE_MSG, MessageDialog.INFORMATION, buttons, 0);
				dlg.open();
				return false;
			}

			// Authentication and credentials are stored only in custom mode. For other modes the
			// previous stored values remain.
			getPreferenceStore().setValue("default.ProxyNeedAuth", btnNeedAuthentify.getSelection() ? "1" : "0");

			getPreferenceStore().setValue("default.ProxyUserName", txtUser.getText());
			getPreferenceStore().setValue("default.ProxyPassword", txtPassword.getText());
		}
		return true;
	}

	/**
	 * Loads every field from the store, even fields disabled for the current mode. Switching to
	 * custom mode therefore shows the last saved host, port and credentials.
	 */
	protected Control createContents(Composite parent)
	{
		IPreferenceStore store = getPreferenceStore();

		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(1, false));

		grpNetworkConnection = new Group(c, SWT.NONE);
		grpNetworkConnection.setText(LanguageManager.PREFERENCE_UPDATE_PROXY_TYPE);
		grpNetworkConnection.setLayout(new GridLayout(1, false));
		grpNetworkConnection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		btnNoProxy = new Button(grpNetworkConnection, SWT.RADIO);
		btnNoProxy.setText(LanguageManager.PREFERENCE_UPDATE_DONNOT_USE_PROXY);
		btnNoProxy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateCustomState("0");
			}
		});

		btnBrowserProxy = new Button(grpNetworkConnection, SWT.RADIO);
		btnBrowserProxy.setText(LanguageManager.PREFERENCE_UPDATE_USE_IE_PROXY);
		btnBrowserProxy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateCustomState("1");
			}
		});

		btnCustomProxy = new Button(grpNetworkConnection, SWT.RADIO);
		btnCustomProxy.setText(LanguageManager.PREFERENCE_UPDATE_USE_CUSTOM_PROXY);
		btnCustomProxy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateCustomState("2");
			}
		});


		// A four-column grid, so each label and text pair fills half a row. The empty labels at
		// 186, 199 and 200 pad cells so the checkbox sits alone on its row.
		Composite cmpCustom = new Composite(grpNetworkConnection, SWT.NONE);
		cmpCustom.setLayout(new GridLayout(4, false));
		cmpCustom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label l = new Label(cmpCustom, SWT.NONE);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		l.setAlignment(SWT.TRAIL);
		l.setText(LanguageManager.PREFERENCE_UPDATE_HOST);

		txtHost = new Text(cmpCustom, SWT.BORDER);
		txtHost.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtHost.setText(store.getString("default.ProxyHost"));

		l = new Label(cmpCustom, SWT.NONE);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		l.setAlignment(SWT.TRAIL);
		l.setText(LanguageManager.PREFERENCE_UPDATE_PORT);

		txtPort = new Text(cmpCustom, SWT.BORDER);
		txtPort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPort.setText(store.getString("default.ProxyPort"));

		new Label(cmpCustom, SWT.NONE);
		btnNeedAuthentify = new Button(cmpCustom, SWT.CHECK);
		btnNeedAuthentify.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnNeedAuthentify.setText(LanguageManager.PREFERENCE_UPDATE_PROXY_NEEDAUTH);
		// This matches performOk, which stores "1" or "0", so the stored value round-trips into
		// the checkbox state.
		btnNeedAuthentify.setSelection(store.getInt("default.ProxyNeedAuth") == 1);
		btnNeedAuthentify.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This reacts only to the checkbox. The checkbox itself is disabled outside custom
				// mode, so user and password cannot be enabled in other modes this way.
				txtUser.setEnabled(btnNeedAuthentify.getSelection());
				txtPassword.setEnabled(btnNeedAuthentify.getSelection());
			}
		});

		new Label(cmpCustom, SWT.NONE);
		new Label(cmpCustom, SWT.NONE);

		l = new Label(cmpCustom, SWT.NONE);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		l.setAlignment(SWT.TRAIL);
		l.setText(LanguageManager.PREFERENCE_UPDATE_PROXY_USERNAME);

		txtUser = new Text(cmpCustom, SWT.BORDER);
		txtUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtUser.setText(store.getString("default.ProxyUserName"));

		l = new Label(cmpCustom, SWT.NONE);
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		l.setAlignment(SWT.TRAIL);
		l.setText(LanguageManager.PREFERENCE_UPDATE_PROXY_PASSWORD);

		txtPassword = new Text(cmpCustom, SWT.PASSWORD | SWT.BORDER);
		txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPassword.setText(store.getString("default.ProxyPassword"));

		// If no value and no default were set earlier, getString returns an empty string and no
		// radio button is selected. The default "1" registered next applies to later reads and to
		// performDefaults.
		updateStatus(getPreferenceStore().getString("default.ProxyType"));

		getPreferenceStore().setDefault("default.ProxyType", "1");

		return c;
	}


	/**
	 * The body widget.
	 */
	private Control  body;

	/**
	 * The description text.
	 */
	private Label   descriptionLabel;

	/**
	 * The defaults button.
	 */
	private Button  defaultsButton;

	/**
	 * The apply button.
	 */
	private Button  applyButton;

	/**
	 * Replaces the inherited page construction so the page builds its own body and its own
	 * localized Defaults and Apply buttons.
	 */
	@Override
	public void createControl(Composite parent)
	{
		// Create the composite.
		Composite composite = new Composite(parent, SWT.NULL);
		// The composite is registered as the page control before any children are built, so later
		// steps act on the page's own control.
		setControl(composite);

		// Layout for the composite - no margins.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		// Apply the font to the composite.
		applyDialogFont(composite);

		// Initialize dialog units according to the current font.
		initializeDialogUnits(composite);

		// Create the description label.
		descriptionLabel = createDescriptionLabel(composite);
		// createDescriptionLabel returns null when the page has no description, so layout data is
		// set only when a label exists.
		if (descriptionLabel != null)
		{
			// Set the layout data. 768 = horizontal fill and grab.
			descriptionLabel.setLayoutData(new GridData(768));
		}

		// Create the body of the page.
		body = createContents(composite);
		if (body != null)
		{
			// Set the layout data. 1808 = horizontal and vertical fill and
			// grab.
			body.setLayoutData(new GridData(1808));
		}

		// Create the button container
		Composite buttonContainer = new Composite(composite, SWT.NULL);
		layout = new GridLayout();
		// Zero columns lets contributeButtons add one column per extra button. The two standard
		// buttons are added afterwards.
		layout.numColumns = 0; // contributed buttons add their own columns
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		buttonContainer.setLayout(layout);
		buttonContainer.setLayoutData(new GridData(128));

		// Contribute buttons to this page
		contributeButtons(buttonContainer);

		// Increase the number of columns for the standard buttons
		layout.numColumns += 2;
		// The standard dialog button width, converted to pixels for the current font. This needs
		// initializeDialogUnits to have run above.
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);

		// Always create the Default and Apply button.
		defaultsButton = new Button(buttonContainer, SWT.PUSH);
		defaultsButton.setText(LanguageManager.PREFERENCE_RESTORE_DEFAULT);
		Dialog.applyDialogFont(defaultsButton);

		// Configure the layout data
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// The button is at least the standard width, and wider if its translated label needs more
		// pixels.
		data.widthHint = Math.max(widthHint, defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		defaultsButton.setLayoutData(data);

		defaultsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				performDefaults();
			}
		});
		applyButton = new Button(buttonContainer, SWT.PUSH);
		applyButton.setText(LanguageManager.PREFERENCE_APPLY);
		Dialog.applyDialogFont(applyButton);

		// Configure the layout data
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = Math.max(widthHint, applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		applyButton.setLayoutData(data);

		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				performApply();
			}
		});

		// Enable the Apply button according to the page's validity
		applyButton.setEnabled(isValid());

		applyDialogFont(buttonContainer);
	}


	/**
	 * Resets only the widgets. The store changes only when performOk runs.
	 */
	@Override
	protected void performDefaults()
	{
		IPreferenceStore store = getPreferenceStore();

		// Also re-enables or disables the custom fields to match the default type.
		updateStatus(store.getDefaultString("default.ProxyType"));

		txtHost.setText(store.getDefaultString("default.ProxyHost"));
		txtPort.setText(store.getDefaultString("default.ProxyPort"));
		btnNeedAuthentify.setSelection(store.getDefaultBoolean("default.ProxyNeedAuth"));
		txtUser.setText(store.getDefaultString("default.ProxyUserName"));
		txtPassword.setText(store.getDefaultString("default.ProxyPassword"));
	}

	/**
	 * Returns true at the first widget value that differs from the store, and moves focus to that
	 * text field when it is one. Credentials and host are compared even when custom mode is off.
	 */
	public boolean needSave()
	{
		try
		{
			if (null == getPreferenceStore())
				return false;

			// Before createControl runs the widget fields are null, so an unbuilt page counts as
			// unchanged.
			if (!isControlCreated())
				return false;

			// The default type is used only when no radio button is selected.
			int newType = getPreferenceStore().getDefaultInt("default.ProxyType");
			if (btnNoProxy.getSelection())
				newType = 0;
			else if (btnBrowserProxy.getSelection())
				newType = 1;
			else if (btnCustomProxy.getSelection())
				newType = 2;
			// For example, stored "2" with the no-proxy button selected gives 2 != 0, which counts
			// as a change.
			if (getPreferenceStore().getInt("default.ProxyType") != newType)
				return true;

			if (!txtHost.getText().equals(getPreferenceStore().getString("default.ProxyHost")))
			{
				txtHost.setFocus();
				return true;
			}
			if (!txtPort.getText().equals(getPreferenceStore().getString("default.ProxyPort")))
			{
				txtPort.setFocus();
				return true;
			}

			if ((btnNeedAuthentify.getSelection() ? 1 : 0) != getPreferenceStore().getInt("default.ProxyNeedAuth"))
				return true;

			if (!txtUser.getText().equals(getPreferenceStore().getString("default.ProxyUserName")))
			{
				txtUser.setFocus();
				return true;
			}

			if (!txtPassword.getText().equals(getPreferenceStore().getString("default.ProxyPassword")))
			{
				txtPassword.setFocus();
				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
