/*
 * Builds a bar of five equal buttons, send, reply, forward, edit and delete, laid out left to
 * right, and reports clicks to an ISourceToolBarListener as integer ids 2 to 6. The same ids pick
 * a button for enable and disable, so selectedButton and getActionButton must keep the same
 * mapping. These ids do not overlap the id 1 used by MessageActionPanel.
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

public class MessageMiddlePanel extends Composite implements SelectionListener{
	private ODSButton btnDelete,btnSend,btnReply,btnForward,btnEdit;
	/**
	 * May be null; clicks are then ignored.
	 */
	ISourceToolBarListener listener;
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public MessageMiddlePanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("middle_panel_bg.png"));
		FormLayout layout = new FormLayout();
		setLayout(layout);
	
		// Send is the anchor at the panel's left edge; each later button attaches its left edge to
		// the previous one, so the order of creation fixes the order on screen.
		btnSend = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_compose.png"), LanguageManager.MESSAGING_SEND);
		FormData fd1 = new FormData();
		fd1.left = new FormAttachment(0,0);
		fd1.top = new FormAttachment(0,0);
		fd1.bottom = new FormAttachment(100,0);
		// Each button fills the panel's height with a fixed width of 99, so the five together span
		// 495 pixels from the left.
		fd1.width = 99;
		btnSend.setToolTipText(LanguageManager.MESSAGING_SEND_TOOLTIP);
		btnSend.setLayoutData(fd1);
		btnSend.addSelectionListener(this);
		
		btnReply = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_reply.png"), LanguageManager.MESSAGING_REPLY);
		FormData fd2 = new FormData();
		// btnSend must already exist for this attachment; reply therefore starts at x = 99.
		fd2.left = new FormAttachment(btnSend,0);
		fd2.top = new FormAttachment(0,0);
		fd2.bottom = new FormAttachment(100,0);
		fd2.width = 99;
		btnReply.setToolTipText(LanguageManager.MESSAGING_REPLY);
		btnReply.setLayoutData(fd2);
		btnReply.addSelectionListener(this);
		
		btnForward = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_forward.png"), LanguageManager.MESSAGING_FORWARD);
		FormData fd3 = new FormData();
		fd3.left = new FormAttachment(btnReply,0);
		fd3.top = new FormAttachment(0,0);
		fd3.bottom = new FormAttachment(100,0);
		fd3.width = 99;
		btnForward.setToolTipText(LanguageManager.MESSAGING_FORWARD);
		btnForward.setLayoutData(fd3);
		btnForward.addSelectionListener(this);
		
		btnEdit = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_edit.png"), LanguageManager.MESSAGING_EDIT);
		FormData fd4 = new FormData();
		fd4.left = new FormAttachment(btnForward,0);
		fd4.top = new FormAttachment(0,0);
		fd4.bottom = new FormAttachment(100,0);
		fd4.width = 99;
		btnEdit.setToolTipText(LanguageManager.MESSAGING_EDIT);
		btnEdit.setLayoutData(fd4);
		btnEdit.addSelectionListener(this);

		// Delete ends the row, starting at 4 × 99 = 396; it has no right attachment, so any panel
		// width past 495 stays empty.
		btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.MESSAGING_DELETE);
		FormData fd5 = new FormData();
		fd5.left = new FormAttachment(btnEdit,0);
		fd5.top = new FormAttachment(0,0);
		fd5.bottom = new FormAttachment(100,0);
		fd5.width = 99;
		btnDelete.setToolTipText(LanguageManager.MESSAGING_DELETE_TOOLTIP);
		btnDelete.setLayoutData(fd5);
		btnDelete.addSelectionListener(this);
	}
	
	
	/**
	 * The empty override lets this class extend Composite, which SWT otherwise rejects.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	// Action ids: 0 = none, 2 = delete, 3 = send, 4 = reply, 5 = forward, 6 = edit
	private void selectedButton(SelectionEvent event) {
		int action = 0;
		if (event.widget == btnDelete) {
			action = 2;
		}else if (event.widget == btnSend) {
			action = 3;
		}else if (event.widget == btnReply) {
			action = 4;
		}else if (event.widget == btnForward) {
			action = 5;
		}else if (event.widget == btnEdit) {
			action = 6;
		}
		// Sent even when action is still 0 because the source was none of the five buttons.
		if (listener != null) {
			listener.action(action);
		}
		
	}

	/**
	 * Default and plain selection take the same path.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
		selectedButton(event);
	}

	public void widgetSelected(SelectionEvent event) {
		selectedButton(event);
	}
	/**
	 * Ids outside 2 to 6 get null from getActionButton, so only those ids may be passed here and
	 * to disable.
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
		case 2:
			return btnDelete;
		case 3:
			return btnSend;
		case 4:
			return btnReply;
		case 5:
			return btnForward;
		case 6:
			return btnEdit;
		}
		return null;
	}
}
