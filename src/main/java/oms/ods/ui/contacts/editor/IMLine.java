/*
 * Validates and reads one instant-messaging row. It converts between the type combo's selection
 * index and a stored protocol code through ContactFieldConstants.IM_TYPE_INDEXS, and applies a
 * format check chosen by the label of the selected type.
 */
package oms.ods.ui.contacts.editor;

import oms.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

public class IMLine extends ContactMethodLine {

    public IMLine(IEditArea mEditArea, Composite parent, int style) {
        super(mEditArea, parent, style);
    }

    @Override
    protected void assignItems() {
        // 获取IM类型列表
        items = new String[] { ContactFieldConstants.IMType.AIM, ContactFieldConstants.IMType.MSN,
                ContactFieldConstants.IMType.YAHOO, ContactFieldConstants.IMType.SKYPE,
                ContactFieldConstants.IMType.QQ, ContactFieldConstants.IMType.GTALK,
                ContactFieldConstants.IMType.ICQ, ContactFieldConstants.IMType.JABBER,
                ContactFieldConstants.IMType.FETION, ContactFieldConstants.IMType.NETMEETING,
                ContactFieldConstants.IMType.CUSTOM };
    }

    public int getIMType() {
        int selectedIndex = typeCombo.getSelectionIndex();
        // The selected index is used directly as a position in IM_TYPE_INDEXS; with no selection
        // it is -1 and cannot index the array.
        return ContactFieldConstants.IM_TYPE_INDEXS[selectedIndex];
    }

    public void setIMType(int imType) {
        // This is a linear search, so a code that is not in IM_TYPE_INDEXS leaves the selection as
        // it was.
        for (int i = 0; i < ContactFieldConstants.IM_TYPE_INDEXS.length; i++) {
            if (imType == ContactFieldConstants.IM_TYPE_INDEXS[i]) {
                typeCombo.select(i);
                break;
            }
        }
    }

    public boolean checkContent() {
        String content = contentText.getText().trim();
        // The check is chosen by comparing the combo's visible text with the IMType label
        // constants, not by the type code.
        String typeName = typeCombo.getText();
        // Blank text passes whatever the type.
        if (!content.isEmpty()) {
            // AIM, Skype, Jabber and Fetion handles must pass isAsc; MSN, Yahoo and GTalk handles
            // must pass isEmail; QQ and ICQ handles must pass isNumber.
            if (typeName.equals(ContactFieldConstants.IMType.AIM)) {
                if (!CheckFieldHelper.isAsc(content)) {
                    // On failure the field takes focus and its whole text is selected so it can be
                    // retyped; every branch follows this pattern.
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeName.equals(ContactFieldConstants.IMType.MSN)) {
                if (!CheckFieldHelper.isEmail(content)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeName.equals(ContactFieldConstants.IMType.YAHOO)) {
                if (!CheckFieldHelper.isEmail(content)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeName.equals(ContactFieldConstants.IMType.SKYPE)) {
                if (!CheckFieldHelper.isAsc(content)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeName.equals(ContactFieldConstants.IMType.QQ)) {
                if (!CheckFieldHelper.isNumber(content)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeName.equals(ContactFieldConstants.IMType.GTALK)) {
                if (!CheckFieldHelper.isEmail(content)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeName.equals(ContactFieldConstants.IMType.ICQ)) {
                if (!CheckFieldHelper.isNumber(content)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeName.equals(ContactFieldConstants.IMType.JABBER)) {
                if (!CheckFieldHelper.isAsc(content)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeName.equals(ContactFieldConstants.IMType.FETION)) {
                if (!CheckFieldHelper.isAsc(content)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            }
        }
        // NetMeeting, custom and any other label have no branch, so any non-empty text reaches
        // here and passes.
        return true;
    }

    public boolean isNullIM() {
        String content = contentText.getText().trim();
        // The text is trimmed first, so a row holding only spaces counts as empty.
        if (StringUtil.isNullOrEmpty(content)) {
            return true;
        }
        return false;
    }
}
