/*
 * Contract each data-type view implements so the main frame can build its content, item list and
 * toolbar, and later dispose it.
 */
package oms.ods.ui;

import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;

public interface IContentDisplay {
	void registerDBListener();
	Composite createContentView(Composite parent, MainFrameLayout layout);
	Composite createItemsView(Composite parent);
	void createToolbar(ToolBarManager toolBarManager);
	void dispose();
	ODSButton getSyncButton();
	String getName();
}
