/*
 * Uploads a local file to the service on a worker thread while the UI thread keeps dispatching
 * events and a progress bar shows bytes sent. UploadFile blocks its caller until the worker ends
 * or stopWork sets mStop. It then records a result message on the wizard and shows the next page.
 * The worker's progress callback waits while suspendWork(true) is in effect, updates the bar
 * through syncExec, and disables Cancel once the total is reached. mbGetFile carries the upload
 * result from the worker to the UI thread.
 */
package oms.ods.backup;

import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public class UploadFilePage extends WizardPage {

	private ProgressBar mProgressBar;
	private boolean mStop;
	private volatile boolean mbSuspend;
	private boolean mbGetFile;
	
	/**
	 * Create the wizard page
	 */
	public UploadFilePage() {
		super("wizardPage");
		setTitle(LanguageManager.UploadFilePage_UploadFile);
		setDescription(LanguageManager.WorkingPage_Wait);

	}

	/**
	 * Create contents of the wizard
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		
		mProgressBar = new ProgressBar(container, SWT.NONE);
		mProgressBar.setBounds(10, 24, 550, 17);
		
	}
	
	private void processMessage(){
		// Pending UI events are drained until none remain. Exceptions are swallowed so that a
		// dispatch failure does not end the wait loop.
		try{
			while(getShell().getDisplay().readAndDispatch());
		}catch(Exception ex){}
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Returning null disables Back while an upload runs.
		return null;
	}

	public void UploadFile(String fileName){
		setPageComplete(false);
		mStop = false;
		processMessage();
		getShell().setCursor(getShell().getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		final Display display = getShell().getDisplay();
		Thread mLocal = new Thread(new Runnable(){

			@Override
			public void run() {
				mbGetFile = ((BackupWizard)getWizard()).Backuper.DoUploadFile(fileName, new BaseObexClientImp.WorkListener() {
					
					@Override
					public void onWork(final long current, final long total, long time) {
						// While suspended, the callback sleeps in 100 ms steps. mbSuspend is
						// volatile so the UI thread's change is seen here.
						while(mbSuspend){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {}
						}
						if(mStop || display.isDisposed()) return;
						display.syncExec(new Runnable() {
							
							@Override
							public void run() {
								if(mStop || mProgressBar.isDisposed()) return;
								mProgressBar.setMaximum((int)total);
								mProgressBar.setSelection((int)current);
								// When the bar reaches the total, Cancel is disabled.
								if(mProgressBar.getSelection()==total){
									Button bt = ((UpdateWizardDialog)((BackupWizard)getWizard()).curDlg).getCancelButton();
									if(bt != null) bt.setEnabled(false);
								}
							}
						});
					}
				});
			}
			
		});
		mLocal.start();
		// The UI thread sleeps 100 ms at a time and dispatches events so the dialog stays
		// responsive. It stops on user cancel or when the worker ends, and it does not wait for
		// the worker after a cancel.
		while(!mStop){
			try{
				Thread.sleep(100);
				processMessage();
				if(!mLocal.isAlive()) break;
			}catch (InterruptedException e){
				processMessage();
			}
		}
		boolean bRet = mbGetFile;
		
		// If the shell is gone, no message is recorded and no page change happens.
		if(null == getShell() || getShell().isDisposed()) return;
		
		if(mStop){
			// The user-cancel message recorded by stopWork is kept.
		}else if(!bRet){
			if(211 == ((BackupWizard)getWizard()).Backuper.getLastError()){
				((BackupWizard)getWizard()).setLastError(LanguageManager.WorkingPage_SERVICE_BUSY);
			}else{
				((BackupWizard)getWizard()).setLastError(LanguageManager.UploadFilePage_UploadFaied);
			}
		}else{
			((BackupWizard)getWizard()).setLastMessage(LanguageManager.UploadFilePage_checkphone);
		}
		// The next page is shown in all three outcomes, with the recorded error or message.
		IWizardPage p = getNextPage();
		getWizard().getContainer().showPage(p);
	}
	
	public void stopWork(){
		// Setting mStop ends the wait loop in UploadFile and makes the progress callbacks return
		// early, and the client is told to interrupt the transfer.
		mStop = true;
		((BackupWizard)getWizard()).Backuper.setInterupt();
		((BackupWizard)getWizard()).setLastError(LanguageManager.UploadFilePage_UserCanceled);	
	}
	
	public void suspendWork(boolean bSuspend){
		mbSuspend = bSuspend;
	}
}
