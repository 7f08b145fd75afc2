/*
 * Gives field-editor preference pages a control layout with the page body above a right-aligned
 * row of restore-default and apply buttons, wired to performDefaults and performApply. The four
 * constructors only forward their arguments to the matching FieldEditorPreferencePage
 * constructors; subclasses supply the field editors.
 */
package oms.ods.ui.preferences;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/*
 * MyFieldEditorPreferencePage provide the capability for 
 * preference page to process the apply event.
 */
public abstract class MyFieldEditorPreferencePage extends FieldEditorPreferencePage {

	public MyFieldEditorPreferencePage() {
	}

	public MyFieldEditorPreferencePage(int style) {
		super(style);
	}

	public MyFieldEditorPreferencePage(String title, int style) {
		super(title, style);
	}

	public MyFieldEditorPreferencePage(String title,
			ImageDescriptor image, int style) {
		super(title, image, style);
	}
	
	protected Button applyButton;
	protected Button defaultsButton;
	protected Control body;

	/**
	 * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
	    Composite composite = new Composite(parent, SWT.NULL);
	    setControl(composite);
	    GridLayout layout = new GridLayout();
	    layout.marginWidth = 0;
	    layout.marginHeight = 0;
	    composite.setLayout(layout);
	    applyDialogFont(composite);
	    initializeDialogUnits(composite);
	    
	    // createContents builds the page body; it fills all spare space so the button row stays at
	    // the bottom.
	    body = createContents(composite);
	    if (body != null) {
	        GridData gd = new GridData(GridData.FILL_BOTH);
	        body.setLayoutData(gd);
	    }
	    
	    // Create the buttom row composite and add all the buttons
	    Composite buttomRow = new Composite(composite, SWT.NULL);
	    layout = new GridLayout();
	    // The column count starts at zero so that any buttons added by contributeButtons, plus the
	    // two added here, each get their own column.
	    layout.numColumns = 0;
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    layout.makeColumnsEqualWidth = false;
	    buttomRow.setLayout(layout);
	    buttomRow.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
	    
	    contributeButtons(buttomRow);
	    
	    layout.numColumns += 2;
	    int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
	    
	    defaultsButton = new Button(buttomRow, SWT.PUSH);
	    defaultsButton.setText(LanguageManager.PREFERENCE_RESTORE_DEFAULT);
	    Dialog.applyDialogFont(defaultsButton);
	    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    Point minButtonSize = defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	    // Using the larger of the standard button width and the label's own size keeps buttons
	    // uniform without clipping longer text.
	    data.widthHint = Math.max(widthHint, minButtonSize.x);
	    defaultsButton.setLayoutData(data);
	    defaultsButton.addSelectionListener(new SelectionAdapter() {
	        // handle restore default button event
	        public void widgetSelected(SelectionEvent e) {
	            performDefaults();
	        }
	    });
	    
	    applyButton = new Button(buttomRow, SWT.PUSH);
	    applyButton.setText(LanguageManager.PREFERENCE_APPLY);
	    Dialog.applyDialogFont(applyButton);
	    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	    minButtonSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	    data.widthHint = Math.max(widthHint, minButtonSize.x);
	    applyButton.setLayoutData(data);
	    applyButton.addSelectionListener(new SelectionAdapter() {
	        // handle apply button event
	        public void widgetSelected(SelectionEvent e) {
	            performApply();
	        }
	    });
	    // The apply button reflects the page's validity only at creation time.
	    applyButton.setEnabled(this.isValid());
	    
	    applyDialogFont(buttomRow);
	}
}
