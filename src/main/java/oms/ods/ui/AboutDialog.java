package oms.ods.ui;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import oms.ods.GlobalSettings;
import oms.ods.OdsUtil;
import oms.ods.language.LanguageManager;
import oms.ods.odsupdate.OdsUpdate;
import oms.ods.res.Res;
import oms.ods.supkupdate.IUpdateListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AboutDialog extends Dialog implements IUpdateListener {
	protected AboutDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		newShell.setText(LanguageManager.MAINFRAME_ABOUT_TITLE);
		newShell.setImage(Res.image("about.png"));
	}

	private Button updateButton;

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Created with CLIENT_ID rather than OK_ID, so JFace does not close the dialog when it is
		// pressed; the button is kept in a field for the update callbacks.
		updateButton = createButton(parent, IDialogConstants.CLIENT_ID,
				LanguageManager.LABEL_CHECK_UPDATE, true);
		updateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					OdsUpdate ou = new OdsUpdate(getParentShell(), null);
					ou.CheckUpdate("Borqs", "OPhone", OdsUtil.getCurOdsVersion()
							, "ODS",
							true, AboutDialog.this);
				} catch (Exception ex) {
					Log.e("AboutDialog", ex);
				}
			}
		});
		createButton(parent, IDialogConstants.OK_ID, LanguageManager.LABEL_OK,
				true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Null layout: every child below is placed with absolute setBounds pixel values.
		container.setLayout(null);

		Label lblTitle = new Label(container, SWT.NONE);
		lblTitle.setBounds(24, 10, 356, 40);
		// The shell font's data is copied at 18 points into a new Font, and the dispose listener
		// frees that font together with the label, because a Font created here is not freed by SWT
		// on its own.
		Font boldFont = getShell().getFont();
		FontData[] data = boldFont.getFontData();
		for (int i = 0; i < data.length; i++) {
			data[i].setHeight(18);
		}
		final Font font = new Font(getShell().getDisplay(), data);
		lblTitle.setFont(font);
		lblTitle.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		String name = "";
		// Font style 0 or 1 picks the suite name; any other value leaves the title empty.
		switch ( GlobalSettings.getFontStyle()) {
		case 0:
			name = LanguageManager.DELL_PC_SUITE;
			break;
		case 1:
			name = LanguageManager.OPHONE_DESKTOP_SUITE;
			break;
		}

		lblTitle.setText(name);
		lblTitle.setAlignment(SWT.CENTER);

		Label lblLogo = new Label(container, SWT.NONE);
		lblLogo.setBounds(10, 56, 81, 109);
		lblLogo.setImage(Res.image("about.png"));
		lblLogo.setAlignment(SWT.CENTER);

		Text updateText = new Text(container, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL);
		updateText.setBounds(97, 56, 309, 129);
		updateText.setText(LanguageManager.MAINFRAME_ABOUT_VERSION
				+ " " + OdsUtil.getCurOdsVersion() + "\n"
				+ LanguageManager.MAINFRAME_ABOUT_COPYRIGHT
				+ LanguageManager.MAINFRAME_ABOUT_DEVELOP
				+ LanguageManager.MAINFRAME_ABOUT_URL + "\n\n" + getLicText());
		return container;
	}

	/**
	 * Reads License.txt from the ODS directory and joins its lines with no separator, since
	 * readLine strips line breaks; any IO failure, including a missing file, yields an empty
	 * string.
	 */
	private String getLicText() {
		try {
			String path = OdsUtil.getOdsPath() + "License.txt";
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(path)));
			String str = br.readLine();
			StringBuffer sb = new StringBuffer();
			while (str != null) {
				sb.append(str);
				str = br.readLine();
			}
			br.close();
			return sb.toString();
		} catch (IOException e) {
		}
		return "";
	}

	@Override
	public void onFinish() {
		Display display = Display.getDefault();
		if (display != null) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (updateButton != null && !updateButton.isDisposed()) {
						updateButton.setEnabled(true);
					}
				}
			});
		}
	}

	@Override
	public void onStart() {
		Display display = Display.getDefault();
		if (display != null) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (updateButton != null && !updateButton.isDisposed()) {
						updateButton.setEnabled(false);
					}
				}
			});
		}
	}

}
