/*
 * Checks that Cancel works while a loop on the UI thread keeps reporting progress. A Runnable
 * queued with asyncExec finds the Cancel button by its text and fires a selection event on it, and
 * the loop stops as soon as isCancelled turns true.
 */
package oms.ods.explore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A transfer runs on the UI thread and reports to the dialog; Cancel, pressed meanwhile, must
 * reach the transfer through isCancelled.
 */
public class ProgressDialogTest {

	@Test
	public void cancelReachesTransferOnUiThread() {
		Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try {
			final ProgressDialog dialog = new ProgressDialog(shell, 3);
			dialog.open();
			dialog.setTotalWorkUnits(100);
			assertFalse(dialog.isCancelled());
			// The queued click can run only when the UI thread dispatches events, so for done to
			// stay below 100, setProgress must dispatch them.
			display.asyncExec(new Runnable() {
				public void run() {
					for (Shell s : shell.getShells()) {
						for (Control c : s.getChildren()) {
							if (c instanceof Button && LanguageManager.progressDialogcancelButton.equals(((Button) c).getText()))
								c.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			});
			int done = 0;
			while (done < 100 && !dialog.isCancelled()) {
				dialog.setProgress(++done);
			}
			assertTrue(dialog.isCancelled());
			assertTrue(done < 100);
			dialog.close();
		} finally {
			shell.dispose();
		}
	}
}
