/*
 * Validates and reads one email row, mapping between the type combo's selection index and a stored
 * email type code through ContactFieldConstants.EMAIL_TYPE_INDEXS.
 */
package oms.ods.ui.contacts.editor;

import oms.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

/**
 * One email row. Its type combo offers work, home, other and custom.
 */
public class EmailLine extends ContactMethodLine {

    public EmailLine(IEditArea mEditArea, Composite parent, int style) {
        super(mEditArea, parent, style);
    }

    @Override
    protected void assignItems() {
        // 获取Email类型列表
        items = new String[] { ContactFieldConstants.EmailType.WORK_EMAIL,
                ContactFieldConstants.EmailType.HOME_EMAIL, ContactFieldConstants.EmailType.OTHER_EMAIL,
                ContactFieldConstants.EmailType.CUSTOM_EMAIL };
    }

    public int getEmailType() {
        // This needs a selected item: with no selection getSelectionIndex gives -1, which cannot
        // index the array.
        int selectedIndex = typeCombo.getSelectionIndex();
        return ContactFieldConstants.EMAIL_TYPE_INDEXS[selectedIndex];
    }

    public void setEmailType(int emailType) {
        // This is a linear search, so a code that is absent from EMAIL_TYPE_INDEXS leaves the
        // current selection unchanged.
        for (int i = 0; i < ContactFieldConstants.EMAIL_TYPE_INDEXS.length; i++) {
            if (emailType == ContactFieldConstants.EMAIL_TYPE_INDEXS[i]) {
                typeCombo.select(i);
                break;
            }
        }
    }

    public boolean checkContent() {
        String content = contentText.getText().trim();
        // A blank row passes. Non-empty text must satisfy isEmail, and on failure the text is
        // focused and fully selected so the user can correct it.
        if (!content.isEmpty()) {
            if (!CheckFieldHelper.isEmail(content)) {
                contentText.setFocus();
                contentText.selectAll();
                return false;
            }
        }
        return true;
    }

    public boolean isNullEmail() {
        String content = contentText.getText().trim();
        if (StringUtil.isNullOrEmpty(content)) {
            return true;
        }
        return false;
    }
}
