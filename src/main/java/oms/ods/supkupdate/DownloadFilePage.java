/*
 * Wizard page that downloads the first item of an update list on a background thread, shows
 * progress in a bar, checks the file's MD5 and then moves the wizard on. doWork starts the worker.
 * download() writes the outcome into the owning SupkUpdateWizard, either the file name or a
 * last-error message, and then asks the dialog, on the UI thread, to show the next page. From
 * outside, stopWork sets the stop flag, stops the downloader and joins the worker, and setSuspend
 * parks the worker inside the progress callback until it is resumed or stopped.
 */
package oms.ods.supkupdate;

import com.android.ddmlib.Log;

import java.io.File;

import oms.ods.OdsLog;
import oms.ods.download.HttpDownloader;
import oms.ods.download.OmsHttpDownloader;
import oms.ods.download.ProxyConfig;
import oms.ods.explore.FileMonitor;
import oms.ods.language.LanguageManager;
import oms.util.ShellHelper;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

public class DownloadFilePage extends WizardPage {
	private Thread mWorker;
	private static final String TAG = "DownloadFilePage";
	private ProgressBar mProgressBar;
	private HttpDownloader.ResultItems mItems;
	/**
	 * Set only after a download reports success: true when the file's MD5 matches the item's MD5.
	 */
	private volatile boolean md5Valide;
	protected volatile boolean mStop;
	private HttpDownloader mHttpDownloader;
	/**
	 * Guards mSuspended: setSuspend writes it under this lock and notifies, and the progress
	 * callback waits on it.
	 */
	private final Object mSuspendLock = new Object();
	private boolean mSuspended;

	public DownloadFilePage() {
		super("wizardPage");
		setTitle(LanguageManager.DownloadFilePage_Downloadimagefile);
		setDescription(LanguageManager.WorkingPage_Wait);
	}
	
	/**
	 * Only this constructor supplies the items that download() reads; the no-argument constructor
	 * leaves mItems null.
	 */
	public DownloadFilePage(HttpDownloader.ResultItems items) {
		this();
		this.mItems = items;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		setControl(container);
		
		mProgressBar = new ProgressBar(container, SWT.NONE);
		mProgressBar.setBounds(10, 10, 562, 17);
		// Kept incomplete because the page never finishes by itself; download() moves on by
		// calling showPage directly.
		setPageComplete(false);
	}

	/**
	 * download upgrade package
	 */
	public void doWork() {
		// The download runs off the UI thread so the dialog stays responsive; the thread is kept
		// so stopWork can interrupt and join it.
		mWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
		mWorker.start();
	}

	/**
	 * download process
	 */
	private void download(){
		// Created on every run and stored in a field so stopWork can call stopDownload on it from
		// another thread.
		mHttpDownloader = HttpDownloader.createDownloader(ProxyConfig.loadConfig());
		// With an empty list the method returns without setting an error or changing the page, so
		// the wizard stays on this page.
		if(mItems.size() == 0){
			return;
		}
		// Only the first item of the list is downloaded.
		HttpDownloader.ResultItem item = mItems.get(0);
		
		mStop = false;
		boolean isOK = mHttpDownloader.downloadImageItem(mItems.Vendor, mItems.Model, mItems.Version, item, 
				null,  
				new HttpDownloader.DownloadListener() {
					@Override
					public void onWork(final long current, final long total) {
						// After a stop, progress updates are dropped and the callback returns at
						// once.
						if (mStop) {
							return;
						}
						synchronized (mSuspendLock) {
							// Both flags are checked again after every wake. A stop while
							// suspended ends the wait because stopWork's interrupt raises
							// InterruptedException below.
							while (mSuspended && !mStop) {
								try {
									mSuspendLock.wait();
								} catch (InterruptedException e) {
									// Restores the interrupt flag so that code after this callback
									// can still see the stop request.
									Thread.currentThread().interrupt();
									return;
								}
							}
						}

						// SWT widgets may only be touched on the UI thread. The long byte counts
						// are cast to int, so sizes above Integer.MAX_VALUE do not fit.
						ShellHelper.safeAsyncCall(TAG, getShell(), new Runnable() {
									@Override
									public void run() {
										mProgressBar.setMaximum((int) total);
										mProgressBar.setSelection((int) current);
									}
								});
					}
				});
		if(isOK){
			String fullpath = mHttpDownloader.getDefaultImageName(item);
			// The MD5 is compared ignoring case, so an expected "ABC123" matches a computed
			// "abc123".
			md5Valide = (FileMonitor.getMD5(new File(fullpath)).equalsIgnoreCase(item.MD5));
		}

		// If the dialog was closed during the download, nothing is reported and the page is not
		// advanced.
		if(null == getShell() || getShell().isDisposed()){
			OdsLog.d(TAG, "download -- shell is null or has been disposed!");
			return;
		}
        // The checksum is tested first, so a stopped download whose checksum did not match reports
        // a verify failure rather than a user cancel.
        if (!mStop && md5Valide){
			((SupkUpdateWizard)getWizard()).SupkFileName = mHttpDownloader.getDefaultImageName(item);
		}else{
			// file is canceled by user or file MD5 verify failed
			if (!md5Valide){
				((SupkUpdateWizard)getWizard()).setLastError(LanguageManager.UPDATE_DOWNLOAD_VERIFY_FILE_FAILED);
			}else{
				((SupkUpdateWizard)getWizard()).setLastError(LanguageManager.DownloadFilePage_Usercanceled);
			}
		}

		// This runs after the block above, so for a failed download its message replaces the
		// verify-failed message. Codes 1, 2 and 3 map to network, memory-full and unknown
		// messages; any other code sets a null message.
		if(!isOK){
			// only OmsHttpDownloader tells why; any other failure is the unknown reason (3)
			int err = mHttpDownloader instanceof OmsHttpDownloader
					? ((OmsHttpDownloader)mHttpDownloader).getLastError() : 3;
			String s = null;
			if(err == 1){
				s = LanguageManager.DownloadFilePage_Network_Issue;
			}else if(err == 2){
				s = LanguageManager.DownloadFilePage_Memory_Full;
			}else if(err == 3){
				s = LanguageManager.DownloadFilePage_Unknown_Reason;
			}
			((SupkUpdateWizard)getWizard()).setLastError(s);
		}
		// Always advances, on success or failure; the next page reads the result from the wizard's
		// file name or last error.
		ShellHelper.safeAsyncCall(TAG, getShell(), new Runnable() {
			@Override
			public void run() {
				((WizardDialog)getWizard().getContainer()).showPage(getNextPage());
			}
		});
	}

	/**
	 * stop work
	 */
	public void stopWork(){
		// Set first so that progress callbacks arriving after this point return immediately.
		mStop = true;
		if(mWorker!=null){
			//be sure to stop mHttpDownloader
			HttpDownloader downloader = mHttpDownloader;
			if (downloader != null) {
				downloader.stopDownload();
			}
			
			mWorker.interrupt();
			try {
				// Blocks the caller until the worker's download() has returned.
				mWorker.join();
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString());
			}
		}
		((SupkUpdateWizard)getWizard()).setLastError(LanguageManager.DownloadFilePage_Usercanceled);
	}
	
	/**
	 * set suspend or resume
	 */
	public void setSuspend(boolean doSuspend){
		// Takes effect at the worker's next progress callback.
		synchronized (mSuspendLock) {
			// notifyAll wakes a worker waiting in the progress callback so it checks the flags
			// again.
			mSuspended = doSuspend;
			mSuspendLock.notifyAll();
		}
	}
}
