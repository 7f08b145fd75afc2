/*
 * Runs a JFace wizard that optionally downloads a file, lets the user pick it, pushes it through
 * Updater and reports the outcome. handlePageChanging records the source and target pages before
 * each move, and pageChanged then starts the work of the page just shown. The pages report through
 * setLastError or setLastMessage into mSuccess and mLastError, which the finish page then
 * displays. Updater, SupkFileName and curDlg are public fields that other code must fill before
 * they are used.
 */
package oms.ods.supkupdate;

import java.io.File;

import oms.ods.backup.ObexClientBackup;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.download.HttpDownloader;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;

public class SupkUpdateWizard extends Wizard implements IPageChangedListener,
		IPageChangingListener {

	private WorkingPage mWorkingPage;
	private FinishPage mFinishPage;

	public String SupkFileName;

	/**
	 * Set by forceCancel so that performCancel skips its confirmation questions.
	 */
	private volatile boolean mForceCancel = false;
	private volatile WizardPage mCurrentPage;
	/**
	 * Page left by the most recent move, used by pageChanged to tell whether the working page was
	 * reached from the download page.
	 */
	private volatile WizardPage mLastPage;
	private volatile boolean mSuccess;
	private String mLastError;

	public ObexClientSupkUpdate Updater;

	private SelectFilePage mSelectFilePage;
	private DownloadFilePage mDownloadFilePage;

	private HttpDownloader.ResultItems mItems;

	public SupkUpdateWizard() {
		super();

		setWindowTitle(LanguageManager.SupkUpdateWizard_ManualUpdate);
	}

	public SupkUpdateWizard(HttpDownloader.ResultItems items) {
		this();

		mItems = items;

		mDownloadFilePage = new DownloadFilePage(mItems);
	}

	@Override
	public void addPages() {
		// The download page exists only when the constructor taking download items was used, so
		// the plain constructor starts at file selection.
		if (null != mDownloadFilePage) {
			addPage(mDownloadFilePage);
		}

		mSelectFilePage = new SelectFilePage();
		addPage(mSelectFilePage);

		mWorkingPage = new WorkingPage(mItems);
		addPage(mWorkingPage);

		mFinishPage = new FinishPage();
		addPage(mFinishPage);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	public void pageChanged(PageChangedEvent event) {
		boolean FromDownload = false;

		// mLastPage was set by handlePageChanging, which JFace calls before this notification for
		// the same move.
		if (mLastPage == mDownloadFilePage) {
			FromDownload = true;
		}

		mCurrentPage = (WizardPage) event.getSelectedPage();
		if (mCurrentPage == mWorkingPage) {
			// Success is assumed on entry, and only a later setLastError turns it false.
			mSuccess = true;
			mWorkingPage.doWork(FromDownload);
		} else if (mCurrentPage == mFinishPage) {
			mFinishPage.setStatus(mSuccess, mLastError);

			// Back from the finish page returns to file selection, skipping the work and download
			// pages.
			mFinishPage.setPreviousPage(mSelectFilePage);
		} else if (mCurrentPage == mDownloadFilePage) {
			mSuccess = true;

			mDownloadFilePage.doWork();
		} else if (mCurrentPage == mSelectFilePage) {
			mSelectFilePage.setFile(SupkFileName);
		}
	}

	@Override
	public boolean performCancel() {
		ODSMessageDialog dlg;
		boolean result = super.performCancel();

		if (mCurrentPage == mWorkingPage) {
			dlg = new ODSMessageDialog(getShell(),
					LanguageManager.SupkUpdateWizard_Confirm, null,
					LanguageManager.SupkUpdateWizard_QueryCancel,
					MessageDialog.QUESTION, new String[] {
							LanguageManager.Label_Yes,
							LanguageManager.Label_No }, 0);
			// A forced cancel skips the question, and declining keeps the wizard open by returning
			// false.
			if (mForceCancel || dlg.open() == Window.OK) {
				mWorkingPage.stopWork();
			} else {
				result = false;
			}
		}

		if (mCurrentPage == mDownloadFilePage) {
			dlg = new ODSMessageDialog(getShell(),
					LanguageManager.SupkUpdateWizard_Confirm, null,
					LanguageManager.SupkUpdateWizard_QueryCancel,
					MessageDialog.QUESTION, new String[] {
							LanguageManager.Label_Yes,
							LanguageManager.Label_No }, 0);

			// The download is suspended while the question is open and resumed afterwards, then
			// stopped only if the cancel is confirmed.
			mDownloadFilePage.setSuspend(true);
			result = mForceCancel || (dlg.open() == Window.OK);

			mDownloadFilePage.setSuspend(false);
			if (result) {
				mDownloadFilePage.stopWork();
			}
		}

		return result;
	}

	@Override
	public boolean canFinish() {
		return mCurrentPage == mFinishPage;
	}

	public void setLastError(String msg) {
		mSuccess = false;
		mLastError = msg;
	}

	public void setLastMessage(String msg) {
		mSuccess = true;
		mLastError = msg;
	}

	public WizardDialog curDlg;

	public void handlePageChanging(PageChangingEvent event) {
		mCurrentPage = (WizardPage) event.getTargetPage();
		mLastPage = (WizardPage) event.getCurrentPage();

		// Moving from the download page to the working page first checks that the file is smaller
		// than the device's reported free space; for example, a 10 MB file with 8 MB free vetoes
		// the move and jumps to the finish page with an error.
		if (mLastPage == mDownloadFilePage && mCurrentPage == mWorkingPage) {
			File f;

			f = new File(SupkFileName);
			DeviceInfOperator.getInstance().RegetDevinfo();
			if (f.length() >= DeviceInfOperator.getInstance().getDevInfData().getFreeSpace()) {
				setLastError(LanguageManager.SDCARD_NOT_AVAILABLE);
				event.doit = false;
				getContainer().showPage(mFinishPage);
				return;
			}

			// Only when space suffices is the user offered a backup before the update starts.
			AskForBackup();
		}
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (mCurrentPage == mDownloadFilePage) {
			// After a failed download, Next skips straight to the finish page.
			if (mSuccess) {
				return mWorkingPage;
			} else {
				return mFinishPage;
			}
		}

		return super.getNextPage(page);
	}

	private void AskForBackup() {
		ODSMessageDialog dlg = new ODSMessageDialog(getShell(),
				LanguageManager.ObexClientSupkUpdate_Confirm, null,
				LanguageManager.ObexClientSupkUpdate_BackupFirst,
				MessageDialog.QUESTION, new String[] {
						LanguageManager.Label_Yes, LanguageManager.Label_No }, 0);
		if (dlg.open() == Window.OK) {
			new ObexClientBackup(getShell()).DoBackup();
		}
	}

	public void forceCancel() {
		mForceCancel = true;
		// curDlg must already hold the dialog showing this wizard, or this call throws a
		// NullPointerException.
		curDlg.close();
	}
}
