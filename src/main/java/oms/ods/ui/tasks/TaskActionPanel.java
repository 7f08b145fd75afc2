/*
 * A bar holding one sync button pinned to its top-right corner. Clicks are forwarded to the
 * registered ISourceToolBarListener as TaskActions.ACTION_SYNC. Until setListener is called,
 * clicks are dropped.
 */
package oms.ods.ui.tasks;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Task action bar, sync button.
 *
 *
 */
public class TaskActionPanel extends Composite implements SelectionListener {
	
	private ODSButton btnSyncDevice;
	
	/**
	 * Null until setListener is called; selectedButton checks for null before using it.
	 */
	ISourceToolBarListener listener;
	
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public TaskActionPanel(Composite parent, int style) {
		super(parent, style);
		
		setBackgroundImage(Res.image("action_panel_bg.png"));
		
		setLayout(new FormLayout());
		
		btnSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.TASK_SYNC_DEVICE);
		btnSyncDevice.setToolTipText(LanguageManager.TASK_SYNC_DEVICE_TOOLTIP);
		
		FormData fdBtnSyncDevice = new FormData();
		// Anchored 5 px from the right edge and 6 px from the top, with a fixed size of 117 x 28.
		fdBtnSyncDevice.right = new FormAttachment(100, -5);
		fdBtnSyncDevice.top = new FormAttachment(0, 6);
		fdBtnSyncDevice.height = 28;
		fdBtnSyncDevice.width = 117;
		
		btnSyncDevice.setLayoutData(fdBtnSyncDevice);
		
		btnSyncDevice.addSelectionListener(this);
	}

	protected void checkSubclass() {
		// Disable the check that prevents sub classes
		// of this control
	}

	/**
	 * An event from any widget other than the sync button maps to ACTION_NONE, which is still
	 * passed to the listener.
	 */
	private void selectedButton(SelectionEvent e) {
		
		int action = TaskActions.ACTION_NONE;

		if (e.widget.equals(btnSyncDevice)) {
			action = TaskActions.ACTION_SYNC;
		}
		
		if (listener != null) {
			listener.action(action);
		}
	}

	/**
	 * A default selection, such as pressing Enter, is handled the same as a click.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}

	/**
	 * Exposes the button so the owner can change its state.
	 */
	public ODSButton getSyncButton() {
		return btnSyncDevice;
	}
}
