/*
 * Top bar of the notes page holding one sync button, pinned 5 pixels from the right edge and 6
 * from the top at 117 by 28 pixels. Clicks on that button become ACTION_SYNC and go to the
 * listener set by setListener, if one is set. getSyncButton exposes the button so NotesPanel can
 * hand it out.
 */
package oms.ods.ui.notes;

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

public class NotesSyncPanel extends Composite implements SelectionListener{

	private ODSButton btnSyncDevice;
	
    /**
     * Null until setListener is called; clicks before then are ignored.
     */
    ISourceToolBarListener listener;
	
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}
	
	public NotesSyncPanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("action_panel_bg.png"));
		FormLayout layout = new FormLayout();
		setLayout(layout);
		
		// Created with no image; its label and tooltip come from LanguageManager.
		btnSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE, 
				null,  LanguageManager.NOTE_SYNC_DEVICE);
		btnSyncDevice.setToolTipText(LanguageManager.NOTE_SYNC_DEVICE_TOOLTIP);
		
		FormData fdButton = new FormData();
		
		fdButton.right = new FormAttachment(100, -5);
		fdButton.top = new FormAttachment(0, 6);
		fdButton.height = 28;
		fdButton.width = 117;
		btnSyncDevice.setLayoutData(fdButton);
		
		btnSyncDevice.addSelectionListener(this);
		
	}
	
	protected void checkSubclass() {
		// Allow subclassing
	}
	
	private void selectedButton(SelectionEvent event) {
		// Only the sync button maps to a code; any other widget gives ACTION_NONE.
		int actionId = NotesActions.ACTION_NONE;
		if(event.widget == this.btnSyncDevice) {
			actionId = NotesActions.ACTION_SYNC;
		}
				
		if(this.listener != null) {
			listener.action(actionId);
		}			
	}
	
	public void widgetDefaultSelected(SelectionEvent event) {
		this.selectedButton(event);
	}

	public void widgetSelected(SelectionEvent event) {
		this.selectedButton(event);
	}
	

	public ODSButton getSyncButton(){
		return btnSyncDevice;
	}
	
}
