/*
 * Builds a language preference page whose radio choices depend on which languages the global
 * settings report as supported, storing the chosen code under the "default.Language" key.
 * createFieldEditors sizes and fills the label/value table, performOk compares the stored language
 * before and after saving to decide whether to show a restart notice, and createControl lays out
 * the description, field editors and a bottom row holding restore-default and apply buttons.
 */
package oms.ods.ui.preferences;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LanguagePage extends FieldEditorPreferencePage {
    private RadioGroupFieldEditor langRadios;
    private Label descriptionLabel;
    private Button defaultsButton;
    private Button applyButton;
    private Control body;

    public LanguagePage() {
        super(FLAT);
        /*
         * initialize title & description for the preference page
         */
        setTitle(LanguageManager.PREFERENCES_LANGUAGE_TITLE);
        setDescription(LanguageManager.PREFERENCES_LANGUAGE_DESCRIPTION);
    }

    /**
     * createFieldEditors method is used to create field editors for personalized
     * language management preferences dialog page.
     */
    protected void createFieldEditors() {
        
        // Counting first gives the exact array size; the checks here run in a different order from
        // the fill below, but both cover the same five flags, so the count and the filled rows
        // agree.
        int langNum = 0; 
        if(GlobalSettings.getCHSupport())
        		langNum++;
        if(GlobalSettings.getENSupport())
        	langNum++;
        if(GlobalSettings.getSPSupport())
        	langNum++;
        if(GlobalSettings.getFRSupport())
        	langNum++;
        if(GlobalSettings.getPTSupport())
        	langNum++;
        
        // Each row is a pair of display label and stored value, as RadioGroupFieldEditor expects;
        // for example, with only English and French supported, langNum is 2 and the rows become
        // {English, "en"} and {French, "fr"}. If no language is supported, the table is empty.
        String[][] langLabels = new String[langNum][2];
        int index = 0;
        
        if(GlobalSettings.getENSupport()) {
        	langLabels[index][0] = LanguageManager.PREFERENCES_LANGUAGE_ENGLISH;
            langLabels[index++][1] = "en";
        }
        if(GlobalSettings.getCHSupport()) {
        	langLabels[index][0] = LanguageManager.PREFERENCES_LANGUAGE_CHINESE;
            langLabels[index++][1] = "zh";
        }
        
                
        if(GlobalSettings.getFRSupport()) {
        	langLabels[index][0] = LanguageManager.PREFERENCES_LANGUAGE_FRENCH;
            langLabels[index++][1] = "fr";
        }
        
        if(GlobalSettings.getPTSupport()) {
        	langLabels[index][0] = LanguageManager.PREFERENCES_LANGUAGE_PORTUGUESE;
        	langLabels[index++][1] = "pt";
        }
        
        // Spanish is filled last, so index is not advanced after it.
        if(GlobalSettings.getSPSupport()) {
        	langLabels[index][0] = LanguageManager.PREFERENCES_LANGUAGE_SPANISH;
            langLabels[index][1] = "sp";
        }
        
               
        // The value of the checked radio is written to the "default.Language" key; 1 lays the
        // choices out in one column and true places them inside a titled group.
        langRadios = new RadioGroupFieldEditor("default.Language",
                LanguageManager.PREFERENCES_LANGUAGE, 1, langLabels, getFieldEditorParent(), true);

        addField(langRadios);
    }

    /**
     * the performOK method is called when the user clicks the OK button on the
     * preference dialog.
     */
    public boolean performOk() {
        // Without a preference store there is no old value to compare against, so saving is left
        // to the superclass alone.
        if(null == getPreferenceStore())
            return super.performOk();

        // record previous language in Preference Store
        String previousLanguage = getPreferenceStore().getString("default.Language");

        // The superclass writes the field editor values into the store, so reading the key again
        // after this call yields the newly chosen language.
        boolean result = super.performOk();
        // The notice appears only when the stored language actually changed, and the saving result
        // is returned whether or not the notice is shown.
        if(!previousLanguage.equals(getPreferenceStore().getString("default.Language"))) {
            // display information MessageBox to let user
            // know that need restart ODS to refresh after changing the language
            ODSMessageDialog md = new ODSMessageDialog(getShell(),
                    LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_INFO,
                    null,
                    LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_MSG,
                    MessageDialog.INFORMATION,
                    new String[] {LanguageManager.LABEL_OK}, 0);

            md.open();
        }

        return result;
    }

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
        
        descriptionLabel = createDescriptionLabel(composite);
        if (descriptionLabel != null) {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            descriptionLabel.setLayoutData(gd);
        }

        body = createContents(composite);
        if (body != null) {
            GridData gd = new GridData(GridData.FILL_BOTH);
            body.setLayoutData(gd);
        }
    
        // Create the buttom row composite and add all the buttons
        Composite buttomRow = new Composite(composite, SWT.NULL);
        layout = new GridLayout();
        // The column count starts at zero because contributeButtons may add columns for any
        // buttons it places first; the two buttons below are then counted by adding 2.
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
        // The width is the larger of the standard dialog button width and the text's own size, so
        // a long label is not clipped while short ones keep a uniform width.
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
        // Apply starts enabled only if the page is valid when it is built.
        applyButton.setEnabled(this.isValid());
    
        applyDialogFont(buttomRow);
    }

}
