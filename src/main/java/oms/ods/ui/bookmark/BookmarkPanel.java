/*
 * Lays out the bookmark screen as a vertical FormLayout stack: the action strip at the top, the
 * bookmark table, a draggable horizontal sash, the middle button strip, and a read-only details
 * box filling the rest. Creation order matters because FormAttachments refer to siblings that must
 * already exist. The sash comes before the middle strip and the table, and the middle strip comes
 * before the details box. The table, details box and both strips are handed to a BookmarkViewer,
 * which loads the data and handles all clicks.
 */
package oms.ods.ui.bookmark;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ODSButton;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;

/**
 * @desc 书签展示面板，包含书签列表、书签详情展示框
 * 
 */
public class BookmarkPanel extends Composite 
{
    private Sash sash = null;
    private Table listPanel = null;
    private BookmarkMiddlePanel middlePanel = null;
    private StyledText details = null;
    
    /**
     * Owns the list behaviour: loading, selection, delete and sync.
     */
    private BookmarkViewer mViewer;
    
    private BookmarkActionPanel actionPanel = null;
    
    private ActionContributionItem phoneSyncItem;
    private DeviceSyncAction phoneSyncAction;

    public BookmarkPanel(Composite parent, int style)
    {
        super(parent, style);
        this.initialize();
        
        createActions();
    }

    private void initialize()
    {
        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 2;
        formLayout.marginLeft = 2;
        formLayout.marginRight = 0;

        this.setLayout(formLayout);

        // Sash first, because the middle strip and the table attach to it. The table comes last
        // because its viewer needs the details box and both strips.
        createSash();

        createMiddlePanel();
        createText();

        createActionPanel();
        createListPanel();
    }

    private void createSash()
    {
        sash = new Sash(this, SWT.HORIZONTAL);
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 0);
        data1.right = new FormAttachment(100, 0);
        // Puts the sash's bottom edge at 67 percent of the panel height: 100*2/3 is 66 in integer
        // arithmetic, plus 1.
        data1.bottom = new FormAttachment(100*2/3+1, 0);
        sash.setLayoutData(data1);
        sash.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // After a drag, the sash is re-attached at the absolute y where it was dropped,
                // replacing the percentage. The parent then re-lays out, so the table above and
                // the middle strip below follow it.
                int y = event.y;
                FormData data = (FormData) sash.getLayoutData();
                data.bottom = new FormAttachment(0, y);

                sash.getParent().layout();

            }
        });
    }
    

    private void createMiddlePanel()
    {
        middlePanel = new BookmarkMiddlePanel(this, SWT.NONE);
        FormData data2 = new FormData();
        data2.height = 40;
        data2.left = new FormAttachment(0, 0);
        data2.right = new FormAttachment(100, 0);
        // Hangs directly below the sash, so moving the sash moves this strip and, through it, the
        // top of the details box.
        data2.top = new FormAttachment(sash, 0);
        middlePanel.setLayoutData(data2);
    }

    private void createText()
    {
        details = new StyledText(this, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
        details.setBackground(Res.getColor("detailsBackgroundColor"));

        FormData data3 = new FormData();
        // Top follows the middle strip and bottom sticks to the panel's bottom edge, so the box
        // stretches over whatever height remains below the strip.
        data3.height = 220;
        data3.left = new FormAttachment(0, 0);
        data3.right = new FormAttachment(100, 0);
        data3.top = new FormAttachment(middlePanel, 0);
        data3.bottom = new FormAttachment(100, 0);
        details.setLayoutData(data3);
        details.setLeftMargin(10);
        details.setTopMargin(10);
        details.setLineSpacing(2);
    }
    
    private void createActionPanel()
    {
        actionPanel = new BookmarkActionPanel(this, SWT.NONE);
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 0);
        data1.right = new FormAttachment(100, 0);
        data1.top = new FormAttachment(0, 0);
        data1.height = 40;
        actionPanel.setLayoutData(data1);
    }

    private void createListPanel()
    {
        listPanel = new Table(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        // Built here because the viewer needs the details box, middle strip and action strip, all
        // of which initialize has already created.
        mViewer = new BookmarkViewer(details, listPanel, middlePanel, actionPanel );

        // 设置列表面板的布局方式
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 0);
        data1.right = new FormAttachment(100, 0);
        // An offset of -1 starts the table one pixel above the action strip's bottom edge,
        // overlapping the two borders.
        data1.top = new FormAttachment(actionPanel, -1);
        // Bottom tracks the sash, so the table grows or shrinks when the sash is dragged.
        data1.bottom = new FormAttachment(sash, 0, SWT.DEFAULT);
        listPanel.setLayoutData(data1);
    }

    /**
     * Wraps a sync action in a contribution item whose mode forces the label text to show
     * alongside the icon.
     */
    private void createActions()
    {
        phoneSyncAction = new DeviceSyncAction();
        phoneSyncItem = new ActionContributionItem(phoneSyncAction);
        phoneSyncItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

    }
    
    /**
     * Action labelled, tooltipped and iconed for device sync from LanguageManager and Res.
     */
    class DeviceSyncAction extends Action
    {
        public DeviceSyncAction()
        {
            super(LanguageManager.BOOKMARK_SYNC_DEVICE, Res.imageDescriptor("sync_icon.png"));
            this.setToolTipText(LanguageManager.BOOKMARK_SYNC_DEVICE_TOOLTIP);
        }

        public void run()
        {

        }
    }
    
    public ODSButton getSyncButton()
    {
        return actionPanel.getSyncButton();
    }
}
