/*
 * Asks whether an edit or delete of a recurring event applies to this occurrence, to this and
 * future occurrences, or to all of them. EventModifyHelper opens it and, after OK, reads
 * getEventAction. Codes 1 to 3 choose the branches of its delete switch and are passed on to the
 * edit dialog.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EventActionDialog extends Dialog {
	public final static int EDIT = 0;
	public final static int DELETE = 1;
	/**
	 * Stays 0 unless OK is pressed; handleOK sets it to 1, 2 or 3.
	 */
	private int eventAction;
	private Button btnThisEvent;
	private Button btnThisAndFutureEvents;
	private Button btnAllEvents;
	private int actionMode;
	
	public EventActionDialog(Shell parentShell, int actionType) {
		super(parentShell);
		// DELETE gets the delete-confirm title, and any other value gets the edit title.
		actionMode = actionType;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (actionMode == DELETE) {
			newShell.setText(LanguageManager.CALENDAR_DELETE_CONFIRM);
		} else {
			newShell.setText(LanguageManager.CALENDAR_WINDOW_TITLE_EDIT);
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
	
		btnThisEvent = new Button(container, SWT.RADIO);
		btnThisEvent.setText(LanguageManager.CALENDAR_ONLY_THIS_EVENT);
		// The first option is preselected, so pressing OK without changing anything yields 1.
		btnThisEvent.setSelection(true);
		
		btnThisAndFutureEvents = new Button(container, SWT.RADIO);
		btnThisAndFutureEvents.setText(LanguageManager.CALENDAR_THIS_AND_FUTURE_EVENTS);
	
		btnAllEvents = new Button(container, SWT.RADIO);
		btnAllEvents.setText(LanguageManager.CALENDAR_ALL_EVENTS);
		return container;
	}
	
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case IDialogConstants.OK_ID:
				// Reads the radio buttons before super.buttonPressed, because its OK handling
				// closes the dialog and disposes them.
				handleOK();
				break;
		}
		super.buttonPressed(buttonId);
	}
	
	// 1: only this event, 2: this and future events, 3: all events
	private void handleOK() {
		if (btnThisAndFutureEvents.getSelection()) {
			eventAction = 2;
		} else if (btnAllEvents.getSelection()) {
			eventAction = 3;
		} else {
			eventAction = 1;
		}
	}

	public int getEventAction() {
		return eventAction;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				LanguageManager.CALENDAR_DELETE_CONFIRM_OK, true);
		
		createButton(parent, IDialogConstants.CANCEL_ID,
				LanguageManager.CALENDAR_DELETE_CONFIRM_CANCEL, false);
	}
}
