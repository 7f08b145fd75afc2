/*
 * Wraps an SWT save dialog so that choosing a file that already exists asks for confirmation
 * before the path is returned. The setters forward straight to the dialog and take effect only if
 * called before open. open returns the chosen path, or null on cancel.
 */
package oms.ods.ui.contacts;

import java.io.File;

import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SafeSaveDialog {
	private FileDialog dialog;

	public SafeSaveDialog(Shell parent) {
		dialog = new FileDialog(parent, SWT.SAVE);
	}

	public void setFileName(String string) {
		dialog.setFileName(string);
	}

	public void setFilterNames(String[] names) {
		dialog.setFilterNames(names);
	}

	public void setFilterExtensions(String[] extensions) {
		dialog.setFilterExtensions(extensions);
	}

	public void setDefaultFileName(String fileName) {
		dialog.setFileName(fileName);
	}

	// Reopens the dialog until the user picks a new file, confirms overwriting, or cancels
	public String open() {
		String selectedFile = null;
		boolean nameIsValid = false;
		while (!nameIsValid) {
			selectedFile = dialog.open();
			// Null means the user cancelled, which also ends the loop and makes open return null.
			if (selectedFile == null) {
				nameIsValid = true;
			} else {
				File f = new File(selectedFile);
				if (f.exists()) {
					ODSMessageDialog msg = new ODSMessageDialog(dialog.getParent(), null,
					    null, selectedFile + LanguageManager.CONTACT_MESSAGE_BOX_TEXT,
					    MessageDialog.QUESTION, new String[] {LanguageManager.CONTACT_LABEL_YES, LanguageManager.CONTACT_LABEL_NO }, 0);
					// Index 0 is the first button, the yes label, so only that answer accepts the
					// path; any other result reopens the file dialog.
					nameIsValid = msg.open() == 0;
				} else {
					nameIsValid = true;
				}
			}
		}
		return selectedFile;
	}
}
