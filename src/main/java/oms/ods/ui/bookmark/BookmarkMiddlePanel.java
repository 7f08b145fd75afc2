/*
 * Builds the strip between the bookmark list and the details box, with one delete button filling
 * the strip's height on the left. Clicks and default selections both go through one dispatcher. It
 * reports ACTION_DELETE, or ACTION_NONE for any other widget, to the optional listener. enable and
 * disable look the button up by action code, so BookmarkViewer can switch delete on or off as the
 * selection changes.
 */
package oms.ods.ui.bookmark;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * @desc 书签管理面板下的中间按钮面板
 * 
 */
public class BookmarkMiddlePanel extends Composite implements SelectionListener
{
    /**
     * ACTION_DELETE is 2, distinct from BookmarkActionPanel.ACTION_SYNC (1), because
     * BookmarkViewer handles both panels' codes in one switch.
     */
    public final static int ACTION_NONE = 0;
    
    //删除
    public final static int ACTION_DELETE = 2;
    
    private ODSButton btnDelete;

    ISourceToolBarListener listener;
    
    public void setListener(ISourceToolBarListener listener)
    {
        this.listener = listener;
    }

    public BookmarkMiddlePanel(Composite parent, int style)
    {
        super(parent, style);
        
        setBackgroundImage(Res.image("middle_panel_bg.png"));
        
        this.setLayout(new FormLayout());

        btnDelete = ODSButtonFactory.createActionButton(this, SWT.NONE, Res.image("icon_delete.png"), LanguageManager.BOOKMARK_DELETE);
        FormData data = new FormData();
        // Left, top and bottom attachments stretch the button over the full height of the 40-pixel
        // strip; only its width is fixed, at 98.
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        data.width = 98;
        btnDelete.setToolTipText(LanguageManager.BOOKMARK_DELETE_TOOLTIP);
        btnDelete.setLayoutData(data);
        btnDelete.addSelectionListener(this);
    }

    /**
     * Empty override keeps SWT's subclass check from rejecting this Composite subclass.
     */
    @Override
    protected void checkSubclass()
    {
    }
    
    private void selectedButton(SelectionEvent event)
    {
        int m_action = ACTION_NONE;

        if(event.widget == btnDelete)
        {
            m_action = ACTION_DELETE;
        }

        // With no listener set, the click is ignored.
        if(listener != null)
        {
            listener.action(m_action);
        }
    }
    
    public void widgetDefaultSelected(SelectionEvent event)
    {
        selectedButton(event);
    }

    public void widgetSelected(SelectionEvent event)
    {
        selectedButton(event);
    }
    
    public void enable(int type)
    {   
        getActionButton(type).setEnabled(true);
    }
    
    public void disable(int type)
    {
        getActionButton(type).setEnabled(false);
    }
    
    /**
     * Only ACTION_DELETE maps to a button; any other code returns null.
     */
    private ODSButton getActionButton(int type)
    {
        ODSButton btn = null;
        
        switch (type)
        {
        case ACTION_DELETE:
            btn = btnDelete;
            break;
        }
        
        return btn;

    }
}
