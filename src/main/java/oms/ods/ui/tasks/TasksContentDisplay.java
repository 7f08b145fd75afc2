/*
 * Connects the task view to the host's content-display contract by creating an empty bordered
 * items pane and a TasksPanel content view, then forwarding listener registration and the sync
 * button to that panel. createContentView must run before registerDBListener or getSyncButton,
 * because both dereference mContentView without a null check.
 */
package oms.ods.ui.tasks;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.ODSButton;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TasksContentDisplay implements IContentDisplay {
	private TasksPanel mContentView;
	private Composite mItemsView;

	@Override
	public Composite createItemsView(Composite parent) {
		mItemsView = new Composite(parent, SWT.BORDER);
		return mItemsView;
	}

	@Override
	public void createToolbar(ToolBarManager manager) {
	}

	@Override
	public void dispose() {
		// Each view is disposed only if it was created, so calling this before either create
		// method does nothing.
		if (mContentView != null) {
			mContentView.dispose();
		}
		if (mItemsView != null) {
			mItemsView.dispose();
		}
	}

	@Override
	public String getName() {
		return LanguageManager.TASK;
	}

	@Override
	public Composite createContentView(Composite parent, MainFrameLayout layout) {
		mContentView = new TasksPanel(parent, SWT.NONE, layout);
		return mContentView;
	}

	@Override
	public void registerDBListener() {
		mContentView.registerDBListener();
	}

	@Override
	public ODSButton getSyncButton() {
		return mContentView.getSyncButton();
	}
}
