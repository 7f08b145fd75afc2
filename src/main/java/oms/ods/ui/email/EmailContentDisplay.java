/*
 * Plugs the email view into the main frame through IContentDisplay by creating an EmailPanel and
 * forwarding toolbar, database-listener and sync-button requests to it. createContentView must run
 * first, because those forwarding methods use the stored panel without a null check. dispose
 * checks both views and frees whichever exist.
 */
package oms.ods.ui.email;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.ODSButton;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class EmailContentDisplay implements IContentDisplay
{
    private EmailPanel mContentView;
    
    private Composite mItemsView;
    
    @Override
    public Composite createItemsView(Composite parent)
    {
        return null;
    }

    @Override
    public void createToolbar(ToolBarManager manager)
    {
        // add the panel's tool bar actions to the tool bar.
        for (ActionContributionItem item : mContentView.getToolBarActions())
        {
            manager.add(item);
        }
    }

    @Override
    public void dispose()
    {
        if (mContentView != null)
        {
            mContentView.dispose();
        }
        
        if (mItemsView != null)
        {
            mItemsView.dispose();
        }
    }

    @Override
    public String getName()
    {
        // The tab name comes from the localized EMAIL string.
        return LanguageManager.EMAIL;
    }

    @Override
    public Composite createContentView(Composite parent, MainFrameLayout layout)
    {
        mContentView = new EmailPanel(parent, SWT.NONE, layout);
        
        return mContentView;
    }

    @Override
    public void registerDBListener()
    {
        mContentView.registerDBListener();
    }

    @Override
    public ODSButton getSyncButton()
    {
        return mContentView.getSyncButton();
    }

}
