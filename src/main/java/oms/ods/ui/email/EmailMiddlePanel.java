/*
 * Toolbar strip for the email view with delete, delete-account and open buttons arranged by a
 * FormLayout. Clicks on delete and delete-account are mapped to the numeric ids 4 and 5 and passed
 * to the listener set through setListener. enable and disable use the same ids to toggle those two
 * buttons. The open button gets no selection handling in this class; callers reach it through
 * getOpenButton.
 */
package oms.ods.ui.email;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class EmailMiddlePanel extends Composite implements SelectionListener {

	/**
	 * Receives the action ids; while it is null, clicks have no effect.
	 */
	ISourceToolBarListener listener;

	private ODSButton btnDelete;

	private ODSButton btnDeleteAccount;

	private ODSButton btnOpen;

	public ODSButton getOpenButton() {
		return this.btnOpen;
	}

	public void setListener(ISourceToolBarListener l){
		listener = l;
	}
	
	public EmailMiddlePanel(Composite parent, int style) {
		super(parent, style);
		
		setBackgroundImage(Res.image("middle_panel_bg.png"));

		this.setLayout(new FormLayout());

		btnDelete = ODSButtonFactory.createActionButton(this,
				0,
				Res.image("icon_delete.png"), LanguageManager.EMAIL_DELETE);
		FormData ruleFormData = new FormData();
		ruleFormData.left = new FormAttachment(0, 0);
		ruleFormData.top = new FormAttachment(0, 0);
		ruleFormData.bottom = new FormAttachment(100, 0);
		ruleFormData.width = 99;
		btnDelete.setToolTipText(LanguageManager.EMAIL_DELETE_TOOLTIP);
		btnDelete.setLayoutData(ruleFormData);

		btnDeleteAccount = ODSButtonFactory.createActionButton(this,
				0, Res
						.image("icon_delete2.png"),
				LanguageManager.EMAIL_DELETE_ACCOUNT);
		FormData ruleFormData1 = new FormData();
		// Delete sits flush left with a fixed width of 99; the -1 offset attaches delete-account
		// to its right edge so the two overlap by one pixel.
		ruleFormData1.left = new FormAttachment(this.btnDelete, -1);
		ruleFormData1.top = new FormAttachment(0, 0);
		ruleFormData1.bottom = new FormAttachment(100, 0);
		btnDeleteAccount
				.setToolTipText(LanguageManager.EMAIL_DELETE_ACCOUNT_DES);
		btnDeleteAccount.setLayoutData(ruleFormData1);
		btnDeleteAccount.setDefaultBackgroundImage(Res
				.image("button_background_default_max.png"));

		btnOpen = ODSButtonFactory.createActionButton(this,
				0, null,
				LanguageManager.EMAIL_OPEN_BUTTON_TEXT);
		FormData ruleFormData2 = new FormData();
		// Open is anchored to the right edge on its own, independent of the other two buttons.
		ruleFormData2.right = new FormAttachment(100, 0);
		ruleFormData2.top = new FormAttachment(0, 0);
		ruleFormData2.bottom = new FormAttachment(100, 0);
		this.btnOpen.setLayoutData(ruleFormData2);
		btnOpen.setDefaultBackgroundImage(Res
				.image("button_background_default_max.png"));

		btnDelete.addSelectionListener(this);
		btnDeleteAccount.addSelectionListener(this);


		// Draws a one-pixel grey separator at the button's right edge. The colour is created for
		// each paint and disposed at once, and the previous foreground is restored afterwards.
		btnDeleteAccount.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = btnDeleteAccount.getBounds();
				gc.setLineWidth(1);
				Color oldForeground = gc.getForeground();
				Color separator = new Color(e.display, 139, 139, 139);
				gc.setForeground(separator);
				gc.drawLine(bounds.width - 1, 0, bounds.width - 1, bounds.height);
				gc.setForeground(oldForeground);
				separator.dispose();

			}
		});


	}

	protected void checkSubclass() {

	}
	
	/**
	 * Both normal and default selection arrive here: delete maps to 4, delete-account to 5, and
	 * any other source to 0.
	 */
	private void selectedButton(SelectionEvent e) {
		int id = 0;
		if (e.widget == this.btnDelete) {
			id = 4;
		} else if (e.widget == this.btnDeleteAccount) {
			id = 5;
		}

		if (listener != null) {
			listener.action(id);
		}
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		selectedButton(event);
	}

	public void widgetSelected(SelectionEvent event) {
		selectedButton(event);
	}

	/**
	 * ids follow selectedButton (4 is delete, 5 is delete-account); getActionButton returns null
	 * for any other id.
	 */
	public void enable(int id) {
		ODSButton button = getActionButton(id);
		button.setEnabled(true);
	}

	public void disable(int id) {
		ODSButton button = getActionButton(id);
		button.setEnabled(false);
	}

	private ODSButton getActionButton(int id) {
		ODSButton button;

		switch (id) {
		case 4:
			button = btnDelete;
			break;
		case 5:
			button = btnDeleteAccount;
			break;
		default:
			button = null;
		}
		return button;
	}

}
