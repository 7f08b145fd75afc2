/*
 * Wizard page where the user picks a .supk file in a file dialog. The chosen path is shown in a
 * text box and stored in the wizard's SupkFileName, which marks the page complete. The text box,
 * button and label are positioned with FormLayout attachments relative to one another. Back is
 * disabled because getPreviousPage returns null.
 */
package oms.ods.supkupdate;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SelectFilePage extends WizardPage {
	private Text text;
	private FormData fd_text_1;

	public SelectFilePage() {
		super("wizardPage");
		
		setTitle(LanguageManager.SelectFilePage_SelectsupkFile);
		setDescription("");
	}
	

	@Override
	public void createControl(Composite parent) {
		// The page stays incomplete, so Next is disabled until a file is chosen here or passed
		// through setFile.
		setPageComplete(false);

		Composite container = new Composite(parent, SWT.NONE);

		setControl(container);
		
		container.setLayout(new FormLayout());

		text = new Text(container, SWT.BORDER);
		fd_text_1 = new FormData();
		fd_text_1.top = new FormAttachment(0, 20);
		fd_text_1.height = 15;
		text.setLayoutData(fd_text_1);
		
		Button button = new Button(container, SWT.NONE);
		
		// The text box ends 2 pixels left of the button, and the button sits at a fixed 466 pixels
		// from the left, so the text width follows the button's position.
		fd_text_1.right = new FormAttachment(button, -2);
		FormData fd_button = new FormData();
		
		fd_button.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		fd_button.left = new FormAttachment(0, 466);
		button.setLayoutData(fd_button);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog file = new FileDialog(getShell(), SWT.OPEN);
        		file.setText(LanguageManager.SelectFilePage_SelectsupkFile);
        		file.setFilterNames(new String[]{"supk file(*.supk)"});
        		file.setFilterExtensions(new String[]{"*.supk"});
        		
        		String filepath = file.open();
        		// A cancelled dialog returns null, which leaves the text, the file name and the
        		// completion state unchanged.
        		if (filepath != null) {
        			text.setText(filepath);
        			((SupkUpdateWizard)getWizard()).SupkFileName = filepath;
        			setPageComplete(true);
        		}
			}

		});
		button.setText(LanguageManager.SelectFilePage_SelectFile);
		
		Label lblFile = new Label(container, SWT.SHADOW_NONE);
		// The text box starts 19 pixels right of the label; attachments are resolved at layout
		// time, so the label can be created after the text box.
		fd_text_1.left = new FormAttachment(lblFile, 19);
		lblFile.setAlignment(SWT.CENTER);
		FormData fd_lblFile = new FormData();
		fd_lblFile.top = new FormAttachment(text, 3, SWT.TOP);
		fd_lblFile.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		fd_lblFile.left = new FormAttachment(0, 10);
		lblFile.setLayoutData(fd_lblFile);
		lblFile.setText(LanguageManager.SelectFilePage_File2);
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
	
	/**
	 * path only acts as a non-null trigger: the text shown comes from the wizard's SupkFileName,
	 * so the caller must set that first, and createControl must already have created the text box.
	 */
	public void setFile(String path) {
		if (null != path) {
			text.setText(((SupkUpdateWizard)getWizard()).SupkFileName);
			setPageComplete(true);
		}
	}
}
