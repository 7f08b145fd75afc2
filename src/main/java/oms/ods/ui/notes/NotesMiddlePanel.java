/*
 * Button bar holding New, Edit and Delete, laid left to right at 99 pixels each and stretched to
 * the bar's full height. Each click, whether a normal or a default selection, is turned into a
 * NotesActions code and passed to the listener set by setListener; without a listener, clicks are
 * dropped. enable and disable let the owner switch single buttons on or off using the same codes.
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

public class NotesMiddlePanel extends Composite implements SelectionListener{

	private ODSButton btnNew;
	
	private ODSButton btnEdit;
	
	private ODSButton btnDelete;
	
    /**
     * Package-visible; stays null until setListener is called.
     */
    ISourceToolBarListener listener;
	
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}
	

	public NotesMiddlePanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("middle_panel_bg.png"));
		FormLayout layout = new FormLayout();
		setLayout(layout);
		
		btnNew = ODSButtonFactory.createActionButton(this, SWT.NONE, 
				Res.image("icon_new.png"),  LanguageManager.NOTE_NEW);
		FormData fdButton1 = new FormData();
		// Top at 0% and bottom at 100% make each button fill the bar's height.
		fdButton1.left = new FormAttachment(0, 0);
		fdButton1.top  = new FormAttachment(0,0);
		fdButton1.bottom = new FormAttachment(100, 0);
		fdButton1.width = 99;
		btnNew.setToolTipText(LanguageManager.NOTE_NEW_TOOLTIP);
		btnNew.setLayoutData(fdButton1);
		
		btnEdit = ODSButtonFactory.createActionButton(this, SWT.NONE, 
				Res.image("icon_edit.png"),  LanguageManager.NOTE_EDIT);
		FormData fdButton2 = new FormData();
		// Attached to the previous button's right edge, so the buttons sit in a row with no gap.
		fdButton2.left = new FormAttachment(btnNew, 0);
		fdButton2.top  = new FormAttachment(0,0);
		fdButton2.bottom = new FormAttachment(100, 0);
		fdButton2.width = 99;
		btnEdit.setToolTipText(LanguageManager.NOTE_EDIT_TOOLTIP);
		btnEdit.setLayoutData(fdButton2);
		
		btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, 
				Res.image("icon_delete.png"),  LanguageManager.NOTE_DELETE);
		FormData fdButton3 = new FormData();
		fdButton3.left = new FormAttachment(btnEdit, 0);
		fdButton3.top  = new FormAttachment(0,0);
		fdButton3.bottom = new FormAttachment(100, 0);
		fdButton3.width = 99;
		btnDelete.setToolTipText(LanguageManager.NOTE_DELETE_TOOLTIP);
		btnDelete.setLayoutData(fdButton3);
		
		btnNew.addSelectionListener(this);
		btnEdit.addSelectionListener(this);
		btnDelete.addSelectionListener(this);
		
	}
	
	protected void checkSubclass() {
		// Allow subclassing
	}

	private void selectedButton(SelectionEvent event) {
		// Stays ACTION_NONE when the event comes from none of the three buttons.
		int actionId = NotesActions.ACTION_NONE;
		if(event.widget == this.btnDelete) {
			actionId = NotesActions.ACTION_DELETE;
		} else if(event.widget == this.btnEdit) {
			actionId = NotesActions.ACTION_EDIT;
		} else if(event.widget == this.btnNew) {
			actionId = NotesActions.ACTION_CREATE;
		}
		
		if(this.listener != null) {
			listener.action(actionId);
		}			
	}
	
	/**
	 * A default selection is handled the same as a click.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
		this.selectedButton(event);
	}

	public void widgetSelected(SelectionEvent event) {
		this.selectedButton(event);
	}
	
	public void enable(int actionType){
		getActionButton(actionType).setEnabled(true);
		
	}
	
	public void disable(int actionType){
		getActionButton(actionType).setEnabled(false);
	}

	/**
	 * Only ACTION_CREATE, ACTION_DELETE and ACTION_EDIT map to a button; any other code yields
	 * null, so enable and disable take only those three.
	 */
	private ODSButton getActionButton(int actionType) {
		switch (actionType){
		case NotesActions.ACTION_CREATE:
			return btnNew;
		case NotesActions.ACTION_DELETE:
			return btnDelete;
		case NotesActions.ACTION_EDIT:
			return btnEdit;
		}
		return null;
	}
}
