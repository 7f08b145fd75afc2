/*
 * Specializes the shared contact-method row for web addresses. It supplies eight web type labels
 * and converts between combo positions and URL type codes through
 * ContactFieldConstants.URL_TYPE_INDIES.
 */
package oms.ods.ui.contacts.editor;

import oms.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

public class WebLine extends ContactMethodLine
{

    public WebLine(IEditArea area, Composite parent, int style)
    {
        super(area, parent, style);
    }

    @Override
    protected void assignItems()
    {
        // The label order must match URL_TYPE_INDIES, because getWebType and setWebType treat
        // combo position i as URL_TYPE_INDIES[i].
        items = new String[] {
                ContactFieldConstants.UrlType.HOMEPAGE,
                ContactFieldConstants.UrlType.BLOG,
                ContactFieldConstants.UrlType.PROFILE,
                ContactFieldConstants.UrlType.HOME_WEB,
                ContactFieldConstants.UrlType.WOKR_WEB,
                ContactFieldConstants.UrlType.FTP,
                ContactFieldConstants.UrlType.OTHER_WEB,
                ContactFieldConstants.UrlType.CUSTOM_WEB
        };
    }

    public int getWebType()
    {
        int selectIndex = typeCombo.getSelectionIndex();
        int type = ContactFieldConstants.URL_TYPE_INDIES[selectIndex];
        return type;
    }

    public void setWebType(int type)
    {
        // A code with no match leaves the current selection as it is.
        for (int i = 0; i < ContactFieldConstants.URL_TYPE_INDIES.length; i++)
        {
            if (type == ContactFieldConstants.URL_TYPE_INDIES[i])
            {
                typeCombo.select(i);
                break;
            }
        }
    }

    public boolean checkContent()
    {
        if (!contentText.getText().trim().isEmpty())
            return true;

        return true;
    }

    /**
     * true if no web address has been entered in this line.
     */
    public boolean isNullWeb()
    {
        // Because the text is trimmed first, a line holding only spaces still counts as empty.
        if (!StringUtil.isNullOrEmpty(contentText.getText().trim()))
        {
            return false;
        }
        return true;
    }
}
