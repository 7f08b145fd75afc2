/*
 * Builds a modal SWT window with labels for the operation, file name, folder and size, a message
 * line, a progress bar and a Cancel button. The caller opens it, sets the total, then during the
 * work calls setProgress, setDetailFile or setMessageLabel and polls isCancelled. Cancel and the
 * close box only raise a flag; the window stays until close disposes it.
 */
package oms.ods.explore;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress of a file operation of the explorer (0 copy, 1 delete, 2 move, 3 download, 4 upload).
 * The operation runs on the UI thread, so setProgress and isCancelled dispatch pending events:
 * this keeps the window painted and lets Cancel be pressed.
 */
public class ProgressDialog {
	private final Shell shell;
	private final Label operationLabel;
	private final Label nameLabel;
	private final Label folderLabel;
	private final Label sizeLabel;
	private final Label messageLabel;
	private final ProgressBar progressBar;
	/**
	 * Set by the SWT listeners and read by isCancelled; once true it never goes back to false.
	 */
	private volatile boolean isCancelled = false;

	public ProgressDialog(Shell parent, int operation) {
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(LanguageManager.title);
		shell.setLayout(new GridLayout(2, false));
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				isCancelled = true;
				// Vetoing the close keeps the widgets alive, so later progress calls still find an
				// undisposed window; the caller sees the flag and calls close.
				e.doit = false;
			}
		});

		Label description = new Label(shell, SWT.WRAP);
		description.setText(LanguageManager.description);
		description.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(shell, SWT.NONE).setText(LanguageManager.operation);
		operationLabel = newValueLabel();
		operationLabel.setText(getOperationName(operation));
		new Label(shell, SWT.NONE).setText(LanguageManager.progressDialog1);
		nameLabel = newValueLabel();
		new Label(shell, SWT.NONE).setText(LanguageManager.progressDialog2);
		folderLabel = newValueLabel();
		new Label(shell, SWT.NONE).setText(LanguageManager.progressDialog3);
		sizeLabel = newValueLabel();

		messageLabel = new Label(shell, SWT.NONE);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		progressBar = new ProgressBar(shell, SWT.SMOOTH);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText(LanguageManager.progressDialogcancelButton);
		cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				isCancelled = true;
			}
		});
	}

	private Label newValueLabel() {
		Label label = new Label(shell, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// open packs while these labels are still empty, so this hint sets the column width that
		// later text gets.
		data.widthHint = 320;
		label.setLayoutData(data);
		return label;
	}

	private static String getOperationName(int operation) {
		switch (operation) {
		case 0:
			return LanguageManager.Copy;
		case 1:
			return LanguageManager.Delete;
		case 2:
			return LanguageManager.Move;
		case 3:
			return LanguageManager.Download;
		case 4:
			return LanguageManager.Upload;
		default:
			return "";
		}
	}

	/** Opens the window and returns at once. */
	public void open() {
		shell.pack();
		shell.open();
		// One dispatch so the window is painted before control returns to the caller.
		dispatch();
	}

	public void close() {
		if (!shell.isDisposed())
			shell.dispose();
	}

	public boolean isCancelled() {
		// Pumping events first lets a Cancel click queued since the last call set the flag before
		// it is read.
		dispatch();
		return isCancelled;
	}

	public void setTotalWorkUnits(int work) {
		if (!progressBar.isDisposed())
			progressBar.setMaximum(Math.max(work, 1));
	}

	public void setProgress(int work) {
		if (!progressBar.isDisposed())
			progressBar.setSelection(work);
		dispatch();
	}

	public void setMessageLabel(String message) {
		if (!messageLabel.isDisposed())
			messageLabel.setText(message == null ? "" : message);
		dispatch();
	}

	public void setDetailFile(FileStruct file, int operation) {
		// A directory shows no size and a file without a parent shows no folder.
		if (shell.isDisposed() || file == null)
			return;
		operationLabel.setText(getOperationName(operation));
		nameLabel.setText(file.getName());
		FileStruct parent = file.getParentFile();
		folderLabel.setText(parent == null ? "" : parent.getAbsolutePath());
		sizeLabel.setText(file.isDirectory() ? "" : String.valueOf(file.length()));
		dispatch();
	}

	private void dispatch() {
		Display display = shell.getDisplay();
		// readAndDispatch returns false once the queue is empty, so the loop handles only pending
		// events and never sleeps; the disposed check stops it if a dispatched event disposes the
		// shell.
		while (!shell.isDisposed() && display.readAndDispatch()) {
		}
	}
}
