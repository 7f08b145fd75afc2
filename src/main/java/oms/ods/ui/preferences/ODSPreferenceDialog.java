package oms.ods.ui.preferences;

import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;
import oms.ods.ui.TopPanel;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ODSPreferenceDialog extends PreferenceDialog {
    
    
    /**
     * Creates the help control to appear in this dialog's button bar.
     * If a help image is available, a tool bar button with a help tooltip
     * and the image is created; otherwise a help link is created.
     */
    protected Control createHelpControl(Composite parent) {
    	// create help image button
    	Image helpImage = JFaceResources.getImage(DLG_IMG_HELP);
    	// The image button is preferred. The link is the fallback when no help image is
    	// registered.
    	if (helpImage != null){
    		return createHelpImageButton(parent, helpImage);
    	}
    	
    	// create help link
    	return createHelpLink(parent);
    }
    
    /**
     * Create a help image button
     * 
     * @param parent button bar
     * @param helpImage
     */
    private ToolBar createHelpImageButton(Composite parent, Image helpImage) {
    	// The button bar must use a GridLayout. Each added control needs one more column, or the
    	// row wraps.
    	ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		((GridLayout) parent.getLayout()).numColumns++;
		toolBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		// A Cursor is an OS resource that garbage collection does not free, so it is disposed
		// together with the toolbar.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HELP);
	
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				cursor.dispose();
			}
		});
    		
		ToolItem item = new ToolItem(toolBar, SWT.NONE);
    	item.setImage(helpImage);
		item.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
    		
		// Add listener to show help
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				helpPressed();
			}
		});
        
    	return toolBar;
    }
    
    /**
     * Create a help link
     * @param parent button bar
     */
    private Link createHelpLink(Composite parent) {
    	// The button bar must use a GridLayout. Each added control needs one more column, or the
    	// row wraps.
    	Link helpLink = new Link(parent, SWT.WRAP | SWT.NO_FOCUS);
		((GridLayout) parent.getLayout()).numColumns++;
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		helpLink.setLayoutData(data);
		helpLink.setText("<a>" + IDialogConstants.HELP_LABEL + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		helpLink.setToolTipText(IDialogConstants.HELP_LABEL);
		helpLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				helpPressed();
			}
		});
        
        return helpLink;
    }
    
    /**
     * open help file
     */
    protected void helpPressed() {
    	TopPanel.openHelp();
    }
    

    public ODSPreferenceDialog(Shell parentShell, PreferenceManager manager) {
		super(parentShell, manager);
		// Without this, no help control is created in the button bar.
		setHelpAvailable(true);
	}

    
    /*
     * (non-Javadoc)
     * Method declared on PreferenceDialog.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK button at the buttom of PreferenceDialog
        createButton(parent, IDialogConstants.OK_ID, LanguageManager.LABEL_OK, true);
        // create Cancel button at the buttom of PreferenceDialog
        createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.PREFERENCE_CANCEL,
                false);
    }
    
    /**
     * Updates this dialog's visual components.
     * Fired a page change event as well
     */
    protected void update() {
        // Update the title bar
        updateTitle();
        // Update the message line
        updateMessage();
        // Listeners are told after the title and message reflect the new page.
        firePageChanged(new PageChangedEvent(this, getCurrentPage()));
    }
    
    /**
     * Set title of ODSPreferenceDialog
     * @param newShell Shell of ODSPreferenceDialog
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(LanguageManager.PREFERENCE_PAGE_TITLE);
    }

    protected void cancelPressed() {
    	// A node's page stays null until that page has been shown, and then it is not checked at
    	// all.
    	IPreferenceNode basicNode = getPreferenceManager().find("basic");
    	IPageSaving basicPrefSaving = null;
    	IPreferencePage basicPage = null;
    	if(null != basicNode) {
    		basicPage = basicNode.getPage();
    		if(null != basicPage) {
    			// Every page under "basic", "sync" and "proxy" must implement IPageSaving, or this
    			// cast throws ClassCastException.
    			basicPrefSaving = (IPageSaving)basicPage;
    		}
    	}
    	
    	IPreferenceNode syncNode = getPreferenceManager().find("sync");
    	IPageSaving syncPrefSaving = null;
    	IPreferencePage syncPage = null;
    	if(null != syncNode) {
    		syncPage = syncNode.getPage();
    		if(null != syncPage) {
    			syncPrefSaving = (IPageSaving)syncPage;
    		}
    	}
    	
    	IPreferenceNode proxyNode = getPreferenceManager().find("proxy");
    	IPageSaving proxyPrefSaving = null;
    	IPreferencePage proxyPage = null;
    	if(null != proxyNode) {
    		proxyPage = proxyNode.getPage();
    		if(null != proxyPage) {
    			proxyPrefSaving = (IPageSaving)proxyPage;
    		}
    	}

    	boolean needSaveBasic = (null != basicPrefSaving) && basicPrefSaving.needSave();
    	boolean needSaveSync = (null != syncPrefSaving) && syncPrefSaving.needSave();
    	boolean needSaveProxy = (null != proxyPrefSaving) && proxyPrefSaving.needSave();
    	
    	/*
    	 * if there are changes in some preference page, a dialog 
    	 * will popup to notify user to decide save or not. otherwise
    	 * cancel button will simply close the dialog.
    	 */
    	if(needSaveBasic || needSaveSync || needSaveProxy) {
    		
    		ODSMessageDialog dialog = new ODSMessageDialog(
    				getShell(), 
    				LanguageManager.INFO, 
    				null,
    				LanguageManager.PREFERENCE_INQUIRY_SAVE,
    				MessageDialog.QUESTION, 
    				new String[] {LanguageManager.Label_Yes, LanguageManager.Label_No}, 
    				0);
    		
    		// Index 0 is Yes. No falls through and closes without saving.
    		if(0 == dialog.open()) { 
    			// Pages are saved in the order basic, sync, proxy. If one fails, the dialog stays
    			// open, and the pages before it are already saved.
    			if(needSaveBasic && !basicPage.performOk()) {
    				return;
    			}
    			if(needSaveSync && !syncPage.performOk()) {
    				return;
    			}
    			if(needSaveProxy && !proxyPage.performOk()) {
    				return;
    			}
    		}
    	}
    	super.cancelPressed();
    }

    
	@Override
	public boolean close() {
		return super.close();
	}
}
