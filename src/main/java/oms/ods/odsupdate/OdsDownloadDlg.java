/*
 * A modal SWT window with a status label, a progress bar and a Cancel button. It downloads the
 * first item of the list given by setItems on a worker thread. open() builds and shows the shell,
 * starts the worker, then runs the event loop until the worker's final asyncExec disposes the
 * shell, and returns the download's boolean result. The worker sends progress to the UI thread
 * through asyncExec. Cancel pauses the worker inside onWork using mPaused and this object's
 * monitor, asks for confirmation, and on Yes stops and joins the worker. setItems must be called
 * before open.
 */
package oms.ods.odsupdate;

import android.util.Log;

import oms.ods.download.HttpDownloader;
import oms.ods.download.ProxyConfig;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class OdsDownloadDlg extends Dialog {
	protected static final String TAG = "OdsDownloadDlg";
	/**
	 * Written by the worker from downloadODSItem and read by open after the shell is gone; stays
	 * false when the item list is empty.
	 */
	protected boolean result;
	protected Shell shlOdsUpdate;
	private HttpDownloader.ResultItems mItems;
	private Label infoLabel;
	private Thread mWorker;
	private HttpDownloader mHttpDownloader;
	private ProgressBar mProgressBar;
	private boolean mStop;
	/**
	 * When true, the worker's next progress callback blocks on this dialog's monitor until the
	 * Cancel handler clears it.
	 */
	private volatile boolean mPaused;
	private String mFileName;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public OdsDownloadDlg(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shlOdsUpdate.open();
		shlOdsUpdate.layout();
		// Started after the shell is open, so the progress updates the worker posts find live
		// widgets.
		doWork();
		Display display = getParent().getDisplay();
		// This loop ends only when the shell is disposed, which download schedules on both its
		// empty-list path and its completion path.
		while (!shlOdsUpdate.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	
	public boolean isCanceled() {
		return mStop;
	}
	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlOdsUpdate = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
		shlOdsUpdate.setMinimumSize(new Point(120, 30));
		shlOdsUpdate.setSize(350, 130);
		shlOdsUpdate.setText(LanguageManager.OdsDownloadDlg_OdsUpdate);
		shlOdsUpdate.setLayout(new FormLayout());
		
		infoLabel = new Label(shlOdsUpdate, SWT.NONE);
		infoLabel.setText(LanguageManager.OdsUpdate_DownloadingTip);
		FormData fd_infoLabel = new FormData();
		fd_infoLabel.left = new FormAttachment(0, 20);
		fd_infoLabel.right = new FormAttachment(100, 0);
		fd_infoLabel.top = new FormAttachment(0, 5);
		infoLabel.setLayoutData(fd_infoLabel);
	
		mProgressBar = new ProgressBar(shlOdsUpdate,  SWT.NONE);
		FormData fd_progressBar = new FormData();
		fd_progressBar.left = new FormAttachment(0, 20);
		fd_progressBar.right = new FormAttachment(100, -20);
		fd_progressBar.top = new FormAttachment(infoLabel, 10);
		mProgressBar.setLayoutData(fd_progressBar);
		
		Button btnCancel = new Button(shlOdsUpdate, SWT.NONE);
		FormData fd_btnNewButton = new FormData();
		fd_btnNewButton.right = new FormAttachment(100, -20);
		fd_btnNewButton.top = new FormAttachment(mProgressBar, 10);
		btnCancel.setLayoutData(fd_btnNewButton);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// pause the download while the user is asked
				mPaused = true;
				ODSMessageDialog msg = new ODSMessageDialog(getParent(), 
		        		  LanguageManager.OdsDownloadDlg_Confirm,
		                  null,
		                  LanguageManager.OdsDownloadDlg_QueryCancel, 
		                  3, new String[] {LanguageManager.Label_Yes, LanguageManager.Label_No}, 0);
				int ret = msg.open();
				// The flag is cleared under the same monitor the worker waits on, and notifyAll
				// wakes it. On No the download simply resumes.
				synchronized (OdsDownloadDlg.this) {
					mPaused = false;
					OdsDownloadDlg.this.notifyAll();
				}
				// Index 0 is the first button, Yes.
				if(ret==0) {
					mHttpDownloader.stopDownload();
					mStop = true;
					// interrupt ends a wait the worker may be in. join then blocks the UI thread
					// until download returns, and the dispose that download queues runs after this
					// handler, ending open's loop.
					mWorker.interrupt();
					try {
						mWorker.join();
					} catch (InterruptedException e1) {
						Log.e(TAG, e1);
					}
				}
			}
		});
		btnCancel.setText(LanguageManager.OdsDownloadDlg_Cancel);
		// Centers the shell on the display's client area.
		shlOdsUpdate.setLocation(Display.getCurrent().getClientArea().width/2 - shlOdsUpdate.getShell().getSize().x/2,
				Display.getCurrent().getClientArea().height/2 - shlOdsUpdate.getSize().y/2);
	}

	/**
	 * Runs on the worker thread. A downloader is created from the saved proxy settings, the item
	 * is fetched, and UI work is queued back through asyncExec.
	 */
	private void download() {
		mHttpDownloader = HttpDownloader.createODSDownloader(ProxyConfig.loadConfig());
		// Nothing to fetch: close the window and leave result false.
		if(mItems.size() == 0) {
			getParent().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					shlOdsUpdate.dispose();
				}
			});
			return;
		}
		HttpDownloader.ResultItem item = mItems.get(0);
		mStop = false;
		// The target file name is taken before the transfer, so getDownFileName is set even when
		// the download fails.
		mFileName = mHttpDownloader.getDefaultODSName(item);
		result = mHttpDownloader.downloadODSItem(   mItems.Vendor,
				                                    mItems.Model, 
				                                    mItems.Version, 
				                                    mItems.name, 
				                                    item, 
				                                    null, 
				                                    new HttpDownloader.DownloadListener() {
			
                        			@Override
							public void onWork(final long current, final long total) {
								// Once the user has confirmed cancelling, further progress is
								// ignored.
								if(mStop)
									return;
								synchronized (OdsDownloadDlg.this) {
									// Loops so that only clearing mPaused, not any wakeup, lets
									// the download continue.
									while (mPaused) {
										try {
											OdsDownloadDlg.this.wait();
										} catch (InterruptedException e) {
											// Restores the interrupt flag for the downloader and
											// skips this update.
											Thread.currentThread().interrupt();
											return;
										}
									}
								}
								// ProgressBar may only be touched on the UI thread, so each update
								// is queued there.
								getParent().getDisplay().asyncExec(new Runnable() {

									@Override
									public void run() {
										mProgressBar.setMaximum((int)total);
										mProgressBar.setSelection((int)current);
									}
									
								});
							}
			});
		// Closes the window whatever the download returned; open then reports result.
		getParent().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				shlOdsUpdate.dispose();
			}
			
		});
				
	}

	private void doWork() {
		mWorker = new Thread(new Runnable() {

			@Override
			public void run() {
				download();
			}
			
		});
		mWorker.start();
	}

	public void setItems(HttpDownloader.ResultItems item) {
		mItems = item;
	}

	/**
	 * Null until download has started on a non-empty list.
	 */
	public String getDownFileName() {
		return mFileName;
	}
}
