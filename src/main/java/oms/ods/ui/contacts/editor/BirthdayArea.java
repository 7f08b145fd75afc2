/*
 * Shows a birthday caption next to a date picker and converts the picker's value to and from a
 * yyyy-MM-dd string. The picker starts with no date and uses a locale built from the configured
 * language.
 */
package oms.ods.ui.contacts.editor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oms.ods.GlobalSettings;
import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BirthdayArea extends Composite
{
    private Label birthdayLabel;

    private DateChooserCombo birthdayChooser;

    /**
     * Returned by getTextBirthday instead of a date when none is chosen, so callers receive this
     * text for an empty birthday.
     */
    final static String BIRTHDAY_TIP = LanguageManager.CONTACT_EDITOR_BIRTHDAY_TIP;

    public BirthdayArea(Composite parent, int style)
    {
        super(parent, style);
        initialize();
    }

    private void initialize()
    {
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginLeft = 2;
        gridLayout.horizontalSpacing = 20;
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = false;
        setLayout(gridLayout);

        birthdayLabel = new Label(this, SWT.RIGHT);
        birthdayLabel.setText(LanguageManager.CONTACT_EDITOR_BIRTHDAY_LABEL);

        birthdayChooser = new DateChooserCombo(this, SWT.BORDER);
        birthdayChooser.setLocale(new Locale(GlobalSettings.getLanguage()));
        birthdayChooser.setWeeksVisible(false);
        // The picker fills the second column horizontally and takes the spare width, while the
        // label keeps its natural size.
        GridData dateChooserLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        birthdayChooser.setLayoutData(dateChooserLayoutData);
        birthdayChooser.setValue(null);
    }

    public String getTextBirthday()
    {
        Date date = birthdayChooser.getValue();
        if (date != null)
        {
            // A new formatter is made on each call; a date of 5 March 1990 gives '1990-03-05'.
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        }

        return BIRTHDAY_TIP;
    }

    /**
     * Parses with the same pattern that getTextBirthday writes. Text that does not begin with a
     * yyyy-MM-dd date, such as the tip text, is logged, and the picker keeps its previous value.
     */
    public void setTextBirthday(String birthday)
    {
        try
        {
            birthdayChooser.setValue(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
        }
        catch (ParseException e)
        {
            OdsLog.e(BirthdayArea.class.getName(), "failed to parse birthday format!");
            e.printStackTrace();
        }
    }
}
