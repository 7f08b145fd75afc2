/*
 * Shows a modal SWT shell with an indeterminate progress bar and a wait message, centred on the
 * current display. open() builds the shell and runs its own event loop, blocking until close()
 * disposes the shell. It then returns result, which nothing here assigns.
 */
package oms.ods.driverinstall;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class DriverInstallDlg extends Dialog {

	protected Object result;
	protected Shell shlInstallDriver;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public DriverInstallDlg(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		
		shlInstallDriver.open();
		Display display = getParent().getDisplay();
		while (!shlInstallDriver.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlInstallDriver = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		shlInstallDriver.setMinimumSize(new Point(12, 30));
		shlInstallDriver.setSize(450, 145);
		shlInstallDriver.setText(LanguageManager.DriverInstallDlg_InstallDriver);
		
		ProgressBar progressBar = new ProgressBar(shlInstallDriver, SWT.INDETERMINATE);
		progressBar.setMaximum(1000);
		progressBar.setBounds(20, 59, 414, 17);
		
		CLabel lblPleaseWaitWhile = new CLabel(shlInstallDriver, SWT.NONE);
		lblPleaseWaitWhile.setBounds(20, 21, 370, 18);
		lblPleaseWaitWhile.setText(LanguageManager.DriverInstallDlg_Wait);
		
		// Centres the shell using the client area of the display; for example, a 1920 pixel wide
		// area puts x at 960 - 225 = 735.
		shlInstallDriver.setLocation(Display.getCurrent().getClientArea().width / 2 - shlInstallDriver.getShell().getSize().x / 2 , Display.getCurrent().getClientArea().height / 2 - (shlInstallDriver.getSize().y) / 2 );

	}
	
	public void close()
	{
		shlInstallDriver.dispose();
	}
}
