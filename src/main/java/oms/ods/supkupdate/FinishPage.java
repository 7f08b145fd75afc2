/*
 * Last wizard page, showing only a title and a description. setStatus sets either the failure
 * title or the transfer-complete title and shows the caller's message as the description,
 * replacing the constructor's defaults. Both navigation getters return null, so the dialog offers
 * neither Back nor Next from this page.
 */
package oms.ods.supkupdate;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Final Result Page
 */
public class FinishPage extends WizardPage
{

	public FinishPage()
	{
		super("wizardPage");
		setTitle(LanguageManager.FinishPage_Updatecomplete);
		setDescription(LanguageManager.FinishPage_Updatecompletesuccess);
	}

	@Override
	public void createControl(Composite parent)
	{
		setControl(new Composite(parent, SWT.NONE));
	}

	/**
	 * set success or failed
	 * 
	 * @param bSuccess
	 *            is successful
	 */
	public void setStatus(boolean bSuccess, String msg)
	{
		// msg is shown as the description in both branches; only the title depends on bSuccess.
		if (!bSuccess)
		{
			setTitle(LanguageManager.FinishPage_Updatefailed);
			setDescription(msg);
		}
		else
		{
			setTitle(LanguageManager.FinishPage_Transportcomplete);
			setDescription(msg);
		}
	}

	@Override
	public IWizardPage getNextPage()
	{
		return null;
	}

	@Override
	public IWizardPage getPreviousPage()
	{
		return null;
	}
}
