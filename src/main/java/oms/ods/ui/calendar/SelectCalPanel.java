/*
 * Action toolbar for the calendar view. It holds a sync button pinned to the right and create,
 * edit and delete buttons chained from the left. Each button selection is turned into an integer
 * action code and passed to the listener set through setListener. enable, disable and
 * getActionButton map codes back to buttons: codes 2, 3 and 4 resolve to buttons, and
 * getActionButton returns null for any other code. The sync button is reached only through
 * getSyncButton.
 */
package oms.ods.ui.calendar;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SelectCalPanel extends Composite implements SelectionListener{
	private ODSButton buttonSyncDevice;
	
	private ODSButton buttonCreate;
	private ODSButton buttonEdit;
	private ODSButton buttonDelete;

	/**
	 * Until setListener is called this is null, and button selections are dropped.
	 */
	ISourceToolBarListener listener;
	
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}
	
	public SelectCalPanel(CalendarPanel parent, int style) {
		super(parent, style);
		
		this.setLayout(new FormLayout());
		
		this.setBackgroundImage(Res.image("action_panel_bg.png"));
		
		buttonSyncDevice =  ODSButtonFactory.createSyncButton(this,
				SWT.NONE, null, LanguageManager.SYNCPANEL_SYNC_DEVICE);
		buttonSyncDevice.setToolTipText(LanguageManager.CALENDAR_SYNC_DEVICE_TOOLTIP);
		FormData buttonSyncDeviceLayout = new FormData();
		// The sync button's right edge sits 5 px in from the panel's right edge and its top 6 px
		// down, with a fixed size of 117 by 28.
		buttonSyncDeviceLayout.right = new FormAttachment(100, -5);
		buttonSyncDeviceLayout.top = new FormAttachment(0, 6);
		buttonSyncDeviceLayout.height = 28;
		buttonSyncDeviceLayout.width = 117;
		buttonSyncDevice.setLayoutData(buttonSyncDeviceLayout);
		buttonSyncDevice.addSelectionListener(this);
		
		buttonCreate = ODSButtonFactory.createActionButton(
				this, SWT.NONE, Res.image("icon_new.png"), LanguageManager.CALENDAR_NEW);
		buttonCreate.setToolTipText(LanguageManager.CALENDAR_NEW_TOOLTIP);
		FormData buttonCreateLayout = new FormData();
		
		// left offset depends on the font style (0 = default, 1 = Chinese)
		switch (GlobalSettings.getFontStyle()) {
		// A font style other than 0 or 1 leaves the left attachment unset.
		case 0:
			buttonCreateLayout.left = new FormAttachment(0, 0);
			break;
		case 1:
			buttonCreateLayout.left = new FormAttachment(0, 1);
			break;
		}
		buttonCreateLayout.top = new FormAttachment(0, 0);
		// The action buttons stretch from the top of the panel to 1 px above its bottom.
		buttonCreateLayout.bottom = new FormAttachment(100, -1);
		 
		buttonCreateLayout.width = 99;
		
		buttonCreate.setLayoutData(buttonCreateLayout);
		
		buttonEdit = ODSButtonFactory.createActionButton(
				this, SWT.NONE, Res.image("icon_edit.png"), LanguageManager.CALENDAR_EDIT);
		buttonEdit.setToolTipText(LanguageManager.CALENDAR_EDIT_TOOLTIP);
		FormData buttonEditLayout = new FormData();
		// Each button attaches to the right edge of the one before it, so the three form a row 99
		// px wide each. With font style 0, create spans 0–99, edit 99–198 and delete 198–297.
		buttonEditLayout.left = new FormAttachment(buttonCreate, 0);
		buttonEditLayout.top = new FormAttachment(0, 0);
		buttonEditLayout.bottom = new FormAttachment(100, -1);
		buttonEditLayout.width = 99;
		
		buttonEdit.setLayoutData(buttonEditLayout);
		
		buttonDelete = ODSButtonFactory.createActionButton(
				this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.CALENDAR_DELETE);
		buttonDelete.setToolTipText(LanguageManager.CALENDAR_DELETE_TOOLTIP);
		FormData buttonDeleteLayout = new FormData();
		buttonDeleteLayout.left = new FormAttachment(buttonEdit, 0);
		buttonDeleteLayout.top = new FormAttachment(0, 0);
		buttonDeleteLayout.bottom = new FormAttachment(100, -1);
		buttonDeleteLayout.width = 99;
		
		buttonDelete.setLayoutData(buttonDeleteLayout);
		
		// The sync button already registered its listener at creation, so all four buttons report
		// to this panel.
		buttonCreate.addSelectionListener(this);
		buttonEdit.addSelectionListener(this);
		buttonDelete.addSelectionListener(this);
		
		setButtonDefaultColor(buttonCreate);
		setButtonDefaultColor(buttonEdit);
		setButtonDefaultColor(buttonDelete);
		
		// One Image instance is shared by all three action buttons.
		Image image = Res.image("button_background_default_calendar.png");
		buttonCreate.setDefaultBackgroundImage(image);
		buttonEdit.setDefaultBackgroundImage(image);
		buttonDelete.setDefaultBackgroundImage(image);
		
	}
	
	private void setButtonDefaultColor(ODSButton button) {
		// Display.getCurrent() is null when not on the UI thread, so this method, and the
		// constructor that calls it, must run on the UI thread.
		button.setDefaultTop(new Color(Display.getCurrent(), 94, 95, 99));
		button.setDefaultBottom(new Color(Display.getCurrent(), 61, 66, 72));
	}
	
	/**
	 * Default selection and plain selection both go to the same dispatch, so pressing Enter and
	 * clicking act the same.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
		selectButton(event);
	}

	public void widgetSelected(SelectionEvent event) {
		selectButton(event);
	}
	
	// action codes: 1 = sync device, 2 = delete, 3 = edit, 4 = create
	private void selectButton(SelectionEvent event) {
		// If the event comes from none of the four buttons, 0 is sent.
		int toolbarAction = 0;
		if (event.widget == buttonCreate) {
			toolbarAction = 4;
		} else if (event.widget == buttonEdit) {
			toolbarAction = 3;
		} else if (event.widget == buttonDelete) {
			toolbarAction = 2;
		}
		else if (event.widget == buttonSyncDevice) {
			toolbarAction = 1;
		}
		
		if (listener != null) {
			listener.action(toolbarAction);
		}
	}
	
	public void enable(int action) {
		ODSButton button = getActionButton(action);
		button.setEnabled(true);
	}

	public void disable(int action) {
		ODSButton button = getActionButton(action);
		button.setEnabled(false);
	}
	
	/**
	 * Code 1, the sync button, is not mapped here, so it returns null like any unknown code.
	 */
	public ODSButton getActionButton(int action) {
		ODSButton button = null;
		switch (action) {
		case 4:
			button = buttonCreate;
			break;
		case 3:
			button = buttonEdit;
			break;
		case 2:
			button = buttonDelete;
			break;
		default:
			break;
		}
		
		return button;
	}
	
	public ODSButton getSyncButton() {
		return buttonSyncDevice;
	}
}
