/*
 * Shows one sync button pinned to the top-right corner and turns clicks on it into an integer
 * action id passed to the registered ISourceToolBarListener. Callers enable or disable the button
 * by the same id through enable and disable, which map the id back to the button.
 */
package oms.ods.ui.messages;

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

public class MessageActionPanel extends Composite implements SelectionListener{
	private ODSButton btnSync;
	/**
	 * Package-private and may stay null; selectedButton then drops the event.
	 */
	ISourceToolBarListener listener;
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}
	
	public MessageActionPanel(final Composite parent, final int style) {
		super(parent, style);
		setBackgroundImage(Res.image("action_panel_bg.png"));
		final FormLayout layout = new FormLayout();
		setLayout(layout);
		
		
		btnSync = ODSButtonFactory.createSyncButton(this,SWT.NONE,null,LanguageManager.MESSAGING_SYNC);
		FormData fd = new FormData();
		// Right edge 5 pixels inside the panel's right edge, top 6 pixels below its top, with a
		// fixed 117 by 28 size.
		fd.right = new FormAttachment(100,-5);
		fd.top = new FormAttachment(0,6);
		fd.height = 28;
		fd.width = 117;
		btnSync.setLayoutData(fd);
		btnSync.setToolTipText(LanguageManager.MESSAGING_SYNC_TOOLTIP);
		btnSync.addSelectionListener(this);
	}
	/**
	 * Composite.checkSubclass rejects subclasses outside SWT by default; the empty override lets
	 * this class extend Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	// Action ids: 0 = none, 1 = sync
	private void selectedButton(final SelectionEvent event) {
		int action = 0;
		// Any other source widget leaves action at 0, which is still sent to the listener.
		if(event.widget == btnSync){
			action = 1;
		}
		if (listener != null) {
			listener.action(action);
		}
	}
	
	/**
	 * Default selection and plain selection go through the same handler.
	 */
	@Override
	public void widgetDefaultSelected(final SelectionEvent event) {
		selectedButton(event);
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		selectedButton(event);
	}
	/**
	 * Only id 1 maps to a button; any other id gets null from getActionButton, so callers pass 1
	 * only.
	 */
	public void enable(int action) {
		ODSButton b = getActionButton(action);
		b.setEnabled(true);
	}
	public void disable(int action) {
		ODSButton b = getActionButton(action);
		b.setEnabled(false);
	}
	private ODSButton getActionButton(int action) {
		switch(action) {
		case 1:
			return btnSync;
		}
		return null;
	}
	
	public ODSButton getSyncButton() {
		return btnSync;
	}
}
