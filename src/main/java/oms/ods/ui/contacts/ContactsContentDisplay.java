/*
 * Supplies the contacts section to the main frame. createItemsView builds a side column with a
 * search box and two buttons, and createContentView builds the ContactsPanel and takes its search
 * provider. The toolbar, the database listener and the sync button all come from that panel. The
 * button handlers and the panel-based methods rely on createContentView having run, since
 * searchProvider and mContentView are set only there.
 */
package oms.ods.ui.contacts;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.ODSButton;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ContactsContentDisplay implements IContentDisplay {
	private ContactsPanel mContentView;
	private Composite mItemsView;
	/**
	 * Set in createContentView; the search buttons call it when clicked.
	 */
	private ISearchProvider searchProvider;
	
	public ContactsContentDisplay()
	{

	}

	/**
	 *  This generates the search content. 
	 */
	@Override
	public Composite createItemsView(Composite parent) {
    	    
		mItemsView = new Composite( parent, SWT.BORDER );
		FormLayout fl = new FormLayout();
		// Five-pixel margins on every side and five pixels between attached controls.
		fl.marginTop = 5;
		fl.marginLeft = 5;
		fl.marginRight = 5;
		fl.marginBottom = 5;
		fl.spacing = 5;
		
		mItemsView.setLayout( fl );
		
		//Add search title
		Label title = new Label(mItemsView, SWT.CENTER);
		title.setText(LanguageManager.CONTACT_SEARCH);
		
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		title.setLayoutData(fd);
    	
		//Add search edit box
		final Text searchText = new Text(mItemsView, SWT.BORDER);
	    fd = new FormData();
	    fd.left = new FormAttachment(0, 0);
	    fd.right = new FormAttachment(100, 0);
	    fd.top = new FormAttachment(title, 0);
	    searchText.setLayoutData(fd);
	    searchText.setToolTipText(LanguageManager.CONTACT_SEARCH_TOOLTIP);
	     
	    //Add search button
	    final Button searchBtn = new Button(mItemsView, SWT.PUSH);
	    fd = new FormData();
	    // The search button takes the right half from 50% of the width, and the show-all button
	    // fills from the left edge up to the search button, so the two share one row under the
	    // text box.
	    fd.left = new FormAttachment(50, 0);
	    fd.right = new FormAttachment(100, 0);
	    fd.top = new FormAttachment(searchText, -1);
	    searchBtn.setLayoutData(fd);
	    searchBtn.setText(LanguageManager.CONTACT_SEARCH_BUTTON_TEXT);

	    //Add show button
	    final Button showAllBtn = new Button(mItemsView, SWT.PUSH);
	    fd = new FormData();
	    fd.left = new FormAttachment(0, 0);
	    fd.right = new FormAttachment(searchBtn, 0);
	    fd.top = new FormAttachment(searchText, -1);
	    showAllBtn.setLayoutData(fd);
	    showAllBtn.setText(LanguageManager.CONTACT_SHOW_ALL_BUTTON_TEXT);
	    
		searchBtn.addSelectionListener(new SelectionAdapter(){
			@Override
    		public void widgetSelected(SelectionEvent e){
				// Sends the box's current text, which may be empty, to the provider.
				searchProvider.search(searchText.getText());
    		}
		});
	    
		showAllBtn.addSelectionListener(new SelectionAdapter(){
			@Override
    		public void widgetSelected(SelectionEvent e){
				// Calls showAll on the provider; the typed text is not used.
				searchProvider.showAll();
    		}
		});


    	return mItemsView;
	}
	
	@Override
	public void createToolbar(ToolBarManager toolBarManager) {
	    
		// Adds each toolbar action the content view returns, in the order given.
		for(ActionContributionItem item : mContentView.getToolBarActions())
	        toolBarManager.add(item);
	}

	@Override
	public void dispose() {
		// Either view may not have been created, so each is disposed only if it exists.
		if( mContentView != null )
		{
			mContentView.dispose();
		}
		if( mItemsView != null )
		{
			mItemsView.dispose();
		}
	}

	@Override
	public String getName() {
		return LanguageManager.CONTACT;
	}

	@Override
	public Composite createContentView(Composite parent, MainFrameLayout frameLayout) {
		mContentView = new ContactsPanel(parent, SWT.NONE, frameLayout);
		// The provider is taken from the new panel, so searches go to the content view created
		// last.
		this.searchProvider = mContentView.getSearchProvider();
		return mContentView;
	}
	
	@Override
    public void registerDBListener()
    {
	    // Delegates to the content view, so createContentView must run first; getSyncButton below
	    // has the same need.
	    mContentView.registerDBListener();
    }

	@Override
	public ODSButton getSyncButton()
    {
        return mContentView.getSyncButton();
    }
}
