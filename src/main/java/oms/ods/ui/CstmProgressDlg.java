/*
 * Modal progress window that runs a task on the calling UI thread while showing a progress bar.
 * open builds the shell, centers it on the display, handles one event so it can paint, runs the
 * task, then closes the shell. The task reports progress through setProgress, which dispatches a
 * pending event so the bar repaints while the UI thread is busy.
 */
package oms.ods.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class CstmProgressDlg extends Dialog {

	protected Object result;
	protected Shell shlExiting;
	ProgressBar progressBar;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public CstmProgressDlg(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Open the dialog, run the task and close the dialog again.
	 * 
	 * @return the result
	 * @wbp.parser.entryPoint
	 */
	public Object open(final Runnable t) {
		createContents();
		shlExiting.setLocation(Display.getCurrent().getClientArea().width / 2
				- shlExiting.getShell().getSize().x / 2, Display.getCurrent()
				.getClientArea().height
				/ 2 - shlExiting.getSize().y / 2);
		shlExiting.open();
		shlExiting.layout();
		Display display = getParent().getDisplay();
		if (!shlExiting.isDisposed()) {
			// readAndDispatch returns false when no event is pending, and sleep then waits for one
			// before the task starts.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		t.run();
		shlExiting.close();

		return result;
	}

	public void setProgress(int rate) {
		progressBar.setSelection(rate);
		if (!shlExiting.isDisposed()) {
			getParent().getDisplay().readAndDispatch();
		}

	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlExiting = new Shell(getParent(), SWT.BORDER | SWT.TITLE
				| SWT.APPLICATION_MODAL);
		shlExiting.setSize(450, 120);

		progressBar = new ProgressBar(shlExiting, SWT.NONE);
		progressBar.setBounds(35, 31, 383, 17);
		progressBar.setSelection(30);
		shlExiting.setText(getText());

	}
}
