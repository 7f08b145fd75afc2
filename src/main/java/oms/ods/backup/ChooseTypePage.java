/*
 * Provides the first wizard page, where the user chooses backup or restore and a zip file path,
 * and reports that choice to BackupWizard through setupType. Both path fields are read-only and
 * change only through setText, so their modify listeners are the one place that validates the
 * path, records the mode and file, and sets page completion. Choosing a radio button enables its
 * field and browse button, disables the other pair, and re-fires that field's modify event so the
 * wizard's mode follows the visible selection.
 */
package oms.ods.backup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import oms.ods.language.LanguageManager;
import oms.ods.syncml.StorePath;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class ChooseTypePage extends WizardPage implements SelectionListener {
	private Button btnBackup;
	private Button btnRestore;
	private Text textBackup;
	private Text textRestore;
	private Button btnBackupBrowse;
	private Button btnRestoreBrowse;
	/**
	 * Backup directory used as the start folder of both file dialogs and as the prefix of the
	 * default file name; it is joined to that name without adding a separator.
	 */
	private static final String defaultPath = StorePath.getBackupDataPath();

	/**
	 * Constructor
	 */
	public ChooseTypePage() {
		super("wizardPage");

		setTitle(LanguageManager.ChooseTypePage_SelectoperationType);
		setDescription(LanguageManager.ChooseTypePage_SelbackFolder);
	}

	/**
	 * Create components
	 */
	public void createControl(Composite parent) {

		// The page starts incomplete; completion is decided only by the path fields' modify
		// listeners.
		setPageComplete(false);
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);

		btnBackup = new Button(container, SWT.RADIO);
		btnBackup.setBounds(10, 32, 65, 16);
		btnBackup.setText(LanguageManager.ChooseTypePage_Backup);

		textBackup = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		textBackup.setBounds(81, 31, 381, 23);
		textBackup.setEnabled(false);
		// The field is read-only, so this runs only on setText from the default path or the browse
		// dialog, and when its radio button is chosen.
		textBackup.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String filename = textBackup.getText().trim();
				// The wizard's mode and file are updated only for a valid path, so an invalid
				// entry leaves the previous setupType values in place while the page is marked
				// incomplete.
				boolean validPath = isValidFileName(filename);
				if (validPath) {
					((BackupWizard) getWizard()).setupType(btnBackup
							.getSelection(), textBackup.getText().trim());
				}
				setPageComplete(validPath);
			}
		});

		btnBackupBrowse = new Button(container, SWT.NONE);
		btnBackupBrowse.setBounds(468, 29, 72, 25);
		btnBackupBrowse.setText(LanguageManager.ChooseTypePage_open);

		btnRestore = new Button(container, SWT.RADIO);
		btnRestore.setBounds(10, 68, 65, 16);
		btnRestore.setText(LanguageManager.ChooseTypePage_Restore);

		textRestore = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		textRestore.setBounds(81, 68, 381, 23);
		textRestore.setEnabled(false);
		textRestore.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String filename = textRestore.getText().trim();
				boolean validPath = isValidFileName(filename);
				if (validPath) {
					((BackupWizard) getWizard()).setupType(btnBackup
							.getSelection(), textRestore.getText().trim());
				}
				setPageComplete(validPath);
			}
		});

		btnRestoreBrowse = new Button(container, SWT.NONE);
		btnRestoreBrowse.setBounds(468, 68, 72, 25);
		btnRestoreBrowse.setText(LanguageManager.ChooseTypePage_open);
		btnBackup.addSelectionListener(this);
		btnBackupBrowse.addSelectionListener(this);
		btnRestore.addSelectionListener(this);
		btnRestoreBrowse.addSelectionListener(this);
		// Order matters: the backup radio is selected before setDefaultBackupPath fires the modify
		// listener, so setupType receives backup mode and the page can be complete without any
		// user input.
		btnBackup.setSelection(true);
		onBackupSelected();
		setDefaultBackupPath();
	}

	/**
	 * Accepts a path only if it has at most 255 characters, an existing parent directory and a
	 * last name that passes the regex. The regex rejects con, prn, aux, nul, com1-9 and lpt1-9
	 * with or without an extension, names with leading or trailing whitespace, and any of \ / : *
	 * ? " < > |. For example a.zip in an existing folder passes, con.zip fails, and a bare a.zip
	 * fails because it has no parent.
	 */
	public boolean isValidFileName(String pathName) {
		final String regex = "(?!((^(con)$)|^(con)\\..*|(^(prn)$)|^(prn)\\..*|(^(aux)$)"
				+ "|^(aux)\\..*|(^(nul)$)|^(nul)\\..*|(^(com)[1-9]$)|^(com)[1-9]\\..*|(^(lpt)[1-9]$)"
				+ "|^(lpt)[1-9]\\..*)|^\\s+|.*\\s$)(^[^\\\\\\/\\:\\*\\?\\\"\\<\\>\\|]{1,255}$)";
		if (pathName != null && pathName.length() <= 255) {
			File file = new File(pathName);
			File parentFile = file.getParentFile();
			if (parentFile != null && parentFile.isDirectory()
					&& parentFile.exists()) {
				String fileName = file.getName();
				return fileName.matches(regex);
			}
		}
		return false;
	}

	/**
	 * widgetDefaultSelected
	 */
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	/**
	 * widgetSelected
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget.equals(btnBackup)) {
			setDescription(LanguageManager.ChooseTypePage_SelbackFolder);
			onBackupSelected();
			// Re-runs validation for the newly active field so the wizard records the new mode; an
			// empty restore field has no parent directory and leaves the page incomplete.
			textBackup.notifyListeners(SWT.Modify, new Event());
		} else if (e.widget.equals(btnRestore)) {
			setDescription(LanguageManager.ChooseTypePage_selFile);
			onRestoreSelected();
			textRestore.notifyListeners(SWT.Modify, new Event());
		} else if (e.widget.equals(btnBackupBrowse)) {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			// The save dialog asks for confirmation before an existing file is chosen.
			dialog.setOverwrite(true);
			dialog.setText(LanguageManager.ChooseTypePage_SavebackFile);
			dialog.setFilterNames(new String[] { "backup file(*.zip)" });
			dialog.setFilterExtensions(new String[] { "*.zip" });
			dialog.setFilterPath(defaultPath);
			String path = dialog.open();
			if (null != path)
				textBackup.setText(path);
		} else if (e.widget.equals(btnRestoreBrowse)) {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setText(LanguageManager.ChooseTypePage_SelbackFile);
			dialog.setFilterNames(new String[] { "backup file(*.zip)" });
			dialog.setFilterExtensions(new String[] { "*.zip" });
			dialog.setFilterPath(defaultPath);
			String path = dialog.open();
			if (null != path)
				textRestore.setText(path);
		}
	}

	/**
	 * when backup radio button selected
	 */
	private void onBackupSelected() {
		textBackup.setEnabled(true);
		btnBackupBrowse.setEnabled(true);

		textRestore.setEnabled(false);
		btnRestoreBrowse.setEnabled(false);
	}

	/**
	 * when restore radio button selected
	 */
	private void onRestoreSelected() {
		textRestore.setEnabled(true);
		btnRestoreBrowse.setEnabled(true);

		textBackup.setEnabled(false);
		btnBackupBrowse.setEnabled(false);
	}

	/**
	 * set default backup path
	 */
	private void setDefaultBackupPath() {
		// Builds a name in the form backup-yyyyMMdd-HHmmss.zip from the current local time,
		// creating the backup directory first so that isValidFileName finds an existing parent.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

		File d = new File(defaultPath);
		if (!d.exists() || !d.isDirectory())
			d.mkdirs();

		String pathName = defaultPath + "backup-" + dateFormat.format(date)
				+ ".zip";

		textBackup.setText(pathName);
	}

}
