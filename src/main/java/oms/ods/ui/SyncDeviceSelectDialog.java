/*
 * Offers up to three radio choices of sync target, filtered by a bit mask, plus an auto-sync
 * checkbox, and leaves the user's picks in public fields that the caller reads after the dialog
 * closes. An observer registered in the constructor re-runs updateButtonsStatus on each status
 * change until close unregisters it. createDialogArea builds the controls and sets their
 * enablement from the current device and Outlook status. createButtonsForButtonBar then adds Start
 * and Advanced, which stay enabled only while a visible, enabled radio is selected. Start closes
 * with mode 200; Advanced closes and asks a second dialog for the mode.
 */
package oms.ods.ui;

import oms.ods.language.LanguageManager;
import oms.ods.staus.IDeviceConnectionObserver;
import oms.ods.staus.OdsStatus;
import oms.util.AutoSyncConfig;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SyncDeviceSelectDialog extends Dialog implements SelectionListener {

	/**
	 * Chosen target as one mask bit (1, 2 or 4), set by widgetSelected or forced to 1 for source
	 * 5; stays 0 if no radio was ever selected.
	 */
	public int syncDevice;

	/**
	 * Bit 1 keeps the phone radio, bit 2 the Outlook radio, bit 4 the phone-with-Outlook radio;
	 * e.g. 5 shows the first and third only.
	 */
	private int mSyncType;

	/**
	 * 1 only when the checkbox was enabled and checked at the last selection event, else 0; status
	 * updates do not recompute it.
	 */
	private int autoSyncStatus;

	private Button mSyncDeviceButton;

	private Button mSyncOutlookButton;

	private Button mSyncDeviceOutlookButton;

	private Button mAutoSyncCheckButton;

	private Button startSyncButton;

	private Button advancedButton;

	private CLabel tipLabel;

	/**
	 * 200 after Start, or the mode returned by the advanced dialog; left unchanged if that dialog
	 * is cancelled.
	 */
	public int syncMode;

	/**
	 * Callers must check this, because by the time the mode dialog is cancelled this dialog has
	 * already closed through okPressed.
	 */
	public boolean isSelectModeCancel=false;

	/**
	 * @return the autoSyncStatus
	 */
	public int getAutoSyncStatus() {
		return autoSyncStatus;
	}

	private IDeviceConnectionObserver mObserver = new IDeviceConnectionObserver() {

		public void changed() {
			updateButtonsStatus();
		}
	};

	/**
	 * @param parentShell
	 * @param syncType bit mask of the sync targets to offer (1, 2, 4)
	 */
	public SyncDeviceSelectDialog(Shell parentShell, int syncType) {
		super(parentShell);

		mSyncType = syncType;
		// Registered before any widget exists and removed again in close.
		OdsStatus.registerObserver(mObserver);
	}

	public boolean close() {
		// Unregistering before super.close stops status callbacks from reaching disposed widgets.
		OdsStatus.unregisterObserver(mObserver);
		mObserver = null;

		return super.close();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText(LanguageManager.SyncDeviceSelectDialog_SELECT_SYNC_DATA_FLOW);
	}

	/**
	 * @param parent
	 * @param name
	 */
	private Button createSyncModeButton(Composite parent,
			String name) {

		Button button;
		GridData gridData;

		// Radios created in the same composite form one SWT group, so selecting one clears the
		// others.
		button = new Button(parent, SWT.RADIO);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);

		gridData.grabExcessHorizontalSpace = true;

		gridData.heightHint = 20;
		button.setLayoutData(gridData);
		button.setText(name);

		return button;
	}

	public void updateButtonsStatus() {
		boolean isOutlookInstalled;

		if (mSyncDeviceButton.getVisible()) {
			mSyncDeviceButton.setEnabled(OdsStatus.isDeviceConnected());
			
			if(MainFrame.CURRENT_SYNC_SOURCE==5){ // source 5 always syncs with the phone
				mSyncDeviceButton.setSelection(true);
				syncDevice=1;
			}
		}

		if (mSyncOutlookButton.getVisible()) {
			mSyncOutlookButton.setEnabled(OdsStatus.isOutlookInstalled());
		}

		if (mSyncDeviceOutlookButton.getVisible()) {
			isOutlookInstalled = OdsStatus.isOutlookInstalled();
			mSyncDeviceOutlookButton.setEnabled(OdsStatus.isDeviceConnected()
					&& isOutlookInstalled);
		}

		// Recomputed after radio enablement changes; e.g. unplugging the phone disables a selected
		// phone radio and therefore Start and Advanced.
		setStartAndAdvancedButtonStatus();

		// This overrides the selection-based enablement set in widgetSelected on every status
		// change.
		mAutoSyncCheckButton
				.setEnabled(OdsStatus.isDeviceConnected()
						&& (mSyncDeviceButton.getVisible() || mSyncDeviceOutlookButton
								.getVisible()));
		mAutoSyncCheckButton.setVisible(MainFrame.CURRENT_SYNC_SOURCE!=5);
	}

	private void setStartAndAdvancedButtonStatus() {
		// Null until createButtonsForButtonBar, which JFace runs after createDialogArea, so the
		// first call skips these.
		if (startSyncButton != null) {
			startSyncButton.setEnabled(isRadioButtonStatusOk(mSyncDeviceButton)
					|| isRadioButtonStatusOk(mSyncOutlookButton)
					|| isRadioButtonStatusOk(mSyncDeviceOutlookButton));
		}

		if (advancedButton != null) {
			advancedButton.setEnabled(isRadioButtonStatusOk(mSyncDeviceButton)
					|| isRadioButtonStatusOk(mSyncOutlookButton)
					|| isRadioButtonStatusOk(mSyncDeviceOutlookButton));
		}
	}

	private boolean isRadioButtonStatusOk(Button radioButton) {
		return radioButton.getVisible() && radioButton.isEnabled()
				&& radioButton.getSelection();
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));

		tipLabel = new CLabel(composite, SWT.NONE);
		tipLabel.setText(LanguageManager.SYNC_TIP);


		mSyncDeviceButton = createSyncModeButton(composite,
				LanguageManager.SYNC_PC_WITH_PHONE);
		mSyncDeviceButton.addSelectionListener(this);
		if ((mSyncType & 1) == 0) {
			mSyncDeviceButton.setVisible(false);
		}

		mSyncOutlookButton = createSyncModeButton(composite,	LanguageManager.SYNC_PC_WITH_OUTLOOK);
		mSyncOutlookButton.addSelectionListener(this);
		if ((mSyncType & 2) == 0) {
			mSyncOutlookButton.setVisible(false);
		}

		mSyncDeviceOutlookButton = createSyncModeButton(composite, LanguageManager.SYNC_PHONE_WITH_OUTLOOK);
		mSyncDeviceOutlookButton.addSelectionListener(this);
		if ((mSyncType & 4) == 0) {
			mSyncDeviceOutlookButton.setVisible(false);
		}

		mAutoSyncCheckButton = new Button(composite, SWT.CHECK);
		mAutoSyncCheckButton.setText(LanguageManager.SYNC_AUTO_NEXT_TIME);
		mAutoSyncCheckButton.addSelectionListener(this);
		// Starts checked only when auto sync is on both globally and for the current source.
		boolean autoSync = ((AutoSyncConfig.getAutoSync() == 1) && (AutoSyncConfig
				.getAutoSyncContent(MainFrame.CURRENT_SYNC_SOURCE) == 1));
		mAutoSyncCheckButton.setSelection(autoSync);

		updateButtonsStatus();

		return composite;
	}
	
	
	protected void createButtonsForButtonBar(Composite parent) {
		startSyncButton = createButton(parent, START_SYNC_ID, LanguageManager.SYNC_SELECT_START_SYNC, true);
		advancedButton=createButton(parent, ADVANCED_ID, LanguageManager.SYNC_SELECT_ADVANCED, false);
		setStartAndAdvancedButtonStatus();
	}

	private static final int ADVANCED_ID = 22;
	
	private static final int START_SYNC_ID = 23;
	
	@Override
	protected void buttonPressed(int buttonId) { 
		switch (buttonId) {
		case ADVANCED_ID: {
			// Closes this dialog first; the mode dialog then opens with the chosen syncDevice.
			this.okPressed();
			SyncModeSelectDialog dialog=new SyncModeSelectDialog(syncDevice,getShell());
			if(dialog.open()==CANCEL){
				isSelectModeCancel=true;
				return;
			}
			this.syncMode=dialog.syncMode;
			break;
		}
		case START_SYNC_ID: {
			this.syncMode=200;
			this.okPressed();
			break;
		}
		default:
			break;
		}
	}	

	public void widgetDefaultSelected(SelectionEvent event) {
		this.widgetSelected(event);
	}

	public void widgetSelected(SelectionEvent event) {
		// The first selected radio in this order wins; with none selected, syncDevice keeps its
		// old value.
		if (mSyncDeviceButton.getSelection()) {
			syncDevice = 1;
		} else if (mSyncOutlookButton.getSelection()) {
			syncDevice = 2;
		} else if (mSyncDeviceOutlookButton.getSelection()) {
			syncDevice = 4;
		}

		// Read before the enablement below changes, so it reflects the checkbox as it was when the
		// event fired.
		autoSyncStatus = (mAutoSyncCheckButton.getEnabled() && mAutoSyncCheckButton.getSelection()?1:0);

		mAutoSyncCheckButton
				.setEnabled(mSyncDeviceButton.getSelection()
						|| mSyncDeviceOutlookButton.getSelection());
		
		setStartAndAdvancedButtonStatus();
	}
}
