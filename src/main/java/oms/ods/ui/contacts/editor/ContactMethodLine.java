/*
 * One editable row in a contact editor area: a remove icon, a read-only type combo filled from the
 * subclass's items, and a text field. Releasing the mouse over the icon asks the owning area to
 * remove this row.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class ContactMethodLine extends Composite {
    protected Combo typeCombo;
    protected Text contentText;

    private CLabel removeLabel;

    protected String[] items = null;
    protected IEditArea mArea;

    /**
     * assignItems runs inside this constructor, before any subclass field initializers, so it must
     * set items without relying on them; initialize then needs items already set to fill the
     * combo.
     */
    public ContactMethodLine(IEditArea area, Composite parent, int style) {
        super(parent, style);
        this.mArea = area;
        assignItems();
        initialize();
    }

    protected abstract void assignItems();

    protected void initialize() {
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 10;
        layout.marginLeft = 4;
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        this.setLayout(layout);

        removeLabel = new CLabel(this, SWT.NONE);
        GridData removeData = new GridData();
        removeLabel.setLayoutData(removeData);
        Image image = Res.image("contact_remove_line.png");
        removeLabel.setImage(image);
        removeLabel.addMouseListener(new MouseAdapter(){
            // Acts only if the release is still over the icon, so pressing and dragging off
            // cancels the removal.
            public void mouseUp(MouseEvent event) {
                Point p = new Point(event.x, event.y);
                if (removeLabel.getClientArea().contains(p)) {
                    mArea.remove(ContactMethodLine.this);
                }
            }
        });

        typeCombo = new Combo(this, SWT.READ_ONLY);
        typeCombo.setItems(items);
        // New rows start with the first type selected.
        typeCombo.select(0);
        GridData cLayoutData = new GridData();
        cLayoutData.widthHint = 85;
        typeCombo.setLayoutData(cLayoutData);

        contentText = new Text(this, SWT.BORDER);
        GridData tLayoutData = new GridData();
        tLayoutData.widthHint = 190;
        contentText.setLayoutData(tLayoutData);
        // Input is capped at 128 characters.
        contentText.setTextLimit(128);
    }

    public String getContent() {
        return contentText.getText();
    }

    public void setContent(String text) {
        contentText.setText(text);
    }
}
