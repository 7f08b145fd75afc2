/*
 * Shows driver-installation message boxes and keeps a link label in step with the phone connection
 * state; the public driverLink must be set before any method runs, since each uses its shell or
 * text.
 */
package oms.ods.ui;

import oms.ods.driverinstall.DriverIns;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Link;

public class ConnectionDialog {
	private ODSMessageDialog dlg = null;
	public Link driverLink;
	public void openDialogWithPhoneConnected() {
		String msg = LanguageManager.DriverIns_MSG_PLUG;
		String[] labels = new String[] { LanguageManager.LABEL_OK,
				LanguageManager.DriverIns_MSG_WIZARD };
		dlg = new ODSMessageDialog(driverLink.getShell(),
				LanguageManager.INFO, null, msg,
				MessageDialog.INFORMATION, labels, 0);
		int res = dlg.open();
		// Index 1 is the wizard button in the labels array, so only that choice opens the driver
		// wizard.
		if (res == 1) {
			DriverIns.showWizard(driverLink.getShell());
		}
	}

	public void openDialogWithoutPhoneConnected() {
		String msg = LanguageManager.DriverIns_MSG_UNPLUG;
		String[] labels = new String[] { LanguageManager.LABEL_OK };
		dlg = new ODSMessageDialog(driverLink.getShell(),
				LanguageManager.INFO, null, msg,
				MessageDialog.INFORMATION, labels, 0);
		dlg.open();
	}

	public void setConnected(boolean isConnect) {
		if (isConnect) {
			driverLink.setText("");
			driverLink.setEnabled(false);
			
			// Only the most recently opened dialog is told about the connection.
			if(dlg!=null)
			{
				dlg.setConnected();
			}
			
		} else {
			driverLink
					.setText("<a>(" + LanguageManager.OPEN_CONNECTION_WIZARD
							+ ")</a>");
			driverLink.setEnabled(true);
		}
	}

}
