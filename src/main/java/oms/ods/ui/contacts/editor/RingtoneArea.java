/*
 * Shows a contact's ringtone as a label next to a read-only text field in a two-column grid.
 * Callers read and write the field through the getter and setter, and the user cannot edit it
 * directly.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RingtoneArea extends Composite
{
    private Label ringLabel;
    private Text ringText;

    public RingtoneArea(Composite parent, int style)
    {
        super(parent, style);
        initialize();
    }

    private void initialize()
    {
        GridLayout gridLayout0 = new GridLayout();
        gridLayout0.horizontalSpacing = 4;
        gridLayout0.numColumns = 2;
        gridLayout0.makeColumnsEqualWidth = false;
        setLayout(gridLayout0);

        ringLabel = new Label(this, SWT.LEFT);
        // The trailing space adds a gap between the label text and the field.
        ringLabel.setText(LanguageManager.CONTACT_RINGTONE + " ");
        
        // Because the field is READ_ONLY, its value changes only through setTextRingtone.
        ringText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        GridData gridData = new GridData();
        gridData.widthHint = 300;
        ringText.setLayoutData(gridData);
    }

    /**
     * get the text of Ringtone file.
     */
    public String getTextRingtone()
    {
        return ringText.getText();
    }

    /**
     * set the text of Ringtone file.
     * 
     * @param textRingtoneFile
     */
    public void setTextRingtone(String textRingtoneFile)
    {
        ringText.setText(textRingtoneFile);
    }
}
