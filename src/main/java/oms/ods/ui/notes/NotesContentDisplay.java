/*
 * Plugs the notes view into the main frame as an IContentDisplay. createContentView builds a
 * NotesPanel, and registerDBListener and getSyncButton delegate to it, so createContentView must
 * run first. The items view is an empty bordered composite, and dispose releases whichever of the
 * two views exist.
 */
package oms.ods.ui.notes;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.ODSButton;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NotesContentDisplay implements IContentDisplay{

	private NotesPanel mContentView;
	
	private Composite mItemsView;
	
	public Composite createItemsView(Composite parent) {
		mItemsView = new Composite(parent,SWT.BORDER);
		return mItemsView;
	}

	/**
	 * No toolbar entries are added for notes.
	 */
	public void createToolbar(ToolBarManager toolbar) {
		
	}

	public void dispose() {
		if (mContentView != null) mContentView.dispose();
		if (mItemsView != null) mItemsView.dispose();
	}

	public String getName() {
		return LanguageManager.NOTE;
	}

	public Composite createContentView(Composite parent, MainFrameLayout layout) {
		mContentView = new NotesPanel(parent, SWT.NONE, layout);
		return mContentView;
	}

	public void registerDBListener() {
		mContentView.registerDBListener();		
	}

	public ODSButton getSyncButton() {
		return mContentView.getSyncButton();
	}
}
