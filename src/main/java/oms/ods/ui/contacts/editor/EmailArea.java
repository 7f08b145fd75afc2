/*
 * Holds a vertical stack of EmailLine rows and keeps them in emailLineList in the order they were
 * added. The constructor always creates one empty row. addLine appends a row and remove disposes
 * one, and both then notify the IEditContainer and lay out the parent. checkContent and
 * isNullEmail walk the rows and skip any that are disposed, and addEmailDataList loads stored
 * emails by reusing the first row and appending a row for each later entry.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class EmailArea extends Composite implements IEditArea {

    private List<EmailLine> emailLineList;
    /**
     * Told each time the number of rows changes, so the editor can recompute its layout.
     */
    private IEditContainer mContainer;

    public EmailArea(IEditContainer container, Composite parent, int style) {
        super(parent, style);
        this.mContainer = container;
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        setLayout(layout);
        initialize();
    }

    private void initialize() {
        emailLineList = new LinkedList<EmailLine>();
        // This first row is made without addLine, so construction neither notifies mContainer nor
        // lays out the parent.
        EmailLine emailLine = new EmailLine(this, this, 0);
        emailLineList.add(emailLine);
    }

    public EmailLine addLine() {
        EmailLine emailLine = new EmailLine(this, this, 0);
        emailLineList.add(emailLine);
        // 通知坐标容器改变
        mContainer.areaSizeChanged();
        this.getParent().layout();
        return emailLine;
    }

    /**
     * Returns false at the first non-empty row that is not a valid email, leaving later rows
     * unchecked; that row already has focus and its text selected.
     */
    public boolean checkContent() {
        for (EmailLine emailLine : emailLineList) {
            if (!emailLine.isDisposed())
                if (!emailLine.checkContent()) {
                    return false;
                }
        }
        return true;
    }

    /**
     * True only when every live row is blank after trimming.
     */
    public boolean isNullEmail() {
        for (EmailLine emailLine : emailLineList) {
            if (!emailLine.isDisposed())
                if (!emailLine.isNullEmail()) {
                    return false;
                }
        }
        return true;
    }

    public List<EmailLine> getEmailList() {
        return emailLineList;
    }
    
    /**
     * 设置数据
     * @param emailDatas 联系方式数据列表
     */
    public void addEmailDataList(List<ContactStruct.ContactMethod> emailDatas) {
        // Example: types [1, 5, 0] put type 1 into the existing first row, skip 5 through default,
        // and append a second row for type 0, which gives two rows.
        boolean isFirst = true;
        // This runs before the null check, so the list must hold at least one row even when
        // emailDatas is null or empty. The first row is overwritten, so a second call replaces its
        // value.
        EmailLine firstEmailLine = emailLineList.get(0);
        if (emailDatas != null && emailDatas.size() > 0) {
            for (ContactStruct.ContactMethod emailData : emailDatas) {
                int type = emailData.getType();
                switch (type) {
                case 0: {
                    if (isFirst) {
                        firstEmailLine.setEmailType(0);
                        firstEmailLine.setContent(emailData.getData());
                        isFirst = false;
                    } else {
                        // Each appended row triggers its own areaSizeChanged and parent layout.
                        EmailLine emailLine = this.addLine();
                        emailLine.setEmailType(0);
                        emailLine.setContent(emailData.getData());
                    }
                    break;
                }
                case 1: {
                    if (isFirst) {
                        firstEmailLine.setEmailType(1);
                        firstEmailLine.setContent(emailData.getData());
                        isFirst = false;
                    } else {
                        EmailLine emailLine = this.addLine();
                        emailLine.setEmailType(1);
                        emailLine.setContent(emailData.getData());
                    }
                    break;
                }
                case 2: {
                    if (isFirst) {
                        firstEmailLine.setEmailType(2);
                        firstEmailLine.setContent(emailData.getData());
                        isFirst = false;
                    } else {
                        EmailLine emailLine = this.addLine();
                        emailLine.setEmailType(2);
                        emailLine.setContent(emailData.getData());
                    }
                    break;
                }
                case 3: {
                    if (isFirst) {
                        firstEmailLine.setEmailType(3);
                        firstEmailLine.setContent(emailData.getData());
                        isFirst = false;
                    } else {
                        EmailLine emailLine = this.addLine();
                        emailLine.setEmailType(3);
                        emailLine.setContent(emailData.getData());
                    }
                    break;
                }
                default: {
                    break;
                }
                }
            }
        }
    }

    @Override
    public void remove(Composite composite) {
        // The row is disposed first and then dropped from the list by an equals match.
        composite.dispose();
        emailLineList.remove(composite);
        mContainer.areaSizeChanged();
        this.getParent().layout();
    }

}
