/*
 * Toolbar holding a single sync button pinned to the right edge. The constructor calls initUi,
 * which builds the layout and then registers this panel as the button's selection listener. Each
 * selection is passed on as action code 1 to the listener set through setListener, if one is set.
 */
package oms.ods.ui.calendar;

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

public class SyncPanel extends Composite implements SelectionListener{
	private ODSButton buttonSyncDevice;
	
	ISourceToolBarListener listener;

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}
	
	public SyncPanel(Composite parent, int style) {
		super(parent, style);
		initUi();
	}
	
	private void initUi() {
		FormLayout formLayout = new FormLayout();
		//Set small margins
		formLayout.marginWidth = 1;
		// With the 1 px margin, the button's top ends up 9 px below the panel's top edge.
		formLayout.marginHeight = 1;
		
		this.setLayout(formLayout);

		this.setBackgroundImage(Res.image("action_panel_bg.png"));

		buttonSyncDevice =  ODSButtonFactory.createSyncButton(this,
				SWT.NONE, null, LanguageManager.SYNCPANEL_SYNC_DEVICE);
		buttonSyncDevice.setToolTipText(LanguageManager.CALENDAR_SYNC_DEVICE_TOOLTIP);
		FormData buttonSyncDeviceLayout = new FormData();
		// The button's right edge is 5 px in from the right of the client area, with a fixed size
		// of 117 by 28.
		buttonSyncDeviceLayout.right = new FormAttachment(100, -5);
		buttonSyncDeviceLayout.top = new FormAttachment(0, 8);
		buttonSyncDeviceLayout.height = 28;
		buttonSyncDeviceLayout.width = 117;
		buttonSyncDevice.setLayoutData(buttonSyncDeviceLayout);
		
		// The listener is registered only after the button exists, because addSelectionListener is
		// called on it.
		registerListener();
	}
	
	private void registerListener() {
		buttonSyncDevice.addSelectionListener(this);
	}
	
	public void widgetDefaultSelected(SelectionEvent event) {
		selectButton(event);
	}

	public void widgetSelected(SelectionEvent event) {
		selectButton(event);
	}
	
	// action code 1 = sync device
	private void selectButton(SelectionEvent event) {
		// If the event comes from any widget other than the sync button, 0 is sent.
		int toolbarAction = 0;
		if (event.widget == buttonSyncDevice) {
			toolbarAction = 1;
		}
		
		// With no listener set, the click is ignored.
		if (listener != null) {
			listener.action(toolbarAction);
		}
	}
}
