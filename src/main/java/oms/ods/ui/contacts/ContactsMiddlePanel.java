/*
 * Builds the contacts action strip of six image buttons laid side by side, and turns presses into
 * integer action ids for an ISourceToolBarListener. The constructor lays out and wires the
 * buttons. selectedButton maps a pressed widget to its id, and getActionButton maps the same ids
 * back to buttons so that enable and disable can toggle them. The two mappings must stay in step:
 * 4 delete, 5 edit, 6 new, 7 export, 8 import, 12 send SMS.
 */
package oms.ods.ui.contacts;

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

public class ContactsMiddlePanel extends Composite implements SelectionListener {

	private ODSButton btnNew;
	private ODSButton btnEdit;
	private ODSButton btnDelete;
	private ODSButton btnExport;
	private ODSButton btnImport;
	private ODSButton btnSendSms;

	/**
	 * Stores the single receiver for action ids, and a later call replaces the earlier one; until
	 * the first call, presses are dropped by the null check in selectedButton.
	 */
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	ISourceToolBarListener listener;

	public ContactsMiddlePanel(Composite parent, int style) {
		super(parent, style);

		setBackgroundImage(Res.image("middle_panel_bg.png"));

		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);

		// Shared width of the first five buttons; each one attaches its left edge to the button
		// before it, so at 99 px they start at 0, 99, 198, 297 and 396, and the 140 px send SMS
		// button spans 495 to 635.
		int nSize = 99;
		btnNew = oms.ods.ui.ODSButtonFactory.createActionButton(this, SWT.NONE,
				Res.image("icon_new.png"), LanguageManager.CONTACT_NEW);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = nSize;
		btnNew.setToolTipText(LanguageManager.CONTACT_NEW_DES);
		btnNew.setLayoutData(data);

		btnEdit = oms.ods.ui.ODSButtonFactory.createActionButton(this,
				SWT.NONE, Res.image("icon_edit.png"),
				LanguageManager.CONTACT_EDIT);
		data = new FormData();
		// Attaching to btnNew is why the buttons are created in this order: each FormData refers
		// to the control made just before it, so reordering means rewiring these left attachments.
		data.left = new FormAttachment(btnNew, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = nSize;
		btnEdit.setToolTipText(LanguageManager.CONTACT_EDIT_DES);
		btnEdit.setLayoutData(data);

		btnDelete = oms.ods.ui.ODSButtonFactory.createActionButton(this,
				SWT.NONE, Res.image("icon_delete.png"),
				LanguageManager.CONTACT_DEL);
		data = new FormData();
		data.left = new FormAttachment(btnEdit, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = nSize;
		btnDelete.setToolTipText(LanguageManager.CONTACT_DEL_DES);
		btnDelete.setLayoutData(data);

		btnExport = oms.ods.ui.ODSButtonFactory.createActionButton(this,
				SWT.NONE, Res.image("icon_export.png"),
				LanguageManager.CONTACT_EXPORT);
		data = new FormData();
		data.left = new FormAttachment(btnDelete, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = nSize;
		btnExport.setToolTipText(LanguageManager.CONTACT_EXPORT_DES);
		btnExport.setLayoutData(data);

		btnImport = oms.ods.ui.ODSButtonFactory.createActionButton(this,
				SWT.NONE, Res.image("icon_import.png"),
				LanguageManager.CONTACT_IMPORT);
		data = new FormData();
		data.left = new FormAttachment(btnExport, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = nSize;
		btnImport.setToolTipText(LanguageManager.CONTACT_IMPORT_DES);
		btnImport.setLayoutData(data);

		btnSendSms = oms.ods.ui.ODSButtonFactory.createActionButton(this,
				SWT.NONE, Res.image("icon_compose.png"),
				LanguageManager.CONTACT_SEND_SMS);
		data = new FormData();
		data.left = new FormAttachment(btnImport, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 140;
		btnSendSms.setLayoutData(data);
		btnSendSms.setToolTipText(LanguageManager.CONTACT_SEND_SMS_TOOLTIP);

		// Only the send SMS button is given this default background image here.
		btnSendSms.setDefaultBackgroundImage(Res
				.image("button_background_default_mid.png"));

		// All six buttons report to this panel, which sends both selection callbacks into
		// selectedButton.
		btnNew.addSelectionListener(this);
		btnEdit.addSelectionListener(this);
		btnDelete.addSelectionListener(this);
		btnExport.addSelectionListener(this);
		btnImport.addSelectionListener(this);
		btnSendSms.addSelectionListener(this);
	}

	@Override
	protected void checkSubclass() {
	}

	// Maps the pressed button to the action id passed to the listener
	private void selectedButton(SelectionEvent event) {
		// Stays 0 for a widget that is none of the six buttons, and 0 is still sent to the
		// listener; these ids do not overlap the 1 and 3 that ContactsTopPanel sends through the
		// same listener type.
		int action = 0;
		if (event.widget == btnDelete) {
			action = 4;
		} else if (event.widget == btnEdit) {
			action = 5;
		} else if (event.widget == btnNew) {
			action = 6;
		} else if (event.widget == btnExport) {
            action = 7;
        } else if (event.widget == btnImport) {
            action = 8;
        } else if (event.widget == btnSendSms) {
            action = 12;
        }
		if (listener != null) {
			listener.action(action);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		selectedButton(event);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		selectedButton(event);
	}

	/**
	 * id must be one that getActionButton knows (4 to 8 or 12), since its default branch leaves no
	 * button to enable.
	 */
	public void enable(int id) {
		getActionButton(id).setEnabled(true);
	}

	public void disable(int id) {
		getActionButton(id).setEnabled(false);
	}

	private ODSButton getActionButton(int id) {
		ODSButton item = null;
		switch (id) {
		case 4:
			item = btnDelete;
			break;
		case 5:
			item = btnEdit;
			break;
		case 6:
			item = btnNew;
			break;
		case 7:
            item = btnExport;
            break;
		case 8:
            item = btnImport;
            break;
		case 12:
            item = btnSendSms;
            break;
		default:
			break;
		}
		return item;
	}
}
