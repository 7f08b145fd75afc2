package oms.ods.ui;

import android.util.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Start window: shows a progress bar while the start task runs on a worker thread. The task posts
 * its UI work with asyncExec and closes the parent shell when it is done; open returns then.
 */
public class SplashWindow extends Dialog {
	private static final String TAG = "SplashWindow";

	private Shell mShell;
	private ProgressBar mProgressBar;

	public SplashWindow(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Runs the task on a worker thread and dispatches events until the parent shell is disposed.
	 * A task that fails is logged and the parent closed, so the start goes on.
	 */
	public Object open(final Runnable task) {
		final Shell parent = getParent();
		final Display display = parent.getDisplay();
		mShell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP);
		mShell.setLayout(new FillLayout());
		mProgressBar = new ProgressBar(mShell, SWT.SMOOTH);
		mProgressBar.setMinimum(0);
		mProgressBar.setMaximum(100);
		mShell.setSize(360, 24);
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		mShell.setLocation(area.x + (area.width - 360) / 2, area.y + (area.height - 24) / 2);
		mShell.open();

		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					Log.e(TAG, "start task failed", e);
					if (!display.isDisposed()) {
						display.asyncExec(new Runnable() {
							public void run() {
								if (!parent.isDisposed())
									parent.close();
							}
						});
					}
				}
			}
		}, TAG);
		worker.setDaemon(true);
		worker.start();

		while (!parent.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return null;
	}

	public void setProgress(int percent) {
		if (mProgressBar != null && !mProgressBar.isDisposed())
			mProgressBar.setSelection(percent);
	}
}
