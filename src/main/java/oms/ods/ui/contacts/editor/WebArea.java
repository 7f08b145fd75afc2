/*
 * Keeps a vertical stack of web-address rows for a contact editor and tracks them in a list. Rows
 * are added through addLine, either on demand or while addWebDataList replays stored contact
 * methods. A row is removed when it asks its area to drop it. Adding and removing both tell the
 * IEditContainer that the size changed and then relay out the parent, while the checks walk the
 * list and skip disposed rows.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * WebArea manages the web field of the contact.
 * 
 */
public class WebArea extends Composite implements IEditArea
{
    /**
     * Holds every row created by addLine, in creation order; remove takes rows out again.
     */
    private List<WebLine> webLineList;

    private IEditContainer mContainer;

    public WebArea(IEditContainer container, Composite parent, int style)
    {
        super(parent, style);

        this.mContainer = container;
        // The vertical RowLayout places each new row beneath the previous one.
        setLayout(new RowLayout(SWT.VERTICAL));
        initialize();
    }

    private void initialize()
    {
        webLineList = new LinkedList<WebLine>();
    }

    /**
     * add new webLine to the web area.
     */
    public WebLine addLine()
    {
        // The area serves both as the row's owner for remove callbacks and as its SWT parent.
        WebLine web = new WebLine(this, this, SWT.NONE);
        webLineList.add(web);

        // The container is told about the size change, and the parent then relays out so the new
        // row is shown.
        mContainer.areaSizeChanged();
        getParent().layout();

        return web;
    }

    /**
     * check the validation of the content in the web area.
     * 
     * @return true if the web area is ok.
     */
    public boolean checkContent()
    {
        // Returns false at the first live row whose own check fails; an empty list, or a list
        // holding only disposed rows, gives true.
        for (WebLine webLine : webLineList)
        {
            if (!webLine.isDisposed())
            {
                if (!webLine.checkContent())
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * check if the web line is null.
     * 
     */
    public boolean isNullWeb()
    {
        // Returns true only when every live row is empty, so an area with no rows also counts as
        // empty.
        for (WebLine webLine : webLineList)
        {
            if (!webLine.isDisposed())
            {
                if (!webLine.isNullWeb())
                {
                    return false;
                }
            }
        }
        return true;
    }



    public List<WebLine> getWebList()
    {
        // Returns the live list, not a copy, so changes made by callers affect what the checks and
        // remove see.
        return webLineList;
    }

    public void addWebDataList(List<ContactStruct.ContactMethod> contactMethods)
    {
        WebLine line = null;
        boolean isFirst = true;
        // Null or empty input adds no row at all, and the area stays as it was.
        if (contactMethods == null || contactMethods.size() <= 0)
            return;
        // This row is created before any type is examined; if no entry has a type from 0 to 7, it
        // stays empty.
        line = addLine();
        // the first matching entry fills the initial line, later ones get a new line
        for (ContactStruct.ContactMethod contactMethod : contactMethods)
        {
            // Types 0 to 7 are handled alike. For input types 3, 9, 0, the first row takes type 3
            // with its data, 9 is ignored, and a second row is added for type 0.
            switch (contactMethod.getType())
            {
                case 0:
                    if (isFirst)
                    {
                        line.setWebType(0);
                        line.setContent(contactMethod.getData());
                        isFirst = false;
                    }
                    else
                    {
                        line = addLine();
                        line.setWebType(0);
                        line.setContent(contactMethod.getData());
                    }
                    break;
                case 1:
                    if (isFirst)
                    {
                        line.setWebType(1);
                        line.setContent(contactMethod.getData());
                        isFirst = false;
                    }
                    else
                    {
                        line = addLine();
                        line.setWebType(1);
                        line.setContent(contactMethod.getData());
                    }
                    break;
                case 2:
                    if (isFirst)
                    {
                        line.setWebType(2);
                        line.setContent(contactMethod.getData());
                        isFirst = false;
                    }
                    else
                    {
                        line = addLine();
                        line.setWebType(2);
                        line.setContent(contactMethod.getData());
                    }
                    break;
                case 3:
                    if (isFirst)
                    {
                        line.setWebType(3);
                        line.setContent(contactMethod.getData());
                        isFirst = false;
                    }
                    else
                    {
                        line = addLine();
                        line.setWebType(3);
                        line.setContent(contactMethod.getData());
                    }
                    break;
                case 4:
                    if (isFirst)
                    {
                        line.setWebType(4);
                        line.setContent(contactMethod.getData());
                        isFirst = false;
                    }
                    else
                    {
                        line = addLine();
                        line.setWebType(4);
                        line.setContent(contactMethod.getData());
                    }
                    break;
                case 5:
                    if (isFirst)
                    {
                        line.setWebType(5);
                        line.setContent(contactMethod.getData());
                        isFirst = false;
                    }
                    else
                    {
                        line = addLine();
                        line.setWebType(5);
                        line.setContent(contactMethod.getData());
                    }
                    break;
                case 6:
                    if (isFirst)
                    {
                        line.setWebType(6);
                        line.setContent(contactMethod.getData());
                        isFirst = false;
                    }
                    else
                    {
                        line = addLine();
                        line.setWebType(6);
                        line.setContent(contactMethod.getData());
                    }
                    break;
                case 7:
                    if (isFirst)
                    {
                        line.setWebType(7);
                        line.setContent(contactMethod.getData());
                        isFirst = false;
                    }
                    else
                    {
                        line = addLine();
                        line.setWebType(7);
                        line.setContent(contactMethod.getData());
                    }
                    break;
                // Unknown types add nothing and leave isFirst as it was.
                default:
                    break;
            }

        }
    }

    /**
     * remove the WebLine from the WebArea.
     * 
     * @param webLine
     */
    @Override
    public void remove(Composite webLine)
    {
        // Disposes the row before dropping it from the list, then tells the container and relays
        // out the parent, as addLine does.
        webLine.dispose();
        webLineList.remove(webLine);

        mContainer.areaSizeChanged();
        getParent().layout();
    }
}
