/*
 * A wizard dialog of fixed size with localized button labels. Finish is hidden, and setLastPage
 * turns Cancel into a Finish label so the dialog is closed through that button.
 */
package oms.ods.backup;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class UpdateWizardDialog extends WizardDialog {
	
	public UpdateWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		// The maximize and resize style bits are cleared, so the dialog keeps its initial size.
		setShellStyle(getShellStyle() & ~SWT.MAX & ~SWT.RESIZE);
	}

	protected Control createDialogArea(Composite parent) {
		return super.createDialogArea(parent);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.BACK_ID).setText(LanguageManager.UpdateWizardDialog_Back);
		getButton(IDialogConstants.NEXT_ID).setText(LanguageManager.UpdateWizardDialog_Next);
		Button bt = getButton(IDialogConstants.FINISH_ID);
		bt.setText(LanguageManager.UpdateWizardDialog_Finish);
		// Finish stays hidden throughout, and completion goes through the relabeled Cancel button
		// instead.
		bt.setVisible(false);
		getButton(IDialogConstants.CANCEL_ID).setText(LanguageManager.UpdateWizardDialog_Cancel);
	}

	protected Point getInitialSize() {
		return super.getInitialSize();
	}

	public Button getCancelButton(){
		return getButton(IDialogConstants.CANCEL_ID);
	}

	
	/**
	 * Cancel may have been disabled when an upload reached 100%, so it is enabled again here.
	 */
	public void setLastPage(){
		Button bt = getButton(IDialogConstants.CANCEL_ID);
		bt.setText(LanguageManager.UpdateWizardDialog_Finish);
		if(!bt.getEnabled()) bt.setEnabled(true);
	}
}
