/*
 * Shows a progress bar while Updater applies the selected file, then records the outcome on the
 * wizard and moves on to the next page. doWork runs the update in the calling thread. onWork
 * receives progress reports and pumps pending UI events so the dialog stays usable, which is how a
 * cancel can reach stopWork in the middle of an update.
 */
package oms.ods.supkupdate;

import oms.ods.download.HttpDownloader;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

public class WorkingPage extends WizardPage implements BaseObexClientImp.WorkListener {

    /**
     * Set by stopWork; it turns a successful return into a user-cancel result and stops progress
     * updates.
     */
    private boolean mStop;
    private ProgressBar mProgressBar;
    
    private HttpDownloader.ResultItems mItems;

    public WorkingPage(HttpDownloader.ResultItems items)
    {
        super("wizardPage");

        mItems = items;
        
        setTitle(LanguageManager.WorkingPage_Transferfile);
        setDescription(LanguageManager.WorkingPage_Wait);
    }

    /**
     * Creates the page's content.
     */
    public void createControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE);

        setControl(panel);
        panel.setLayout(new FormLayout());

        mProgressBar = new ProgressBar(panel, SWT.NONE);
        FormData fd = new FormData();
        fd.right = new FormAttachment(0, 520);
        fd.top = new FormAttachment(0, 39);
        fd.left = new FormAttachment(0, 10);
        mProgressBar.setLayoutData(fd);

        setPageComplete(false);
        mStop = false;
    }
    
    public void doWork(boolean FileDownloaded) {
    	// Without a completed download there is nothing to apply, so the page stays incomplete.
    	if (!FileDownloaded) {
    		return;
    	}
    	
        setPageComplete(false);

        mStop = false;
        
        getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));

        boolean result = ((SupkUpdateWizard)getWizard()).Updater.DoUpdate(((SupkUpdateWizard)getWizard()).SupkFileName, this, mItems);
        
        // The update may end after the dialog has been closed, so the shell is checked before the
        // wizard is touched.
        if (null == getShell() || getShell().isDisposed()) {
        	return;
        }
        
        if (!result) {
        	((SupkUpdateWizard) getWizard())
			 .setLastError(LanguageManager.WorkingPage_Updatefailed);
        }
        else {
	        // A true result after stopWork still counts as canceled, so the finish page shows the
	        // cancel message.
	        if (mStop) {
				((SupkUpdateWizard) getWizard())
						.setLastError(LanguageManager.WorkingPage_Usercanceled);
		    } else {
		        	((SupkUpdateWizard) getWizard())
		        	.setLastMessage(LanguageManager.WorkingPage_checkphone);
		    }
        }
        
        setPageComplete(true);
        ((WizardDialog)(this.getWizard().getContainer())).showPage(this.getNextPage());
        
        return;
    }

    public void stopWork()
    {
        mStop = true;
        ((SupkUpdateWizard)getWizard()).Updater.setInterupt();
    }

	@Override
	public void onWork(long worked, long totalWorks, long interval) {
		if (null == getShell() || getShell().isDisposed() || mStop) {
			return;
		}

		mProgressBar.setMaximum((int) totalWorks);
		mProgressBar.setSelection((int) worked);

		// keep the UI responsive while the update runs
		for (; null != getShell() && !getShell().isDisposed()
				&& getShell().getDisplay().readAndDispatch();) {
			;
		}
	}

    public IWizardPage getPreviousPage()
    {
        // Returning null disables Back while this page is shown.
        return null;
    }
}
