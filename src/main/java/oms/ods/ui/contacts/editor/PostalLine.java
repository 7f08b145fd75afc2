/*
 * Builds one editable postal-address row for a contact editor, made of a read-only type combo, a
 * remove button and a bordered text field. The constructor fills the combo labels through
 * assignItems, then initialize creates the widgets. The postal type is translated between combo
 * positions and type codes through ContactFieldConstants.POSTAL_TYPE_INDEXS. Pressing remove hands
 * the row back to its owning IEditArea, which decides how to drop it.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PostalLine extends Composite
{
    private Combo typeCombo;

    private Text postalText;

    private Button removeButton;

    private String[] items = null;

    private IEditArea mArea;

    public PostalLine(IEditArea area, Composite parent, int style)
    {
        super(parent, style);

        this.mArea = area;
        // initialize reads items when it fills the combo, so the labels have to exist before it
        // runs.
        assignItems();
        initialize();
    }

    protected void assignItems()
    {
        items = new String[] {
                ContactFieldConstants.PostalType.WORK_POSTAL,
                ContactFieldConstants.PostalType.HOME_POSTAL,
                ContactFieldConstants.PostalType.OTHER_POSTAL
        };
    }

    /**
     * Maps the selected combo position to a type code, so the order of items must match
     * POSTAL_TYPE_INDEXS; for example, selecting the second entry returns POSTAL_TYPE_INDEXS[1].
     */
    public int getPostalType()
    {
        int selectIndex = typeCombo.getSelectionIndex();
        int type = ContactFieldConstants.POSTAL_TYPE_INDEXS[selectIndex];
        return type;
    }

    public void setPostalType(int type)
    {
        // A linear search finds the combo position that holds this code; an unknown code leaves
        // the current selection unchanged.
        for (int i = 0; i < ContactFieldConstants.POSTAL_TYPE_INDEXS.length; i++)
        {
            if (type == ContactFieldConstants.POSTAL_TYPE_INDEXS[i])
            {
                typeCombo.select(i);
                break;
            }
        }
    }

    protected void initialize()
    {
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 4;
        // With four columns, the combo, the two spacer labels and the remove button fill the first
        // row, so the text field wraps to the start of the second row.
        gridLayout.numColumns = 4;
        gridLayout.makeColumnsEqualWidth = false;
        setLayout(gridLayout);

        typeCombo = new Combo(this, SWT.READ_ONLY);
        typeCombo.setItems(items);
        typeCombo.select(0);

        GridData gridData = new GridData();
        gridData.widthHint = 100;
        typeCombo.setLayoutData(gridData);

        // blank label to hold space
        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);

        removeButton = new Button(this, SWT.NONE);
        removeButton.setImage(Res.image("contact_remove_line.png"));
        GridData gridData3 = new GridData();
        gridData3.horizontalAlignment = GridData.END;
        removeButton.setLayoutData(gridData3);
        removeButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                mArea.remove(PostalLine.this);
            }
        });

        postalText = new Text(this, SWT.BORDER);
        GridData gridData2 = new GridData();
        gridData2.widthHint = 485;
        postalText.setLayoutData(gridData2);
    }

    public void selectType(int selectionIndex)
    {
        typeCombo.select(selectionIndex);
    }

    public String getContent()
    {
        return postalText.getText();
    }

    public void setContent(String content)
    {
        // Null is ignored, so the field keeps whatever text it already shows.
        if (content == null)
            return;
        postalText.setText(content);
    }
}
