package oms.ods.backup;

import java.io.File;

import oms.bru.services.BackupList;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Drives both backup and restore and acts as its own page listener: handlePageChanging records the
 * target page first, then pageChanged starts that page's work.
 */
public class BackupWizard extends Wizard implements IPageChangedListener,
		IPageChangingListener {

	public ObexClientBackup Backuper;
	public String FName;
	public boolean IsBackup;
	private ChooseTypePage mChooseTypePage;
	private SelectItemPage mSelectItemPage;
	private WorkingPage mWorkingPage;
	private FinishPage mFinishPage;
	private UploadFilePage mUploadFilePage;

	/**
	 * Current Page Record
	 */
	private WizardPage mCurrentPage;

	/**
	 * Last Page Record
	 */
	private WizardPage mLastPage;

	/**
	 * Current working Error Status
	 */
	private boolean mSuccess;

	/**
	 * Last Error factor
	 */
	private String mLastError;

	/**
	 * Current dialog
	 */
	public WizardDialog curDlg;

	/**
	 * Force cancel the wizard
	 */
	private boolean mForceCancel = false;

	/**
	 * Constructor
	 */
	public BackupWizard() {
		super();
		setWindowTitle(LanguageManager.BackupWizard_BackupRestore);
	}

	/**
	 * Add page
	 */
	public void addPages() {
		// add backup/restore page
		mChooseTypePage = new ChooseTypePage();
		addPage(mChooseTypePage);
		// add item select page
		mSelectItemPage = new SelectItemPage();
		addPage(mSelectItemPage);
		// working page
		mWorkingPage = new WorkingPage();
		addPage(mWorkingPage);
		// finish page
		mFinishPage = new FinishPage();
		addPage(mFinishPage);
		// upload file page
		mUploadFilePage = new UploadFilePage();
		addPage(mUploadFilePage);
	}

	/**
	 * on finish button pressed, do this
	 */
	public boolean performFinish() {
		return true;
	}

	/**
	 * on page changed, do this
	 */
	public void pageChanged(PageChangedEvent event) {
		// Work starts only once the working page is shown; the selected items are turned into list
		// XML before doWork gets them.
		if (mCurrentPage == mWorkingPage) {
			BackupList list = mSelectItemPage.GetSelectedList();
			// Create backup list xml
			BackupXmlBuilder x = new BackupXmlBuilder();
			byte[] listBuf = x.buildBackupListXml(list);
			mWorkingPage.doWork(listBuf, list);
		}
		// The finish page shows whatever setLastError or setLastMessage stored last. Back from it
		// leads to the type choice.
		if (mCurrentPage == mFinishPage) {
			mFinishPage.setStatus(mSuccess, mLastError);
			mFinishPage.setPreviousPage(this.mChooseTypePage);
		}
		if (mCurrentPage == mUploadFilePage) {
			mUploadFilePage.UploadFile(FName);
		}
		// Returning to the type choice resets the failure flag, so getNextPage takes the normal
		// restore route again.
		if (event.getSelectedPage() == mChooseTypePage) {
			mSuccess = true;
		}
	}

	/**
	 * on page changing, do this
	 */
	public void handlePageChanging(PageChangingEvent event) {
		// Stored before the page appears, so pageChanged and canFinish see the page being entered.
		mCurrentPage = (WizardPage) (event.getTargetPage());
		mLastPage = (WizardPage) (event.getCurrentPage());

		// The list source depends on the page we came from: the type page means backup, the upload
		// page means restore. From any other page a null list is built.
		if (mSelectItemPage == event.getTargetPage()) {
			// entering "select item" page
			byte[] listBuf = null;

			if (mChooseTypePage == event.getCurrentPage()) {
				// Get backup list
				listBuf = Backuper.getBackupList();
			}
			if (mUploadFilePage == event.getCurrentPage()) {
				// Get restore list
				listBuf = Backuper.getRestoreList();
			}
			if (null != listBuf) {
				// Parse restore list xml
				BackupXmlBuilder x = new BackupXmlBuilder();
				BackupList listRestore = x.buildBackupList(listBuf);
				// build list
				mSelectItemPage.BuildList(listRestore);
			} else {
				// build null list
				mSelectItemPage.BuildList(null);
			}
		}
	}

	/**
	 * test can finish
	 */
	public boolean canFinish() {
		return mCurrentPage == mFinishPage ? true : false;
	}

	/**
	 * Cancel the wizard
	 */
	public boolean performCancel() {
		boolean conti = super.performCancel();
		// The job is paused while the question is shown and resumed in both branches. Button 0 is
		// Yes. A forced cancel stops the job without asking.
		if (mCurrentPage == mWorkingPage) {
			// slightly pause the working thread
			mWorkingPage.suspendWork(true);
			// if the job not completed yet, ask if it want to stop
			ODSMessageDialog confirm = new ODSMessageDialog(getShell(),
					LanguageManager.BackupWizard_Confirm, null,
					LanguageManager.BackupWizard_QueryCancel,
					MessageDialog.QUESTION, new String[] {
							LanguageManager.Label_Yes,
							LanguageManager.Label_No }, 0);
			if (mForceCancel || confirm.open() == 0) {
				// cancel current job
				mWorkingPage.stopWork();
				// All is set, return true
				conti = true;
			} else
				conti = false;
			// start the working thread again
			mWorkingPage.suspendWork(false);
		}
		if (mCurrentPage == mUploadFilePage) {
			// slightly pause the upload thread
			mUploadFilePage.suspendWork(true);
			// if the job not completed yet, ask if it want to stop
			ODSMessageDialog confirm = new ODSMessageDialog(getShell(),
					LanguageManager.BackupWizard_Confirm, null,
					LanguageManager.BackupWizard_QueryCancel,
					MessageDialog.QUESTION, new String[] {
							LanguageManager.Label_Yes,
							LanguageManager.Label_No }, 0);
			if (mForceCancel || confirm.open() == 0) {
				// cancel current job
				mUploadFilePage.stopWork();
				// All is set, return true
				conti = true;
			} else
				conti = false;
			// start the uploading thread again
			mUploadFilePage.suspendWork(false);
		}
		return conti;
	}

	/**
	 * Set Last Error Factor
	 * 
	 * @param error
	 */
	public void setLastError(String error) {
		// Both setters share mLastError. Only mSuccess tells the finish page whether it holds an
		// error or a message.
		mSuccess = false;
		mLastError = error;
	}

	/**
	 * Set Last Message
	 * 
	 * @param msg
	 */
	public void setLastMessage(String msg) {
		mSuccess = true;
		mLastError = msg;
	}

	/**
	 * Setup backup subtype
	 * 
	 * @param backup
	 * @param filename
	 */
	public void setupType(boolean backup, String filename) {
		IsBackup = backup;
		FName = filename;
	}

	/**
	 * Try get the next page
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		// Backup follows the order used in addPages. Restore goes type -> upload -> select ->
		// working -> finish, and goes straight to finish after any failure.
		if (IsBackup) {
			// if is backup type, use the default logic
			return super.getNextPage(page);
		} else {
			// if at any time any errors occurred, jump to finish page
			if (!mSuccess)
				return mFinishPage;
			// choose type - backup or restore
			if (page == mChooseTypePage) {
				// test the file size
				long zsize = new File(FName).length();
				// get free storage
				long free = DeviceInfOperator.getInstance().getDevInfData()
						.getFreeSpace();
				// The file must be smaller than the device's free space. For example, 500 MB
				// against 500 MB free is refused.
				if (zsize >= free) {
					this.setLastError(LanguageManager.SDCARD_NOT_AVAILABLE);
					return mFinishPage;
				} else
					return mUploadFilePage;
			}
			// upload file
			else if (page == mUploadFilePage)
				return mSelectItemPage;
			// select restore items
			else if (page == mSelectItemPage) {
				return mWorkingPage;
			}
			// working page
			else if (page == mWorkingPage) {
				return mFinishPage;
			}
		}
		// Pages outside the restore route have no next page.
		return null;
	}

	/**
	 * Try get previous page
	 */
	public IWizardPage getPreviousPage(IWizardPage page) {
		if (IsBackup) {
			// if is backup type, use the default logic
			return super.getPreviousPage(page);
		} else {
			// In restore, going back is only allowed from item selection to the type choice.
			if (page == mChooseTypePage)
				return null;
			else if (page == mSelectItemPage)
				return mChooseTypePage;
		}
		return null;
	}

	/**
	 * Force cancel the wizard
	 */
	public void forceCancel() {
		// Must be set before close(), so the cancel handling reached while closing skips the
		// confirmation.
		mForceCancel = true;
		curDlg.close();
	}

}
