/*
 * Shows an information dialog saying the folder for a calendar, contact, note or task type is not
 * set or does not exist, and reports whether OK was pressed.
 */
package oms.ods.ui.outlookfolder;

import oms.mapi.folder.FolderState;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FolderInvalidMsg{
	
	public static boolean open(Shell parentShell, String title,
			int folderType, FolderState state) {
		// title
		String msgTitle = "";

		// Any other folder type leaves the title empty, so the message then holds only the state
		// text; any other state leaves the message empty.
		switch (folderType) {
		case 4:
			msgTitle = LanguageManager.FOLDER_INVALID_CALENDAR;
			break;
		case 5:
			msgTitle = LanguageManager.FOLDER_INVALID_CONTACT;
			break;
		case 7:
			msgTitle = LanguageManager.FOLDER_INVALID_NOTE;
			break;
		case 8:
			msgTitle = LanguageManager.FOLDER_INVALID_TASK;
			break;
		}

		// message
		String msgSlave = "";

		if (state == FolderState.NotSet) {
			msgSlave = msgTitle + LanguageManager.FOLDER_INVALID_NOT_SET;
		} else if (state == FolderState.NotExist) {
			msgSlave = msgTitle + LanguageManager.FOLDER_INVALID_NOT_EXIST;
		}

		ODSMessageDialog md = new ODSMessageDialog(parentShell, msgTitle, null,
				msgSlave, MessageDialog.INFORMATION, new String[] { LanguageManager.LABEL_OK }, 0);
		// OK is the only button, at index 0, so true means that button closed the dialog.
		if (md.open() == MessageDialog.OK) {
			return true;
		} else {
			return false;
		}

	}
}
