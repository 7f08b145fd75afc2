/*
 * Plugs the bookmark screen into the application's content-display contract. It creates an empty
 * bordered items view and a BookmarkPanel as the content view, names the screen from
 * LanguageManager, and reaches the sync button through the panel. Both composites are kept in
 * fields so dispose can free them; each is checked for null because either may not have been
 * created yet. registerDBListener only switches off the change listeners of the other data stores.
 */
package oms.ods.ui.bookmark;

import oms.ods.language.LanguageManager;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.email.EmailOperator;
import oms.ods.syncml.datastore.mms.MmsOperator;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.sms.SmsOperator;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.ODSButton;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BookmarkContentDisplay implements IContentDisplay
{
    private BookmarkPanel mContentView;
    private Composite mItemsView;

    @Override
    public Composite createItemsView(Composite c)
    {     
        // Kept in a field so dispose can release it; nothing is placed in it here.
        mItemsView = new Composite(c, SWT.BORDER);
        
        return mItemsView;
    }

    /**
     * Adds no toolbar items; the bookmark actions are the panels' own buttons.
     */
    @Override
    public void createToolbar(ToolBarManager tbm)
    {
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
        return LanguageManager.BOOKMARK;
    }

    @Override
    public Composite createContentView(Composite c, MainFrameLayout frame)
    {
        mContentView = new BookmarkPanel(c, SWT.NONE);
        return mContentView;
    }

    @Override
    public void registerDBListener()
    {
        // no bookmark viewer listens, so only the others are unregistered
        ContactsOperator.instance().unRegesterChangeListener();
        TasksOperator.instance().unRegesterChangeListener();
        EventOperator.instance().unRegesterChangeListener();
        SmsOperator.instance().unRegesterChangeListener();
        MmsOperator.instance().unRegesterChangeListener();
        NotesOperator.instance().unRegesterChangeListener();
        EmailOperator.instance().unRegesterChangeListener();
    }
    
    /**
     * Delegates to the panel, so createContentView must have run first, or mContentView is still
     * null.
     */
    @Override
    public ODSButton getSyncButton()
    {
        return mContentView.getSyncButton();
    }

}
