/*
 * Preference page for automatic synchronization. It has an on/off check box, the phoneVsOds and
 * phoneVsOutlook data-flow radios, and four check boxes for contacts, calendar, tasks and notes.
 * The settings live in a properties file at StorePath.autoSyncPath(). createContents builds the
 * widgets, and initStatus loads the file into them through Load2UI; performOk validates the
 * widgets and setChanges writes them back. Whenever auto sync is off, the other controls are
 * disabled, and the Outlook radio is enabled only if OdsStatus reports Outlook installed.
 */
package oms.ods.ui.preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import oms.ods.language.LanguageManager;
import oms.ods.staus.OdsStatus;
import oms.ods.syncml.StorePath;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AutoSyncPage extends PreferencePage{
	private Button autoSync ;
	private Group dataflowGroup ;
	private Group dataSelected ;
	private Button phoneVsOds ;
	private Button phoneVsOutlook ;
	private Button contact ;
	private Button calendar ;
	private Button todo ;
	private Button notes ;
	private Composite composite ;
	private Label descriptionLabel;
	private Control body;
	private Button defaultsButton ;
	private Button applyButton;

	public AutoSyncPage(){
		 setTitle(LanguageManager.AUTOSYNC_TITLE);
	     setDescription(LanguageManager.AUTOSYNC_DESCRIPTION);
	}
	
	@Override
	public void createControl(Composite parent) {
        // Lays out the description, the contents and a button bar in one column with no margins.
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        applyDialogFont(container);
        initializeDialogUnits(container);

        this.descriptionLabel = createDescriptionLabel(container);
        if (descriptionLabel != null) {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            descriptionLabel.setLayoutData(gd);
        }
        
        this.body = createContents(container);
        if (body != null) {
            GridData gd = new GridData(GridData.FILL_BOTH
                    | GridData.VERTICAL_ALIGN_FILL
                    | GridData.GRAB_VERTICAL);
            body.setLayoutData(gd);
        }
        
        Composite buttonBar = new Composite(container, SWT.NONE);
        GridLayout buttonLayout = new GridLayout();
        // numColumns starts at 0 so contributeButtons can add one column per button it
        // contributes; the two buttons created below add two more.
        buttonLayout.numColumns = 0;
        buttonLayout.marginHeight = 0;
        buttonLayout.marginWidth = 0;
        buttonLayout.makeColumnsEqualWidth = false;
        buttonBar.setLayout(buttonLayout);
        buttonBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        contributeButtons(buttonBar);
        
        buttonLayout.numColumns+=2;
        
        int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        defaultsButton = new Button(buttonBar, SWT.PUSH);
        defaultsButton.setText(LanguageManager.PREFERENCE_RESTORE_DEFAULT);
        Dialog.applyDialogFont(defaultsButton);
        
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        // The hint takes the larger of the standard dialog button width and the button's preferred
        // width, so a long label is not clipped.
        gd.widthHint = Math.max(widthHint, defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        defaultsButton.setLayoutData(gd);
        defaultsButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				performDefaults();
			}
        	
        });
        
        applyButton = new Button(buttonBar, SWT.PUSH);
        applyButton.setText(LanguageManager.PREFERENCE_APPLY);
        Dialog.applyDialogFont(applyButton);
        GridData applyGdata = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        applyGdata.widthHint = Math.max(widthHint, applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        applyButton.setLayoutData(applyGdata);
        applyButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// PreferencePage.performApply delegates to performOk, so Apply also validates and
				// writes the file.
				performApply();
			}
        	
        });
        
        // isValid is the PreferencePage flag, not isFieldsValided, and it is checked only once,
        // here.
        applyButton.setEnabled(isValid());
        applyDialogFont(buttonBar);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The composite has no layout, so the fixed setBounds values below place every widget.
		composite = new Composite(parent,SWT.NONE);
		
		autoSync = new Button(composite,SWT.CHECK);
		autoSync.setBounds(21, 10, 70, 16);
		autoSync.setText(LanguageManager.AUTOSYNC_TITLE);
		autoSync.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Turning auto sync on re-enables every control, except the Outlook radio when
				// Outlook is not installed; turning it off disables all of them.
				if(autoSync.getSelection()){
					autoSync.setSelection(true);
					phoneVsOds.setEnabled(true);	
					if(OdsStatus.isOutlookInstalled()){
						phoneVsOutlook.setEnabled(true);	
					}
					else{
						phoneVsOutlook.setEnabled(false);
					}
					contact.setEnabled(true);
					calendar.setEnabled(true);
					todo.setEnabled(true);
					notes.setEnabled(true);
				}
				else{
					setDisableAll();
				}
			}
			
		});
		
		dataflowGroup = new Group(composite,SWT.NONE);
		dataflowGroup.setBounds(10,32,353,73);
		dataflowGroup.setText(LanguageManager.PREFERENCE_AUTO_SYNC_DATA_FLOW);
		
		phoneVsOds = new Button(dataflowGroup,SWT.RADIO);
		phoneVsOds.setBounds(10, 25, 333, 16);
		phoneVsOds.setText(LanguageManager.SYNC_PC_WITH_PHONE);
				
		phoneVsOutlook = new Button(dataflowGroup,SWT.RADIO);
		phoneVsOutlook.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent arg0) {

				if(phoneVsOutlook.getSelection()){
					phoneVsOds.setSelection(false);
				}
			}
			
		});
		phoneVsOutlook.setBounds(10, 47, 333, 16);
		phoneVsOutlook.setText(LanguageManager.SYNC_PHONE_WITH_OUTLOOK);
		
		dataSelected = new Group(composite,SWT.NONE);
		dataSelected.setText(LanguageManager.PREFERENCE_AUTO_SYNC_DATA_SELECTED);
		dataSelected.setBounds(10, 111, 353, 157);
		
		contact = new Button(dataSelected,SWT.CHECK);
		contact.setBounds(10, 21, 333, 16);
		contact.setText(LanguageManager.CONTACT);
		
		calendar = new Button(dataSelected,SWT.CHECK);
		calendar.setBounds(10, 43, 333, 16);
		calendar.setText(LanguageManager.CALENDAR);
		
		
		todo = new Button(dataSelected,SWT.CHECK);
		todo.setBounds(10, 65, 333, 16);
		todo.setText(LanguageManager.TASK);
		
		notes = new Button(dataSelected,SWT.CHECK);
		notes.setBounds(10, 87, 333, 16);
		notes.setText(LanguageManager.NOTE);
		
		// Must run after every widget exists, since Load2UI sets and disables them.
		initStatus();
		
		return composite ;
	}
	
	private void initStatus(){
		InputStream in = null;
		Properties p = null;
		try {
			in = new BufferedInputStream(
					new FileInputStream(StorePath.autoSyncPath()));
			p = new Properties();
			p.load(in);

			Load2UI(p);

		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(p!=null){
				p.clear();
			}
		}
	}
	
	private void setDisableAll(){
		phoneVsOds.setEnabled(false);			
		phoneVsOutlook.setEnabled(false);		
		contact.setEnabled(false);				
		calendar.setEnabled(false);			
		todo.setEnabled(false);			
		notes.setEnabled(false);
	}
	
	/**
	 * Each key is compared with "1" (or "0" for dataflow), so a missing key or any other value
	 * leaves that box unchecked.
	 */
	private void Load2UI(Properties p){
		String val = null ;
		
		/*isAutoSync*/
		val = p.getProperty("autosync");
		if("1".equals(val)){
			autoSync.setSelection(true);
		}else{
			autoSync.setSelection(false);
		}
		
		/*dataflow*/
		val = p.getProperty("dataflow");
		// A stored Outlook flow "0" is honored only when Outlook is installed; otherwise the page
		// falls back to phoneVsOds.
		if("0".equals(val)  && OdsStatus.isOutlookInstalled()){
			phoneVsOds.setSelection(false);	
			phoneVsOutlook.setSelection(true);	
		}else{
			phoneVsOds.setSelection(true);	
			phoneVsOutlook.setSelection(false);	
		}
		
		/*contact*/
		val = p.getProperty("contact");
		if("1".equals(val)){
			contact.setSelection(true);
		}else{
			contact.setSelection(false);
		}
		
		/*calendar*/
		val = p.getProperty("calendar");
		if("1".equals(val)){
			calendar.setSelection(true);
		}else{
			calendar.setSelection(false);
		}
		
		/*todo*/
		val = p.getProperty("todo");
		if("1".equals(val)){
			todo.setSelection(true);
		}else{
			todo.setSelection(false);
		}
		
		/*notes*/
		val = p.getProperty("notes");
		if("1".equals(val)){
			notes.setSelection(true);
		}else{
			notes.setSelection(false);
		}
		
		//disable all if autoSync is false
		if(autoSync.getSelection()){
			// With auto sync on, the controls keep the enabled state they had at creation, except
			// the Outlook radio when Outlook is absent.
			if(!OdsStatus.isOutlookInstalled()){
				phoneVsOutlook.setEnabled(false);	
			}
		}		
		else{
			setDisableAll();
		}
		
	}
	
	@Override
	protected void performDefaults() {
		super.performDefaults();
		
		// Resets to auto sync off, the phoneVsOds flow and all four types checked, disabling the
		// controls to match; nothing is written until performOk.
		autoSync.setSelection(false);				
		phoneVsOds.setSelection(true);		
		phoneVsOds.setEnabled(false);		
		phoneVsOutlook.setSelection(false);		
		phoneVsOutlook.setEnabled(false);		
		contact.setSelection(true);				
		contact.setEnabled(false);		
		calendar.setSelection(true);			
		calendar.setEnabled(false);
		todo.setSelection(true);					
		todo.setEnabled(false);
		notes.setSelection(true);					
		notes.setEnabled(false);
	}
	
	@Override
	public boolean performOk() {
		// composite is null when the page was never shown, so there are no widgets to read or
		// save.
		if(composite==null){
			return super.performOk();
		}
		// When invalid, the warning is shown, nothing is written, and false is returned so the
		// dialog stays open.
		if(!isFieldsValided()){
			MessageDialog md = new MessageDialog(this.getShell(),LanguageManager.PREFERENCE_AUTO_SYNC_REMINDER,null,LanguageManager.PREFERENCE_AUTO_SYNC_REMINDER_CONTENT,MessageDialog.WARNING,new String[]{LanguageManager.CONTACT_EDITOR_OK},0);
			md.open();
			return false;
		}else{
			setChanges();
		}
		return super.performOk();
	}
	
	private void setChanges() {
		// Values mirror Load2UI: "1" or "0" for each box, and dataflow "1" for phoneVsOds, "0"
		// otherwise.
		Properties p = new Properties() ;
		p.setProperty("autosync", autoSync.getSelection()?"1":"0");
		if(phoneVsOds.getSelection()){
			p.setProperty("dataflow", "1");
		}
		else{
			p.setProperty("dataflow", "0");
		}
		p.setProperty("contact", contact.getSelection()?"1":"0");
		p.setProperty("calendar", calendar.getSelection()?"1":"0");
		p.setProperty("todo", todo.getSelection()?"1":"0");
		p.setProperty("notes", notes.getSelection()?"1":"0");
		
		try {
			PrintStream ps = new PrintStream(new File(StorePath.autoSyncPath()));
			try {
				// Properties.list writes a header line and then key=value lines; load reads them
				// back, and the header becomes an extra key that Load2UI never reads.
				p.list(ps);
			} finally {
				ps.close();
			}
		} catch (FileNotFoundException e) {
			// If the file cannot be created, the error is only printed and nothing is saved, yet
			// performOk still returns super.performOk().
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// valid when auto sync is off or at least one data type is selected
	private boolean isFieldsValided() {	
		// The non-short-circuit | calls every getter; for example, auto sync on with no type
		// checked gives false.
		return  (contact.getSelection() |
				 calendar.getSelection() |
				 todo.getSelection() |
				 notes.getSelection() |
				 !autoSync.getSelection()); 
	}
}
