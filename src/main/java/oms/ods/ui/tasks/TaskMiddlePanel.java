/*
 * A bar with New, Edit and Delete buttons chained left to right, each 99 px wide and the full
 * height of the bar. A click is translated into a TaskActions code and passed to the registered
 * listener, if one is set. The owner can enable or disable a button by the same action code
 * through enable and disable.
 */
package oms.ods.ui.tasks;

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

/**
 * Middle panel of task window, New, Edit and Delete task.
 *
 *
 */
public class TaskMiddlePanel extends Composite implements SelectionListener {

	private ODSButton btnNew;
	
	private ODSButton btnEdit;
	
	private ODSButton btnDelete;
	
	/**
	 * Null until setListener is called; clicks are ignored until then.
	 */
	ISourceToolBarListener listener;
	
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public TaskMiddlePanel(Composite parent, int style) {
		super(parent, style);

		setBackgroundImage(Res.image("middle_panel_bg.png"));

		setLayout(new FormLayout());

		btnNew = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_new.png"), LanguageManager.TASK_NEW);
		FormData fdBtnNew = new FormData();
		fdBtnNew.left = new FormAttachment(0, 0);
		fdBtnNew.top = new FormAttachment(0, 0);
		fdBtnNew.bottom = new FormAttachment(100, 0);
		fdBtnNew.width = 99;
		btnNew.setToolTipText(LanguageManager.TASK_NEW_TOOLTIP);
		btnNew.setLayoutData(fdBtnNew);
		
		btnEdit = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_edit.png"), LanguageManager.TASK_EDIT);
		FormData fdBtnEdit = new FormData();
		// Attached to the right edge of btnNew; btnDelete chains the same way, so each button's
		// position depends on the one before it.
		fdBtnEdit.left = new FormAttachment(btnNew, 0);
		fdBtnEdit.top = new FormAttachment(0, 0);
		fdBtnEdit.bottom = new FormAttachment(100, 0);
		fdBtnEdit.width = 99;
		btnEdit.setToolTipText(LanguageManager.TASK_EDIT_TOOLTIP);
		btnEdit.setLayoutData(fdBtnEdit);
		
		btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.TASK_DELETE);
		FormData fdBtnDelete = new FormData();
		fdBtnDelete.left = new FormAttachment(btnEdit, 0);
		fdBtnDelete.top = new FormAttachment(0, 0);
		fdBtnDelete.bottom = new FormAttachment(100, 0);
		fdBtnDelete.width = 99;
		btnDelete.setToolTipText(LanguageManager.TASK_DELETE_TOOLTIP);
		btnDelete.setLayoutData(fdBtnDelete);
		
		btnNew.addSelectionListener(this);
		
		btnEdit.addSelectionListener(this);
		
		btnDelete.addSelectionListener(this);
	}

	protected void checkSubclass() {
		// Disable the check that prevents sub classes
		// of this control
	}

	/**
	 * Compares the source widget with each button; an unmatched source sends ACTION_NONE.
	 */
	private void selectedButton(SelectionEvent e) {
		int action = TaskActions.ACTION_NONE;

		if (e.widget.equals(btnDelete)) {
			action = TaskActions.ACTION_DELETE;
		} else if (e.widget.equals(btnEdit)) {
			action = TaskActions.ACTION_EDIT;
		} else if (e.widget.equals(btnNew)) {
			action = TaskActions.ACTION_CREATE;
		}

		if (listener != null) {
			listener.action(action);
		}
	}

	/**
	 * A default selection is handled the same as a click.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}

	/**
	 * Enables the button of the given action.
	 * 
	 */
	public void enable(int id) {
		// Takes ACTION_DELETE, ACTION_EDIT or ACTION_CREATE; getActionButton gives no button for
		// any other code.
		getActionButton(id).setEnabled(true);
	}

	/**
	 * Disables the button of the given action.
	 */
	public void disable(int id) {
		getActionButton(id).setEnabled(false);
	}
	
	/**
	 * Returns null for ACTION_NONE, ACTION_SYNC and unknown codes, since this panel has no buttons
	 * for them.
	 */
	private ODSButton getActionButton(int id){
		switch (id) {
		case TaskActions.ACTION_DELETE:
			return btnDelete;
		case TaskActions.ACTION_EDIT:
			return btnEdit;
		case TaskActions.ACTION_CREATE:
			return btnNew;
		default:
			return null;
		}		
	}
	
}
