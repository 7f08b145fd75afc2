/*
 * Holds a vertical stack of IMLine rows for instant-messaging handles, kept in imLineList. Unlike
 * the email area it starts with no rows. addLine appends a row and remove disposes one, and both
 * then ask the IEditContainer and the parent to refresh the layout. addIMDataList turns stored
 * contact methods into rows by decoding each entry's protocol from its auxiliary data.
 * checkContent and isNullIM look only at rows that are not disposed.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class IMArea extends Composite implements IEditArea {

    /**
     * This list can be empty, in which case getIMList returns an empty list and isNullIM reports
     * true.
     */
    private List<IMLine> imLineList;
    private IEditContainer mContainer;

    public IMArea(IEditContainer container, Composite parent, int style) {
        super(parent, style);
        this.mContainer = container;
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        setLayout(layout);
        initialize();
    }

    private void initialize() {
        // No initial row is created here; rows appear only through addLine, either from the add
        // menu or while loading data.
        imLineList = new LinkedList<IMLine>();
    }

    public IMLine addLine() {
        IMLine imLine = new IMLine(this, this, 0);
        imLineList.add(imLine);
        // 通知坐标容器改变
        mContainer.areaSizeChanged();
        // The parent is laid out rather than only this area, so the new row's height is reflected
        // in the parent's arrangement.
        this.getParent().layout();
        return imLine;
    }

    public boolean checkContent() {
        for (IMLine imLine : imLineList) {
            if (!imLine.isDisposed()) {
                // Stops at the first row that fails its type-specific check; that row has focus
                // and its text selected when false is returned.
                if (!imLine.checkContent()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when every live row is blank after trimming, and also when there are no rows at all.
     */
    public boolean isNullIM() {
        for (IMLine imLine : imLineList) {
            if (!imLine.isDisposed())
                if (!imLine.isNullIM()) {
                    return false;
                }
        }
        return true;
    }

    public List<IMLine> getIMList() {
        return imLineList;
    }
    
    /**
     * Loads one row for each entry whose protocol decodes to a Number from -1 to 9, and skips
     * every other entry. Example: protocols [a non-number, 3, 12, 0] create one row up front, skip
     * the first entry, fill that row with type 3, skip 12 through default, and append a second row
     * for 0, which gives two rows.
     */
    public void addIMDataList(List<ContactStruct.ContactMethod> imDatas) {
        boolean isFirst = true;
        if (imDatas != null && imDatas.size() > 0) {
            // A fresh row is appended on every call with non-empty input, before any entry is
            // decoded. If every entry is skipped, an empty row remains, and calling this again
            // adds rows instead of overwriting them.
            IMLine imLine = this.addLine();
            for (ContactStruct.ContactMethod imData : imDatas) {
                Object object = Contacts.ContactMethods.decodeImProtocol(imData.getAuxData());
                // decodeImProtocol returns an Object, so anything that is not a Number, including
                // null, cannot be switched on and the entry is dropped.
                if (object == null || !(object instanceof Number)) {
                    continue;
                }
                Number type = (Number) object;
                // Every case from -1 to 9 does the same thing. The first accepted entry goes into
                // the row made above, each later one goes into a row from addLine, and the case
                // value is passed to setIMType.
                switch (type.intValue()) {
                case -1: {
                    if (isFirst) {
                        imLine.setIMType(-1);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        // Each appended row causes its own areaSizeChanged and parent layout.
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(-1);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 0: {
                    if (isFirst) {
                        imLine.setIMType(0);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(0);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 1: {
                    if (isFirst) {
                        imLine.setIMType(1);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(1);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 2: {
                    if (isFirst) {
                        imLine.setIMType(2);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(2);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 3: {
                    if (isFirst) {
                        imLine.setIMType(3);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(3);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 4: {
                    if (isFirst) {
                        imLine.setIMType(4);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(4);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 5: {
                    if (isFirst) {
                        imLine.setIMType(5);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(5);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 6: {
                    if (isFirst) {
                        imLine.setIMType(6);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(6);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 7: {
                    if (isFirst) {
                        imLine.setIMType(7);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(7);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 8: {
                    if (isFirst) {
                        imLine.setIMType(8);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(8);
                        aoLine.setContent(imData.getData());
                    }
                    break;
                }
                case 9: {
                    if (isFirst) {
                        imLine.setIMType(9);
                        imLine.setContent(imData.getData());
                        isFirst = false;
                    } else {
                        IMLine aoLine = this.addLine();
                        aoLine.setIMType(9);
                        aoLine.setContent(imData.getData());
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
        // The row is disposed first and then removed from the list by an equals match; a composite
        // that is not in the list is still disposed.
        composite.dispose();
        imLineList.remove(composite);
        mContainer.areaSizeChanged();
        this.getParent().layout();
    }
}
