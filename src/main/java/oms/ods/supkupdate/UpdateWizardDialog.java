/*
 * Shows a wizard in a dialog with localized Back, Next, Finish and Cancel labels, no maximize
 * button and a fixed 600 by 400 starting size.
 */
package oms.ods.supkupdate;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class UpdateWizardDialog extends WizardDialog {
	/**
	 * UpdateWizardDialog constructor, without a maximize button
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param newWizard
	 *            the wizard shown in the dialog
	 */
	public UpdateWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);

		// Clears only the SWT.MAX bit and keeps the rest of the inherited shell style.
		setShellStyle(getShellStyle() & ~SWT.MAX);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control control = super.createDialogArea(parent);

		return control;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The buttons exist only after the superclass creates them, so relabeling must follow this
		// call.
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.BACK_ID)
				.setText(LanguageManager.UpdateWizardDialog_Back);
		getButton(IDialogConstants.NEXT_ID)
				.setText(LanguageManager.UpdateWizardDialog_Next);
		getButton(IDialogConstants.FINISH_ID)
				.setText(LanguageManager.UpdateWizardDialog_Finish);
		getButton(IDialogConstants.CANCEL_ID)
				.setText(LanguageManager.UpdateWizardDialog_Cancel);
	}

	@Override
	protected Point getInitialSize() {
		// The dialog always opens at this size, whatever the page content.
		return new Point(600, 400);
	}
}
