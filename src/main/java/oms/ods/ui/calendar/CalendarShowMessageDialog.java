/*
 * Shows a message box with a title, an image beside the text and one centered OK button.
 * showMessageDialog copies a MessageDialogStruct into the fields before open. It has to do this
 * first because open builds the shell and the dialog area, and configureShell and createDialogArea
 * read those fields while doing so.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CalendarShowMessageDialog extends Dialog {
	private String mTitle;
	private String mMessage;
	private String mImageName;
	/**
	 * Protected, so callers go through showMessageDialog, which fills the fields first.
	 */
	protected CalendarShowMessageDialog(Shell parentShell) {
		super(parentShell);
	}
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(mTitle);
		shell.setImage(Res.image("about.png"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns put the image on the left and the message to its right.
		GridLayout layout = new GridLayout(2, false);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.CENTER;
		area.setLayout(layout);

		Label logo = new Label(area, SWT.NONE);
		logo.setImage(Res.image(mImageName));

		Label msgLabel = new Label(area, SWT.NONE);
		msgLabel.setText(mMessage);
		return area;
	}	
	
	public static void showMessageDialog(MessageDialogStruct msg, Shell sh) {
		CalendarShowMessageDialog dialog = new CalendarShowMessageDialog(sh);
		dialog.mMessage = msg.message;
		dialog.mTitle = msg.title;
		dialog.mImageName = msg.imageName;
		dialog.open();
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				LanguageManager.TASK_OK, true);
	}	
	protected Control createButtonBar(Composite parent) {
		// Replaces the default button bar with a one-column composite centered under the dialog
		// area that holds only the OK button.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		
		
		GridData data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		
		
		composite.setLayout(layout);
		composite.setLayoutData(data);
		
		composite.setFont(parent.getFont());

		
		
		
		createButtonsForButtonBar(composite);
		return composite;
	}
}
