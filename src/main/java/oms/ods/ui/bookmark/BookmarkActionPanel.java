/*
 * Builds the top action strip of the bookmark screen, which holds one sync button anchored to the
 * upper right. Clicks on it are turned into an action code and passed to whichever
 * ISourceToolBarListener was set. Both selection callbacks go through one dispatcher, so a click
 * and a default selection report the same code. The listener is optional; until setListener is
 * called, clicks are dropped.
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
 * @desc 书签管理面板中的动作区
 * 
 */
public class BookmarkActionPanel extends Composite implements SelectionListener
{
    /**
     * Action codes sent to the listener; ACTION_SYNC is 1 so it stays distinct from
     * BookmarkMiddlePanel.ACTION_DELETE (2), since BookmarkViewer receives both panels' codes
     * through one action method.
     */
    public final static int ACTION_NONE = 0;
    
    //同步按钮
    public final static int ACTION_SYNC = 1;
    
    private ODSButton btnSyncDevice;
        
    ISourceToolBarListener listener;
    
    public void setListener(ISourceToolBarListener listener)
    {
        this.listener = listener;
    }

    public BookmarkActionPanel(Composite parent, int style)
    {
        super(parent, style);
        
        setBackgroundImage(Res.image("action_panel_bg.png")); //$NON-NLS-1$
        
        this.setLayout(new FormLayout());
        
        //同步按钮
        btnSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.BOOKMARK_SYNC_DEVICE);
        FormData data = new FormData();
        // Pins the button 5 pixels in from the right edge and 8 from the top, at a fixed 110 by 25
        // size, which fits inside the 40-pixel-high strip BookmarkPanel gives this panel.
        data.right = new FormAttachment(100, -5);
        data.top = new FormAttachment(0, 8);
        data.height = 25;
        data.width = 110;
        btnSyncDevice.setLayoutData(data);
        btnSyncDevice.setToolTipText(LanguageManager.BOOKMARK_SYNC_DEVICE_TOOLTIP);
        btnSyncDevice.addSelectionListener(this);
    }

    /**
     * Empty override keeps SWT's subclass check from rejecting this Composite subclass.
     */
    @Override
    protected void checkSubclass()
    {
    }
    
    /**
     * Maps the event's widget to an action code; an event from any other widget yields
     * ACTION_NONE, which is still passed on.
     */
    private void selectedButton(SelectionEvent event)
    {
        int m_action = ACTION_NONE;
        //同步按钮
        if(event.widget == btnSyncDevice)
        {
            m_action = ACTION_SYNC;
        }
        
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
    
    private ODSButton getActionButton(int type)
    {
        ODSButton btn = null;
        
        return btn;

    }

    /**
     * Lets BookmarkPanel and BookmarkContentDisplay return this button from their own
     * getSyncButton.
     */
    public ODSButton getSyncButton()
    {
        return btnSyncDevice;
    }
}
