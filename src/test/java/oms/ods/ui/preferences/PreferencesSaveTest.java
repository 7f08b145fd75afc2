/*
 * Opens the preferences dialog the way the Tools menu does, changes the SMS hot key and the
 * auto-upgrade choice, and presses OK. It then checks ods.properties under the temporary data path
 * and reopens the dialog to see both choices shown again. The dialog is modal, so the test's
 * actions are queued with asyncExec and run inside the dialog's own event loop.
 */
package oms.ods.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.StorePath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tools > Preferences: a changed SMS hot key and program auto-upgrade are saved by OK to the
 * user's ods.properties and shown again when the dialog is reopened.
 */
public class PreferencesSaveTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUpClass() {
		// ods.properties is written under this path, which is where the test reads it back.
		StorePath.setUserDataPath("data_path=" + tmp.getRoot().getAbsolutePath() + File.separator);
		GlobalSettings.setCHSupport(true);
		GlobalSettings.setENSupport(true);
		// The language is taken from the stored preference, so the labels found by text below
		// match the dialog's language.
		GlobalSettings.setLanguage(PreferenceOperator.getInstance().getPreferenceStore().getString("default.Language"));
	}

	/**
	 * Depth-first search for the first Button that has the given style bit and exactly this text;
	 * returns null if none matches.
	 */
	private static Button find(Control c, String text, int style) {
		if (c instanceof Button && (c.getStyle() & style) != 0 && text.equals(((Button) c).getText()))
			return (Button) c;
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Button b = find(child, text, style);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static void choose(Shell dialog, String radio, String other) {
		// Radios in a group are not cleared automatically when set from code, so the other one is
		// cleared first.
		find(dialog, other, SWT.RADIO).setSelection(false);
		Button b = find(dialog, radio, SWT.RADIO);
		b.setSelection(true);
		// setSelection fires no Selection event, so the event is sent by hand for the dialog's
		// listeners to record the choice.
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Opens the preferences as the Tools menu does and runs the action on the dialog. */
	private static void openPreferences(final Shell shell, final DialogAction action) {
		final Display display = shell.getDisplay();
		// PreferenceEditor.run does not return while the dialog is open, so the action is queued
		// to run from inside its event loop.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getParent() == shell && s.isVisible()) {
						action.run(s);
						return;
					}
				}
				// The dialog may not be visible yet, so the runnable queues itself again until it
				// is; the action must close the dialog, or run never returns.
				display.asyncExec(this);
			}
		});
		new PreferenceEditor().run(shell);
	}

	interface DialogAction {
		void run(Shell dialog);
	}

	@Test
	public void savesAndReadsBack() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		// An array lets the anonymous actions pass results out, since they can only read final
		// locals.
		final boolean[] shown = new boolean[2];
		try {
			openPreferences(shell, new DialogAction() {
				public void run(Shell dialog) {
					choose(dialog, LanguageManager.PREFERENCE_CTRL_ENTER, LanguageManager.PREFERENCE_ENTER);
					// the first Yes is the program's auto-upgrade
					Button yes = find(dialog, LanguageManager.Label_Yes, SWT.RADIO);
					// The No radio is taken to be the second child of the composite that holds
					// Yes.
					Button no = (Button) yes.getParent().getChildren()[1];
					no.setSelection(false);
					yes.setSelection(true);
					yes.notifyListeners(SWT.Selection, new Event());
					// OK saves the choices and closes the dialog, which lets openPreferences
					// return.
					find(dialog, LanguageManager.LABEL_OK, SWT.PUSH).notifyListeners(SWT.Selection, new Event());
				}
			});

			Properties saved = new Properties();
			// Read the file directly, so the check does not go through the preference store's
			// cached values.
			FileInputStream in = new FileInputStream(new File(tmp.getRoot(), "ods.properties"));
			saved.load(in);
			in.close();
			assertEquals("ctrl+enter", saved.getProperty("default.hotKey.sendSMS"));
			assertEquals("1", saved.getProperty("default.autoupgrade.pcsuite"));

			openPreferences(shell, new DialogAction() {
				public void run(Shell dialog) {
					shown[0] = find(dialog, LanguageManager.PREFERENCE_CTRL_ENTER, SWT.RADIO).getSelection();
					shown[1] = find(dialog, LanguageManager.Label_Yes, SWT.RADIO).getSelection();
					// Cancel closes the reopened dialog without saving anything.
					find(dialog, LanguageManager.PREFERENCE_CANCEL, SWT.PUSH).notifyListeners(SWT.Selection, new Event());
				}
			});
		} finally {
			shell.dispose();
		}
		// Checked after the shell is disposed, from the values the second action recorded.
		assertTrue("hot key shown again", shown[0]);
		assertTrue("auto-upgrade shown again", shown[1]);
	}
}
