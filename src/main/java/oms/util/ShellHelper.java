/*
 * Runs a Runnable on the UI thread of a shell's display with asyncExec, logging and dropping the
 * call when the shell or display is gone.
 */
package oms.util;

import oms.ods.OdsLog;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;

/**
 * Posts work from worker threads to a shell's UI thread; never throws.
 */
public final class ShellHelper {

	private ShellHelper() {
	}

	public static void safeAsyncCall(final String tag, final Shell shell, final Runnable r) {
		if (shell == null || shell.isDisposed()) {
			OdsLog.w(tag, "shell disposed, call dropped");
			return;
		}
		try {
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The shell can be disposed between posting and running, so it is checked
					// again here.
					if (shell.isDisposed()) {
						return;
					}
					try {
						r.run();
					} catch (RuntimeException e) {
						OdsLog.e(tag, "async call failed: " + e);
					}
				}
			});
		} catch (SWTException e) {
			OdsLog.w(tag, "async call not posted: " + e.getMessage());
		}
	}
}
