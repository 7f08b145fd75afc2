/*
 * Drives the bookmark screen. It loads every bookmark from BookmarkOperator into a two-column
 * table, shows the selected one in the details box, and reacts to the delete button, the Delete
 * key and the sync button. Data flows from loadAll into bookmarkList and then into m_arrBookmark,
 * which is both the table input and the lookup by row index, so rows and array positions must keep
 * the same order. After each delete or finished sync, the data is reloaded and the delete button's
 * state is recomputed from the selection. Both button strips report to this object through its
 * action method.
 */
package oms.ods.ui.bookmark;

import java.sql.SQLException;
import java.util.List;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.bookmark.BookmarkOperator;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.SyncOperationUI;
import oms.util.StringUtil;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class BookmarkViewer
implements
SelectionListener, ISourceToolBarListener, KeyListener
{
    /**
     * Column indices used by the label provider; only the first two get table columns in
     * buildAndLayoutTable.
     */
    private static final int COLUMN_TITLE = 0;
    private static final int COLUMN_URL = 1;
    private static final int COLUMN_MODIFIED_TIME = 2;
    private TableViewer viewer;
    private StyledText bookmarkDetails = null;
    private Font detailsFont = null;
    /**
     * Ensures the MeasureItem listener is added once, not on every loadData.
     */
    private boolean measureListenerAdded = false;
    
    
    private BookmarkActionPanel mActionPanel;
    private BookmarkMiddlePanel mMiddlePanel;
   
    /**
     * m_arrBookmark mirrors bookmarkList in the same order, so table row i is m_arrBookmark[i].
     */
    private List<BookmarkStruct> bookmarkList;
    private BookmarkStruct[]  m_arrBookmark;
    
    public BookmarkViewer(StyledText details, 
            Table listPanel,       
            BookmarkMiddlePanel middlePanel,    
            BookmarkActionPanel actionPanel)
    {

        bookmarkDetails = details;        

        mMiddlePanel = middlePanel;
        mActionPanel = actionPanel;
        // Both panels report their button codes to this viewer's action method.
        mMiddlePanel.setListener(this);
        mActionPanel.setListener(this);
        
        // Providers are attached before loadData because setInput needs a content provider to
        // build the rows.
        viewer = buildAndLayoutTable(listPanel);
        attachContentProvider(viewer);
        attachLabelProvider(viewer);
        listPanel.addSelectionListener(this);
        listPanel.addKeyListener(this);
        
        // Initial load; the toolbar update then disables delete, since nothing is selected yet.
        loadData();
        updateToolBarStatus();
    }
    
    
    /**
     * Reloads from the store without touching the details box or the buttons; callers update the
     * toolbar themselves.
     */
    void refresh()
    {

        loadData();
    }
    
    private void loadData()
    {
        try
        {
            // If loadAll throws, the exception is only printed and the previous list, array and
            // table contents stay as they were.
            bookmarkList = BookmarkOperator.instance().loadAll();
            m_arrBookmark = new BookmarkStruct[bookmarkList.size()];
            bookmarkList.toArray(m_arrBookmark);

            // The content provider returns this array unchanged, so row order equals array order.
            viewer.setInput(m_arrBookmark);
            
            // 固定行高
            if (!measureListenerAdded)
            {
                viewer.getTable().addListener(SWT.MeasureItem, new Listener() {
                    public void handleEvent(Event event) {
                        // Forces every row to 24 pixels high.
                        event.height = 24;

                    }
                });
                measureListenerAdded = true;
            }
            // 奇数行设置背景色
            TableItem[] list =   viewer.getTable().getItems();
            Color background = Res.getColor("tableBackgroundColor");
            // Shades rows at odd indices, that is the second, fourth, sixth and so on, after each
            // load.
            for(int i = 0; i < list.length; i ++)
            {
                if(i % 2 != 0)
                {
                    list[i].setBackground(background);
                    
                }
            }


        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    private void attachLabelProvider(TableViewer viewer)
    {
        // Columns 0 and 1 show the struct's title and URL. Any index outside the three known
        // columns gets a localized invalid-column label followed by the index.
        viewer.setLabelProvider(new ITableLabelProvider(){

            public Image getColumnImage(Object element, int columnIndex)
            {
                return null;
            }

            public String getColumnText(Object element, int columnIndex)
            {
                switch(columnIndex)
                {
                case COLUMN_TITLE:
                    return  ((BookmarkStruct)element).getTitle();       
                case COLUMN_URL:
                    return ((BookmarkStruct)element).getUrl();
                case COLUMN_MODIFIED_TIME:
                    return "TODO COLUMN";
                default:
                    return LanguageManager.BOOKMARK_INVALID_COLUMN + ": " + columnIndex; 
                }
            }

            public void addListener(ILabelProviderListener listener)
            {
                //do nothing
                
            }

            public void dispose()
            {
                //do nothing
                
            }

            public boolean isLabelProperty(Object element, String property)
            {
                return false;
            }

            public void removeListener(ILabelProviderListener listener)
            {
                //do nothing
                
            }});
    }


    /**
     * getElements casts the input to Object[], so setInput must be given an array such as
     * m_arrBookmark.
     */
    private void attachContentProvider(TableViewer viewer)
    {
        viewer.setContentProvider(new IStructuredContentProvider(){

            public Object[] getElements(Object inputElement)
            {
                return (Object[])inputElement;
            }

            public void dispose()
            {
                
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
                
            }});
    }

    private TableViewer buildAndLayoutTable(Table listPanel)
    {
        // Wraps the existing table instead of creating a new one.
        final TableViewer st = new TableViewer(listPanel);
        
        TableLayout layout = new TableLayout();
        // Two equal-weight (50/50) resizable columns with a 75-pixel minimum each, for title and
        // URL.
        layout.addColumnData(new ColumnWeightData(50, 75, true));
        layout.addColumnData(new ColumnWeightData(50, 75, true));
        listPanel.setLayout(layout);
        
        new TableColumn(listPanel, SWT.LEFT).setText(LanguageManager.BOOKMARK_TITLE);
        new TableColumn(listPanel, SWT.LEFT).setText(LanguageManager.BOOKMARK_URL);
        listPanel.setHeaderVisible(true);
        
        return st;
    }


    /**
     * 工具条在不同的状态下的各种按钮的显示效果
     */
    private void updateToolBarStatus()
    {
        // One or more selected rows enable delete; only an empty selection disables it, so the
        // multi-selection branch acts like the single one.
        int[] selectedIndices = viewer.getTable().getSelectionIndices();
        if (selectedIndices.length == 1)
        {
            mMiddlePanel.enable(BookmarkMiddlePanel.ACTION_DELETE);
        }
        else if (selectedIndices.length == 0)
        {
            mMiddlePanel.disable(BookmarkMiddlePanel.ACTION_DELETE);
        }
        else
        {
            mMiddlePanel.enable(BookmarkMiddlePanel.ACTION_DELETE);
        }
    }
    

    /**
     * 删除
     */
    private void handleDelete()
    {
        // Indices are read once before deleting and index into m_arrBookmark, which is not rebuilt
        // until loadData below, so each delete in the loop leaves the remaining positions
        // unchanged.
        int[] selectedIndices = viewer.getTable().getSelectionIndices();
        try
        {
            for(int i : selectedIndices)
            {
                BookmarkOperator.instance().delete(m_arrBookmark[i].getId());
            }
            // Clears the details box because the shown bookmark may be gone. This is skipped when
            // a delete throws, since the exception jumps to the catch.
            bookmarkDetails.setText("");
        } catch (SQLException e)
        {
            e.printStackTrace();
        }

        // Reloads and recomputes button state even after a failure, so the table shows what the
        // store now holds.
        loadData();
        updateToolBarStatus();    
    }
    
    private void handleEdit()
    {

    }
    
    public void widgetDefaultSelected(SelectionEvent e)
    {

        if(e.getSource() instanceof Table)
        {
        }
        updateToolBarStatus();
        
    }

    public void widgetSelected(SelectionEvent e)
    {

        if(e.getSource() instanceof Table)
        {
            // -1 means no row is selected; the method then returns before touching the details or
            // the buttons.
            int selectedIndex = viewer.getTable().getSelectionIndex();
            if(selectedIndex < 0)
            {
                return;
            }
            
            showBookmarkDetails(m_arrBookmark[selectedIndex]);
            updateToolBarStatus();
        }
        
    }
    
    private void showBookmarkDetails(BookmarkStruct bs)
    {
    
        bookmarkDetails.setText(""); //$NON-NLS-1$

        // A null struct leaves the box empty.
        if(null == bs)
        {
            return;
        }

        // Missing or empty fields are skipped, so a bookmark with neither title nor URL shows
        // nothing.
        if (!StringUtil.isNullOrEmpty(bs.getTitle()))
        {
            bookmarkDetails.append(LanguageManager.BOOKMARK_TITLE+ ":" +  bs.getTitle()+ "\n");
        }

        if (!StringUtil.isNullOrEmpty(bs.getUrl()))
        {
            bookmarkDetails.append(LanguageManager.BOOKMARK_URL + ":" + bs.getUrl() + "\n");
        }

        // Builds a font 5/4 the height of the box's current font; for example, a 10-point font
        // gives 12, because 50/4 is truncated.
        FontData fontData = bookmarkDetails.getFont().getFontData()[0];
        Font font = new Font(bookmarkDetails.getDisplay(), fontData.getName(), fontData.getHeight() * 5 / 4, fontData.getStyle());
       
        
        StyleRange[] styleRange = new StyleRange[1];
        styleRange[0] = new StyleRange();
        styleRange[0].font = font;
        styleRange[0].fontStyle = SWT.NORMAL;

        // One range from offset 0 over the full text length applies the larger font to everything
        // appended above.
        int[] ranges =
            new int[]
                    { 0, bookmarkDetails.getText().length()
                    };
        
        bookmarkDetails.setStyleRanges(ranges, styleRange);
        // The previous font is disposed only after the new ranges replace the old ones, so the box
        // never uses a disposed font. The newest font stays in detailsFont until the next call.
        if (detailsFont != null)
        {
            detailsFont.dispose();
        }
        detailsFont = font;
    }

    @Override
    public void action(int action)
    {
        // Codes from both strips share this switch; ACTION_NONE and unknown codes are ignored.
        switch (action)
        {
        case BookmarkMiddlePanel.ACTION_DELETE:
            handleDelete();
            break;
        case BookmarkActionPanel.ACTION_SYNC:
            handleSync();
            break;
        }
        
    }
    
    private void handleSync()
    {
        SyncOperationUI syncOpUI = new SyncOperationUI(1);
        // Requests a sync of the bookmark data type only.
        String[] dataTypes = new String[]{"./bookmark"};
        syncOpUI.sync(viewer.getTable().getShell(), dataTypes, new ISyncOperatorListener() {

            @Override
            public void syncEnd(boolean bCommitSuccess,
                    int reason, List<SyncEndResult> reasonList)
            {
                // asyncExec runs the reload and toolbar update on the UI thread, which SWT
                // requires for widget access, whatever thread reports the end of the sync.
                viewer.getTable().getDisplay().asyncExec(new Runnable(){

                    @Override
                    public void run()
                    {
                        refresh();
                        updateToolBarStatus();                        
                    }});
                
            }

            @Override
            public void releaseRefreshForbidden()
            {                
            }});
    }

    public void keyPressed(KeyEvent e)
    {
        
        
    }

    public void keyReleased(KeyEvent e)
    {
        // Delete acts on key release, and only when at least one row is selected.
        if(viewer.getTable().getSelectionCount() > 0)
        {
            if(e.keyCode == (SWT.DEL))
            {
                handleDelete();
            }

        }
        
    }
    
}
