/*
 * Supplies the messaging view through IContentDisplay: a bordered items pane with a title row, and
 * a MessagePanel as the content view. registerDBListener and getSyncButton are passed on to that
 * panel, so createContentView must run before either of them.
 */
package oms.ods.ui.messages;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.ODSButton;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MessagingContentDisplay implements IContentDisplay{
	private MessagePanel mContentView;
	private Composite mItemsView;

	@Override
	public Composite createItemsView(Composite parent) {
		// Only the 20-pixel title label is added; the composite has no other children here.
		mItemsView = new Composite(parent, SWT.BORDER);
		FormLayout layout = new FormLayout();
		mItemsView.setLayout(layout);
		
		Label title = new Label(mItemsView, SWT.CENTER);
		FormData fdTitle = new FormData();
		fdTitle.height = 20;
		fdTitle.top = new FormAttachment(0,0);
		fdTitle.left = new FormAttachment(0,0);
		fdTitle.right = new FormAttachment(100,0);
		title.setLayoutData(fdTitle);
		title.setText(LanguageManager.MESSAGE_FOLDERS);
		
		
		return mItemsView;
	}

	@Override
	public void createToolbar(ToolBarManager toolbar) {
	}
	
	@Override
	public void dispose() {
		// Each view is disposed only if it was created, so dispose may be called before either
		// create method.
		if(mContentView != null){
			mContentView.dispose();
		}
		if(mItemsView != null){
			mItemsView.dispose();
		}
	}

	@Override
	public String getName() {
		return LanguageManager.MESSAGING;
	}

	@Override
	public Composite createContentView(Composite parent,MainFrameLayout layout) {
		mContentView = new MessagePanel(parent, SWT.NONE,layout);
		return mContentView;
	}
	
	@Override
	public void registerDBListener(){
		mContentView.registerDBListener();
	}

	@Override
	public ODSButton getSyncButton(){
		return mContentView.getSyncButton();
	}
}
