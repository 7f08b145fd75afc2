/*
 * Lets the user pick one of up to five sync modes for one of three sync types given to the
 * constructor. The constructor picks the localized texts for that type and registers a connection
 * observer. createDialogArea builds a radio button with a wrapped description per mode, and the
 * button bar adds Start Sync and Cancel. A radio click writes a numeric code into the public
 * syncMode field, which the caller reads after open returns. Each observer callback enables or
 * disables the visible buttons from OdsStatus, and close unregisters the observer.
 */
package oms.ods.ui;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.staus.IDeviceConnectionObserver;
import oms.ods.staus.OdsStatus;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SyncModeSelectDialog extends Dialog implements SelectionListener {

    /**
     * Mode code read by the caller after open(): 201 to 205, set by widgetSelected from the
     * clicked radio button; it stays 0 if Start Sync is pressed before any radio button is picked.
     */
    public int syncMode;

    private final String mSlowSyncButtonText;
    private final String mSlowSyncLableText;
    private final String mOneWayFromClientButtonText;
    private final String mOneWayFromClientLableText;
    private final String mRefreshFromClientButtonText;
    private final String mRefreshFromClientLableText;
    private final String mOneWayFromServerButtonText;
    private final String mOneWayFromServerLableText;
    private final String mRefreshFromServerButtonText;
    private final String mRefreshFromServerLableText;

    /**
     * Custom id for the Start Sync button; createButtonsForButtonBar registers it and
     * buttonPressed routes it to okPressed.
     */
    private static final int START_SYNC_ID = 23;

    // sync type and variables
    private int syncType;

    /**
     * These widget fields stay null until the dialog contents are built; setOneButtonStatus skips
     * null buttons, so observer callbacks before then change nothing.
     */
    private Button startSyncButton;
    private Button slowSyncButton;
    private Button oneWayFromClientButton;
    private Button oneWayFromServerButton;
    private Button refreshFromClientButton;
    private Button refreshFromServerButton;

    // observer
    private IDeviceConnectionObserver mObserver = new IDeviceConnectionObserver() {
        @Override
        public void changed() {
            // Re-evaluates enablement on each connection change; e.g. a phone disconnecting while
            // the dialog is open greys out the visible buttons for both device sync types.
            updateButtonsStatus();
        }
    };

    // update button enable state
    private void updateButtonsStatus() {
        // startSyncButton is still null when createDialogArea calls this, because JFace builds the
        // button bar after the dialog area, so it keeps its default state until the first observer
        // callback.
        setOneButtonStatus(slowSyncButton);
        setOneButtonStatus(oneWayFromClientButton);
        setOneButtonStatus(oneWayFromServerButton);
        setOneButtonStatus(refreshFromClientButton);
        setOneButtonStatus(refreshFromServerButton);
        setOneButtonStatus(startSyncButton);
    }

    private void setOneButtonStatus(Button button) {
        // Hidden buttons (unsupported one-way modes) are left untouched. Device needs a connected
        // device, Outlook needs Outlook installed, device-with-Outlook needs both.
        if (button != null && button.getVisible()) {
            if (this.syncType == SyncOperationUI.SYNC_TYPE_DEVICE) {
                button.setEnabled(OdsStatus.isDeviceConnected());
            } else if (this.syncType == SyncOperationUI.SYNC_TYPE_OUTLOOK) {
                button.setEnabled(OdsStatus.isOutlookInstalled());
            } else if (this.syncType == SyncOperationUI.SYNC_TYPE_DEVICE_WITH_OUTLOOK) {
                button.setEnabled(OdsStatus.isDeviceConnected()
                        && OdsStatus.isOutlookInstalled());
            }
        }
    }

    /**
     * syncType must be one of the three SyncOperationUI constants; any other value throws before
     * the observer is registered, so nothing is left registered with OdsStatus.
     */
    public SyncModeSelectDialog(int syncType, Shell parentShell) {
        super(parentShell);

        this.syncType = syncType;

        // get text from different sync type
        mSlowSyncButtonText = LanguageManager.SyncModeSelectDialog_MERGE_SYNC;
        // The slow-sync button text is shared by all types, while each branch fills every other
        // final text field; the throwing default lets the finals count as definitely assigned.
        switch (syncType) {
        case SyncOperationUI.SYNC_TYPE_DEVICE:
            mSlowSyncLableText = LanguageManager.SyncModeSelectDialog_MERGE_SYNC_SUITE_AND_PHONE_DESCRIPTION;
            mOneWayFromClientButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE;
            mOneWayFromClientLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE_DESCRIPTION;
            mRefreshFromClientButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_FROM_CLIENT_TO_SUITE;
            mRefreshFromClientLableText = LanguageManager.SyncModeSelectDialog_REFRESH_FROM_PHONE_TO_SUITE_DESCRIPTION;
            mOneWayFromServerButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE;
            mOneWayFromServerLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE_DESCRIPTION;
            mRefreshFromServerButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_SUITE_FROM_PHONE;
            mRefreshFromServerLableText = LanguageManager.SyncModeSelectDialog_OVERWRITE_PHONE_WITH_SUITE;
            break;
        case SyncOperationUI.SYNC_TYPE_OUTLOOK:
            mSlowSyncLableText = LanguageManager.SyncModeSelectDialog_MERGE_OUTLOOK_AND_SUITE_DESCRIPTION;
            mOneWayFromClientButtonText = LanguageManager.SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE;
            mOneWayFromClientLableText = LanguageManager.SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE_DESCRIPTION;
            mRefreshFromClientButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE;
            mRefreshFromClientLableText = LanguageManager.SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE_DESCRIPTION;
            mOneWayFromServerButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK;
            mOneWayFromServerLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK_DESCRIPTION;
            mRefreshFromServerButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE;
            mRefreshFromServerLableText = LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE_DESCRIPTION;
            break;
        case SyncOperationUI.SYNC_TYPE_DEVICE_WITH_OUTLOOK:
            mSlowSyncLableText = LanguageManager.SyncModeSelectDialog_MERGE_OUTLOOK_AND_PHONE_DESCRIPTION;
            mOneWayFromClientButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK;
            mOneWayFromClientLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK_DESCRIPTION;
            mRefreshFromClientButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE;
            mRefreshFromClientLableText = LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE_DESCRIPTION;
            mOneWayFromServerButtonText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE;
            mOneWayFromServerLableText = LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE_DESCRIPTION;
            mRefreshFromServerButtonText = LanguageManager.SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK;
            mRefreshFromServerLableText = LanguageManager.SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK_DESCRIPTION;
            break;
        default:
            throw new RuntimeException("");
        }

        // Paired with unregisterObserver in close; from here on the observer can fire, even before
        // the widgets exist.
        OdsStatus.registerObserver(mObserver);

    }

    @Override
    public boolean close() {
        // Unregistering before super.close disposes the widgets keeps later connection changes
        // from reaching buttons being torn down.
        OdsStatus.unregisterObserver(mObserver);
        mObserver = null;
        return super.close();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(LanguageManager.SELECT_SYNC_MODE);
    }

    // ================================================================
    //
    // UI related
    //
    // ================================================================
    private Button createSyncModeButton(Composite parent, String text) {
        // All mode buttons share one composite, so SWT's radio behaviour keeps at most one of them
        // selected.
        Button button = new Button(parent, SWT.RADIO);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridData.grabExcessHorizontalSpace = true;
        // Fixed height hints keep rows compact: 20 pixels per button and 18 per description label.
        gridData.heightHint = 20;
        button.setLayoutData(gridData);
        button.setText(text);
        return button;
    }

    private Label createSyncModeLabel(Composite parent, String text) {
        // create label with word wrap
        Label label = new Label(parent, SWT.WRAP);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gridData.grabExcessHorizontalSpace = true;
        gridData.heightHint = 18;
        label.setLayoutData(gridData);
        label.setText(text);
        return label;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The super call returns the standard dialog-area composite; its layout is replaced with
        // one column so buttons and labels stack in the order built below.
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new GridLayout(1, false));

        // create sync types
        slowSyncButton = createSyncModeButton(composite, mSlowSyncButtonText);
        slowSyncButton.addSelectionListener(this);
        createSyncModeLabel(composite, mSlowSyncLableText);

        oneWayFromClientButton = createSyncModeButton(composite, mOneWayFromClientButtonText);
        // When a one-way mode is unsupported the button is still created but hidden, with no
        // listener or label, so it can never set syncMode; a hidden control still takes its row in
        // a GridLayout.
        if (GlobalSettings.is_Support_oneway_from_client()) {

            oneWayFromClientButton.addSelectionListener(this);
            createSyncModeLabel(composite, mOneWayFromClientLableText);

        } else {
            oneWayFromClientButton.setVisible(false);
        }

        refreshFromClientButton = createSyncModeButton(composite, mRefreshFromClientButtonText);
        refreshFromClientButton.addSelectionListener(this);
        createSyncModeLabel(composite, mRefreshFromClientLableText);

        oneWayFromServerButton = createSyncModeButton(composite, mOneWayFromServerButtonText);
        if (GlobalSettings.is_Support_oneway_from_server()) {

            oneWayFromServerButton.addSelectionListener(this);
            createSyncModeLabel(composite, mOneWayFromServerLableText);

        } else {
            oneWayFromServerButton.setVisible(false);
        }

        refreshFromServerButton = createSyncModeButton(composite, mRefreshFromServerButtonText);
        refreshFromServerButton.addSelectionListener(this);
        createSyncModeLabel(composite, mRefreshFromServerLableText);

        // Applies the current connection state to the freshly built mode buttons.
        updateButtonsStatus();

        return composite;
    }

    /**
     * Create a start sync button and a Cancel button
     *
     * @param parent
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Start Sync is made the default button, so Enter in the dialog triggers it.
        startSyncButton = createButton(parent, START_SYNC_ID,
                LanguageManager.SYNC_SELECT_START_SYNC, true);
        createButton(parent, CANCEL, LanguageManager.SYNC_SELECT_CANCEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Other ids are ignored. okPressed sets the OK return code and closes; cancel goes through
        // the standard handler, which closes with the cancel return code.
        switch (buttonId) {
        case START_SYNC_ID:
            okPressed();
            break;
        case CANCEL:
            super.buttonPressed(CANCEL);
            break;
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // Default selection (e.g. Enter on a focused radio button) is handled the same as a plain
        // selection.
        widgetSelected(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the mode buttons carry this listener. E.g. clicking refreshFromClientButton sets
        // syncMode to 203, and a later click on slowSyncButton overwrites it with 201.
        Button sourceButton = (Button) e.getSource();
        if (sourceButton.equals(slowSyncButton)) {
            this.syncMode = 201;
        } else if (sourceButton.equals(oneWayFromClientButton)) {
            this.syncMode = 202;
        } else if (sourceButton.equals(refreshFromClientButton)) {
            this.syncMode = 203;
        } else if (sourceButton.equals(oneWayFromServerButton)) {
            this.syncMode = 204;
        } else if (sourceButton.equals(refreshFromServerButton)) {
            this.syncMode = 205;
        }
    }

}
