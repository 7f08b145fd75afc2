/*
 * Shows a modal SWT dialog with a main progress bar and message label, plus an optional second bar
 * and label for a sub-task, and a Cancel button. Worker threads report progress only by writing
 * volatile fields through the send and worked methods. A timer chain on the UI thread copies those
 * fields into the widgets every 500 ms. The worker learns of cancellation by polling isCancel().
 * createWidgets must run before open, the setMax methods or opEnd, because they all dereference
 * shell. opEnd clears isRunning before closing so the close listener lets the dialog go.
 */
package oms.ods.ui;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class OperationProgress {
	private ProgressBar mSyncProgressBar;
	private Label mMssageLable;
	private boolean subTask = false;
	private ProgressBar mSubProgressBar;
	private Label mSubMssageLable;
	private Shell shell;//progress panel
	/**
	 * Written on the UI thread by the Cancel button and read by the worker through isCancel() and
	 * by the close listener; volatile so each thread sees the latest value.
	 */
	private volatile boolean isCancel = false;
	private Button btnCancel;
	private String title;
	/**
	 * The message and count fields are written by the worker and read by the UI timer. A null or
	 * empty message, or a count of zero or less, is skipped, so the widget keeps its previous
	 * value.
	 */
	private volatile String msg = null;
	private volatile String subMsg = null;
	private volatile int count = 0;
	private volatile int subCount = 0;
	/**
	 * Set true in open and false in opEnd; while it is true and no cancel was requested, closing
	 * the shell is vetoed.
	 */
	private volatile boolean isRunning = false;

	public boolean isCancel() {
		return isCancel;
	}

	
	public OperationProgress(String title) {
		this.title = title;
	}

	public OperationProgress(String title, boolean subTask) {
		this.subTask = subTask;
		this.title = title;
	}

	/**
	 * Posted with asyncExec so any thread may call it; the bar's maximum changes on the UI thread
	 * later, not before this returns.
	 */
	public void setMaxProgressBar(final int max) {
		shell.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				mSyncProgressBar.setMaximum(max);
			}

		});
	}

	/**
	 * Valid only when constructed with subTask true, since the sub widgets exist only then; the
	 * first call also reveals the hidden sub bar and label.
	 */
	public void setSubMaxProgressBar(final int max) {
		shell.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!mSubProgressBar.getVisible()) {
					mSubProgressBar.setVisible(true);
				}
				if (!mSubMssageLable.getVisible()) {
					mSubMssageLable.setVisible(true);
				}
				mSubProgressBar.setMaximum(max);
			}

		});
	}

	public void createWidgets(Shell parent) {
		shell = new Shell(parent, SWT.TITLE | SWT.BORDER
				| SWT.APPLICATION_MODAL);
		// closing is blocked while an operation runs unless it was cancelled
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (isRunning && !isCancel) {
					e.doit = false;
				}
			}
		});
		shell.setText(title);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 3;
		layout.marginHeight = 3;
		layout.spacing = 7;
		shell.setLayout(layout);
		shell.setLayout(layout);
		mSyncProgressBar = new ProgressBar(shell, SWT.NONE);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		mSyncProgressBar.setLayoutData(data);
		mMssageLable = new Label(shell, SWT.NONE);
		FormData data1 = new FormData();
		data1.left = new FormAttachment(0, 0);
		data1.right = new FormAttachment(100, 0);
		// A top attachment to a control with default alignment (-1) places this label directly
		// under the bar; the sub widgets below stack the same way.
		data1.top = new FormAttachment(mSyncProgressBar, 0, -1);
		mMssageLable.setLayoutData(data1);

		if (subTask) {
			mSubProgressBar = new ProgressBar(shell, SWT.NONE);
			FormData data2 = new FormData();
			data2.left = new FormAttachment(0, 0);
			data2.right = new FormAttachment(100, 0);
			data2.top = new FormAttachment(mMssageLable, 0, -1);
			mSubProgressBar.setLayoutData(data2);
			// Sub widgets start hidden and appear only once setSubMaxProgressBar is called.
			mSubProgressBar.setVisible(false);

			mSubMssageLable = new Label(shell, SWT.NONE);
			FormData data3 = new FormData();
			data3.left = new FormAttachment(0, 0);
			data3.right = new FormAttachment(100, 0);
			data3.top = new FormAttachment(mSubProgressBar, 0, -1);
			mSubMssageLable.setLayoutData(data3);
			mSubMssageLable.setVisible(false);
		}

		btnCancel = new Button(shell, SWT.NONE);
		btnCancel.setText(LanguageManager.progressDialogcancelButton);
		FormData data2 = new FormData();
		if (subTask) {
			// Cancel goes under whichever label is lowest, with its left edge at 75% of the width.
			data2.top = new FormAttachment(mSubMssageLable);
		} else {
			data2.top = new FormAttachment(mMssageLable);
		}
		data2.left = new FormAttachment(75, 0);
		btnCancel.setLayoutData(data2);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isCancel = true;
			}

		});
		if (subTask) {
			// The extra 20 px of height leaves room for the sub-task row.
			shell.setSize(360, 150);
		} else {
			shell.setSize(360, 130);
		}
		// center the dialog on the display
		Rectangle rect = shell.getDisplay().getBounds();
		Rectangle rect2 = shell.getBounds();
		// Example: a display 1920 wide at x 0 with a 360-wide shell gives x = (1920 - 360) / 2 =
		// 780.
		int x = rect.x + (rect.width - rect2.width) / 2;
		int y = rect.y + (rect.height - rect2.height) / 2;
		shell.setLocation(x, y);

	}

	/**
	 * The first refresh runs 100 ms after opening; each later one is rescheduled by the inner
	 * runnable every 500 ms until the shell is disposed.
	 */
	public void open() {
		// refreshes the labels and bars from the volatile fields every 500 ms
		final Runnable run = new Runnable() {

			@Override
			public void run() {
				if (shell.isDisposed()) {
					return;
				}
				shell.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (shell.isDisposed()) {
							return;
						}
						if (msg != null && !msg.isEmpty()) {
							mMssageLable.setText(msg);
						}
						if (subTask && subMsg != null && !subMsg.isEmpty()) {
							mSubMssageLable.setText(subMsg);
						}
						if (count > 0) {
							mSyncProgressBar.setSelection(count);
						}
						if (subTask && subCount > 0) {
							mSubProgressBar.setSelection(subCount);
						}
						// this is the inner runnable, so later ticks repeat only the widget update
						// and not the outer asyncExec hop.
						shell.getDisplay().timerExec(500, this);

					}
				});
			}

		};
		// The visibility check keeps a second call from starting a second timer chain.
		if (!shell.isVisible()) {
			shell.getDisplay().timerExec(100, run);
			isRunning = true;
			shell.open();
		}
	}

	/**
	 * These setters only store values; the widgets change on the next timer tick, so workers never
	 * touch SWT directly.
	 */
	public void sendSyncMsg(String msg) 
	{
		this.msg = msg;
	}

	public void sendSyncMsgAndNumber(String msg, int count) {
		this.msg = msg;
		this.count = count;
	}

	public void sendSubMsg(String subMsg) {
		this.subMsg = subMsg;
	}

	/**
	 * Counts are absolute bar selections, not increments.
	 */
	public void worked(int count) {
		this.count = count;
	}
	public void subWorked(int subCount) {
		this.subCount = subCount;
	}

	/**
	 * isRunning is cleared on the UI thread just before close(), so the shell listener does not
	 * veto this close.
	 */
	public void opEnd() {
		shell.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				isRunning = false;
				shell.close();
			}
		});
	}
}
