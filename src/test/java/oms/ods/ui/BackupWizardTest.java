package oms.ods.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oms.ods.backup.ObexClientBackup;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phone.PhoneStandIn;

/** The backup wizard's first page: the chosen operation decides whether Next may go on. */
public class BackupWizardTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		System.clearProperty(BaseObexClientImp.PORT_PROPERTY);
	}

	@Test
	public void restoreWithoutBackupSetCannotGoOn_backupAgainCan() throws Exception {
		File data = tmp.newFolder("phone");
		PhoneStandIn phone = new PhoneStandIn(data, 0);
		System.setProperty(BaseObexClientImp.PORT_PROPERTY, String.valueOf(phone.getPort()));
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		final List<Boolean> nextEnabled = new ArrayList<Boolean>();
		// plays the user: choose Restore, then Backup again (each radio click also deselects the other), then Cancel
		display.timerExec(100, new Runnable() {
			public void run() {
				// The wizard may not be open yet when the timer fires, so the runnable reschedules
				// itself every 100 ms until a shell whose data is a WizardDialog appears.
				for (Shell s : display.getShells()) {
					if (!(s.getData() instanceof WizardDialog))
						continue;
					Button backup = find(s, LanguageManager.ChooseTypePage_Backup);
					Button restore = find(s, LanguageManager.ChooseTypePage_Restore);
					Button next = find(s, LanguageManager.UpdateWizardDialog_Next);
					nextEnabled.add(next.isEnabled());
					choose(restore, backup);
					nextEnabled.add(next.isEnabled());
					choose(backup, restore);
					nextEnabled.add(next.isEnabled());
					((WizardDialog) s.getData()).close();
					return;
				}
				display.timerExec(100, this);
			}
		});
		try {
			new ObexClientBackup(shell).DoBackup();
		} finally {
			shell.dispose();
			phone.close();
		}
		// The expected list is Next enabled at first, disabled with Restore, enabled again with
		// Backup.
		assertEquals(List.of(true, false, true), nextEnabled);
	}

	/**
	 * setSelection from code fires no event, so each change is followed by a Selection
	 * notification; the old choice is cleared first so the page handles the new one last.
	 */
	private static void choose(Button on, Button off) {
		off.setSelection(false);
		off.notifyListeners(SWT.Selection, new Event());
		on.setSelection(true);
		on.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Searches the tree depth first and returns the first Button with exactly the given text, or
	 * null if there is none.
	 */
	private static Button find(Composite c, String text) {
		for (Control child : c.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText()))
				return (Button) child;
			if (child instanceof Composite) {
				Button b = find((Composite) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
