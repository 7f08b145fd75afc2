/*
 * Builds a small panel holding one sync button and reports presses to an ISourceToolBarListener as
 * an integer action id. The constructor lays out the button and registers the panel as its
 * selection listener. Both selection callbacks go through selectedButton, which turns the pressed
 * widget into id 3 and passes it on if a listener was set. enable and disable look the button up
 * by that same id.
 */
package oms.ods.ui.email;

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

public class EmailSyncPanel extends Composite implements  SelectionListener{

	private ODSButton btnSyncMail;
	/**
	 * Package-private and null until setListener is called; while it is null, button presses are
	 * ignored.
	 */
	ISourceToolBarListener listener;

	public ODSButton getBtnSyncMail() {
		return btnSyncMail;
	}
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public EmailSyncPanel(Composite composite, int style) {
		super(composite, style);
		setBackgroundImage(Res.image("action_panel_bg.png"));
		this.setLayout(new FormLayout());
        
		btnSyncMail = ODSButtonFactory.createSyncButton(this, SWT.NONE,
				null, LanguageManager.CONTACT_SYNC);
		// Pins the button 5 px from the right edge and 6 px from the top at a fixed 117 x 28 size,
		// so it stays right-aligned when the panel is resized.
		final FormData formData_3 = new FormData();
		formData_3.right = new FormAttachment(100, -5);
		formData_3.top = new FormAttachment(0, 6);
		formData_3.height = 28;
		formData_3.width = 117;
		btnSyncMail.setLayoutData(formData_3);	
		btnSyncMail.setToolTipText(LanguageManager.EMAIL_SYNC_EMAIL_TOOLTIP);
		btnSyncMail.addSelectionListener(this);

	}

	@Override
	protected void checkSubclass() {
		
	}

	private void selectedButton(SelectionEvent e) {
		// Any widget other than the sync button leaves id at 0, and that 0 is still passed to the
		// listener.
		int id = 0;
		if (e.widget == btnSyncMail) {
			// action id of the sync mail button
			id = 3;
		}
		if(listener!=null){
			listener.action(id);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}
	


	/**
	 * enable the button.
	 */
	public void enable(int toolBarActionId){
		getActionButton(toolBarActionId).setEnabled(true);
	}
	
	/**
	 * disable the button
	 */
	public void disable(int toolBarActionId){
		getActionButton(toolBarActionId).setEnabled(false);
	}
	
	/**
	 * Only id 3 maps to a button and any other id yields null, so enable and disable must be given
	 * 3 or their setEnabled call throws NullPointerException.
	 */
	private ODSButton getActionButton(int toolBarActionId){
		switch(toolBarActionId){
		case 3:
			return this.btnSyncMail;
		}
		
		return null;
	}
}
