/*
 * Shows the result of a backup or restore as the wizard's final page, with no controls of its own.
 * BackupWizard calls setStatus when this page is entered, passing its success flag and last
 * message.
 */
package oms.ods.backup;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FinishPage extends WizardPage {

	/**
	 * Constructor
	 */
	public FinishPage() {
		super("wizardPage");
		setTitle(LanguageManager.FinishPage_complete);
		setDescription(LanguageManager.FinishPage_completesueecess);
	}

	/**
	 * create component
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
	}

	/**
	 * Set status
	 * 
	 * @param status
	 *            : true - success; false - fail
	 * @param desc
	 *            : short description
	 */
	public void setStatus(boolean status, String desc) {
		// Only the title depends on status; the description is the given message in both cases.
		if (!status) {
			setTitle(LanguageManager.FinishPage_failed);
			setDescription(desc);
		} else {
			setTitle(LanguageManager.FinishPage_complete);
			setDescription(desc);
		}
		((UpdateWizardDialog) ((BackupWizard) getWizard()).curDlg).setLastPage();
	}

	/**
	 * Returning null from both navigation methods leaves the dialog no page to move back or
	 * forward to.
	 */
	public IWizardPage getPreviousPage() {
		return null;
	}

	public IWizardPage getNextPage() {
		return null;
	}
}
