/*
 * Edits one postal address as a row with a remove icon, a type dropdown, a one-line text field and
 * a toggle icon that opens a seven-field detail panel below the row. The address is held as a
 * semicolon-separated string of seven fields (mailbox, detail, street, city, province, postal
 * number, country), with semicolons inside a field escaped by a backslash. getContent builds that
 * string and setContent splits it back into the detail fields. The isDetailed flag chooses which
 * widgets supply the content, and a shared Modify listener on the detail fields refreshes the
 * one-line text from them. The row reports removal to its IEditArea and size changes to the
 * container of its AddressArea.
 */
package oms.ods.ui.contacts.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.contacts.AddressDisplayUtil;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class AddressLine extends Composite
{
    /**
     * Receives remove calls when the remove icon is clicked.
     */
    private IEditArea mArea;

    /**
     * Same object as the SWT parent, cast to AddressArea, used to reach its container for
     * areaSizeChanged.
     */
    private AddressArea parent;

    private Combo typeCombo;

    /**
     * Combo labels; combo index i is mapped to ContactFieldConstants.ADDRESS_TYPE_INDEXS[i] by
     * getAddressType and setAddressType.
     */
    private String[] items = null;

    private Text wholeText;

    private Text mailBoxText;

    /**
     * The seven detail fields exist only after initDetailComposite and are disposed together with
     * detailComp when the row is collapsed.
     */
    private Text detailAddrText;

    private Text streetText;

    private Text cityText;

    private Text provinceText;

    private Text postalNumText;

    private Text countryText;

    private CLabel detailLabel;

    private CLabel removeLabel;

    /**
     * Chooses which widgets getContent, isNullAddress and checkContent read: the seven detail
     * fields when true, wholeText when false.
     */
    private boolean isDetailed = false;

    private Composite detailComp;

    /**
     * Shared by all seven detail fields. After each edit it rebuilds the packed string from them,
     * shows its display form in the read-only wholeText, and shows or hides detailLabel according
     * to shouldBeDetailed.
     */
    private Listener listener = new Listener()
    {
        @Override
        public void handleEvent(Event arg0)
        {
            String content = getContent();
            wholeText.setText(AddressDisplayUtil.getDisplayString(content));
            if (shouldBeDetailed())
            {
                detailLabel.setVisible(true);
            }
            else
            {
                detailLabel.setVisible(false);
            }
        }
    };

    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     */
    public AddressLine(IEditArea parent, Composite addressParent, int style)
    {
        // Items must be assigned before initialize, because initialize loads them into the combo;
        // the cast requires addressParent to be an AddressArea.
        super(addressParent, style);
        mArea = parent;
        this.parent = (AddressArea) addressParent;
        assignItems();
        initialize();
    }

    protected void assignItems()
    {
        items = new String[]
        { ContactFieldConstants.AddressType.WORK_ADDRESS, ContactFieldConstants.AddressType.HOME_ADDRESS,
                ContactFieldConstants.AddressType.OTHER_ADDRESS, ContactFieldConstants.AddressType.CUSTOM_ADDRESS };
    }

    /**
     * Maps the combo's selected index to a stored type code; initialize selects index 0, so the
     * read-only combo has a selection to map.
     */
    public int getAddressType()
    {
        int addressType;
        int selIndex = typeCombo.getSelectionIndex();
        addressType = ContactFieldConstants.ADDRESS_TYPE_INDEXS[selIndex];
        return addressType;
    }

    /**
     * Reverse lookup that selects the first combo index whose code equals addressType; a code not
     * in the table leaves the current selection unchanged.
     */
    public void setAddressType(int addressType)
    {
        for (int i = 0; i < ContactFieldConstants.ADDRESS_TYPE_INDEXS.length; i++)
        {
            if (addressType == ContactFieldConstants.ADDRESS_TYPE_INDEXS[i])
            {
                typeCombo.select(i);
                return;
            }
        }
    }

    /**
     * Create contents of the composite.
     */
    protected void initialize()
    {
        // Four columns hold the remove icon, type combo, one-line text and detail toggle; the
        // detail panel later spans all four on the next row.
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginLeft = 4;
        gridLayout.horizontalSpacing = 10;
        gridLayout.numColumns = 4;
        gridLayout.makeColumnsEqualWidth = false;

        this.setLayout(gridLayout);

        // remove this line
        removeLabel = new CLabel(this, SWT.NONE);
        Image removeLabelImage = Res.image("contact_remove_line.png");
        removeLabel.setImage(removeLabelImage);
        GridData gd_removeLabel = new GridData();
        removeLabel.setLayoutData(gd_removeLabel);
        removeLabel.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseUp(MouseEvent arg0)
            {
                // The removal runs only if the button is released inside the icon, so pressing on
                // it and dragging away does nothing.
                Point mousePoint = new Point(arg0.x, arg0.y);
                if (removeLabel.getClientArea().contains(mousePoint))
                {
                    mArea.remove(AddressLine.this);
                }
            }

        });

        // Address Type dropdown
        GridData gd_email = new GridData();
        typeCombo = new Combo(this, SWT.READ_ONLY);
        typeCombo.setItems(items);
        typeCombo.select(0);
        gd_email.widthHint = 85;
        typeCombo.setLayoutData(gd_email);

        // Address text
        wholeText = new Text(this, SWT.BORDER);
        GridData gd_addrText = new GridData();
        gd_addrText.widthHint = 190;
        wholeText.setLayoutData(gd_addrText);

        // detail mark
        detailLabel = new CLabel(this, SWT.NONE);
        Image downImage = Res.image("icon_down.png");
        detailLabel.setImage(downImage);
        GridData gd_detailLabel = new GridData();
        detailLabel.setLayoutData(gd_detailLabel);
        detailLabel.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseUp(MouseEvent arg0)
            {
                // Toggles on release inside the icon: it collapses the panel when it is open and
                // builds it when it is closed.
                Point mousePoint = new Point(arg0.x, arg0.y);
                Rectangle clientArea = detailLabel.getClientArea();
                if (clientArea.contains(mousePoint) && isDetailed)
                {
                    setAddressUndetailed();
                }
                else if (clientArea.contains(mousePoint) && !isDetailed)
                {
                    setAddressDetailed();
                }
            }
        });
    }

    /**
     * Builds the detail panel each time the row is expanded, because collapsing disposes it.
     * wholeText becomes read-only here, since while the panel is open the listener rebuilds its
     * text from the detail fields.
     */
    private void initDetailComposite()
    {
        wholeText.setEditable(false);
        Image upImage = Res.image("icon_up.png");
        detailLabel.setImage(upImage);

        detailComp = new Composite(this, SWT.NONE);
        GridData gd_detailCompLayout = new GridData();
        // Spanning all four row columns puts the panel on its own line under the row's widgets.
        gd_detailCompLayout.horizontalSpan = 4;
        gd_detailCompLayout.grabExcessHorizontalSpace = true;
        detailComp.setLayoutData(gd_detailCompLayout);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginLeft = 20;
        gridLayout.horizontalSpacing = 15;
        // Each field takes one line of these four columns: an empty spacer label, the caption, and
        // the text spanning two columns.
        gridLayout.numColumns = 4;
        gridLayout.makeColumnsEqualWidth = false;
        detailComp.setLayout(gridLayout);

        // mailbox
        Label dummyLabel1 = new Label(detailComp, SWT.NONE);
        Label mailBoxLabel = new Label(detailComp, SWT.RIGHT_TO_LEFT);
        GridData gd_mailBoxLabel = new GridData();
        gd_mailBoxLabel.widthHint = 98;
        mailBoxLabel.setLayoutData(gd_mailBoxLabel);
        mailBoxLabel.setText(LanguageManager.CONTACT_ADDR_MAILBOX);
        mailBoxText = new Text(detailComp, SWT.BORDER);
        GridData gd_mailBoxText = new GridData();
        gd_mailBoxText.widthHint = 190;
        gd_mailBoxText.horizontalSpan = 2;
        mailBoxText.setLayoutData(gd_mailBoxText);

        // detail
        Label dummyLabel2 = new Label(detailComp, SWT.NONE);
        Label detailLabel = new Label(detailComp, SWT.RIGHT_TO_LEFT);
        GridData gd_detailLabel = new GridData();
        gd_detailLabel.widthHint = 98;
        detailLabel.setLayoutData(gd_detailLabel);
        detailLabel.setText(LanguageManager.CONTACT_ADDR_DETAIL);
        detailAddrText = new Text(detailComp, SWT.BORDER);
        GridData gd_detailText = new GridData();
        gd_detailText.widthHint = 190;
        gd_detailText.horizontalSpan = 2;
        detailAddrText.setLayoutData(gd_detailText);

        // street
        Label dummyLabel3 = new Label(detailComp, SWT.NONE);
        Label streetLabel = new Label(detailComp, SWT.RIGHT_TO_LEFT);
        GridData gd_streetLabel = new GridData();
        gd_streetLabel.widthHint = 98;
        streetLabel.setLayoutData(gd_streetLabel);
        streetLabel.setText(LanguageManager.CONTACT_ADDR_STREET);
        streetText = new Text(detailComp, SWT.BORDER);
        GridData gd_streetText = new GridData();
        gd_streetText.widthHint = 190;
        gd_streetText.horizontalSpan = 2;
        streetText.setLayoutData(gd_streetText);

        // city
        Label dummyLabel4 = new Label(detailComp, SWT.NONE);
        Label cityLabel = new Label(detailComp, SWT.RIGHT_TO_LEFT);
        GridData gd_cityLabel = new GridData();
        gd_cityLabel.widthHint = 98;
        cityLabel.setLayoutData(gd_cityLabel);
        cityLabel.setText(LanguageManager.CONTACT_ADDR_CITY);
        cityText = new Text(detailComp, SWT.BORDER);
        GridData gd_cityText = new GridData();
        gd_cityText.widthHint = 190;
        gd_cityText.horizontalSpan = 2;
        cityText.setLayoutData(gd_cityText);

        // province
        Label dummyLabel5 = new Label(detailComp, SWT.NONE);
        Label provinceLabel = new Label(detailComp, SWT.RIGHT_TO_LEFT);
        GridData gd_provinceLabel = new GridData();
        gd_provinceLabel.widthHint = 98;
        provinceLabel.setLayoutData(gd_provinceLabel);
        provinceLabel.setText(LanguageManager.CONTACT_ADDR_PROVINCE);
        provinceText = new Text(detailComp, SWT.BORDER);
        GridData gd_provinceText = new GridData();
        gd_provinceText.widthHint = 190;
        gd_provinceText.horizontalSpan = 2;
        provinceText.setLayoutData(gd_provinceText);

        // postal number
        Label dummyLabel6 = new Label(detailComp, SWT.NONE);
        Label postalNumLabel = new Label(detailComp, SWT.RIGHT_TO_LEFT);
        GridData gd_postalNumLabel = new GridData();
        gd_postalNumLabel.widthHint = 98;
        postalNumLabel.setLayoutData(gd_postalNumLabel);
        postalNumLabel.setText(LanguageManager.CONTACT_ADDR_POSTALNUM);
        postalNumText = new Text(detailComp, SWT.BORDER);
        GridData gd_postalNumText = new GridData();
        gd_postalNumText.widthHint = 190;
        gd_postalNumText.horizontalSpan = 2;
        postalNumText.setLayoutData(gd_postalNumText);

        // country
        Label dummyLabel7 = new Label(detailComp, SWT.NONE);
        Label countryLabel = new Label(detailComp, SWT.RIGHT_TO_LEFT);
        GridData gd_countryLabel = new GridData();
        gd_countryLabel.widthHint = 98;
        countryLabel.setLayoutData(gd_countryLabel);
        countryLabel.setText(LanguageManager.CONTACT_ADDR_COUNTRY);
        countryText = new Text(detailComp, SWT.BORDER);
        GridData gd_countryText = new GridData();
        gd_countryText.widthHint = 190;
        gd_countryText.horizontalSpan = 2;
        countryText.setLayoutData(gd_countryText);

        // limit length
        mailBoxText.setTextLimit(128);
        detailAddrText.setTextLimit(128);
        streetText.setTextLimit(128);
        cityText.setTextLimit(128);
        provinceText.setTextLimit(128);
        postalNumText.setTextLimit(128);
        countryText.setTextLimit(128);

        // Listeners are added only after all seven fields exist, since the handler reads each of
        // them.
        registListener();
    }

    private void setAddressDetailed()
    {
        // isDetailed is set before the panel is built, so when detailAddrText receives the
        // one-line text, the listener's getContent reads the new fields and rewrites wholeText
        // from the packed form.
        isDetailed = true;
        initDetailComposite();
        parent.getContainer().areaSizeChanged();
        detailAddrText.setText(wholeText.getText());
    }

    private void setAddressUndetailed()
    {
        isDetailed = false;
        Image downImage = Res.image("icon_down.png");
        detailLabel.setImage(downImage);
        // Disposing detailComp also disposes the seven detail texts, so they must not be read
        // while isDetailed is false; wholeText keeps the last display string and becomes editable
        // again.
        detailComp.dispose();
        parent.getContainer().areaSizeChanged();
        wholeText.setEditable(true);
    }

    private void registListener()
    {
        mailBoxText.addListener(SWT.Modify, listener);
        detailAddrText.addListener(SWT.Modify, listener);
        streetText.addListener(SWT.Modify, listener);
        cityText.addListener(SWT.Modify, listener);
        provinceText.addListener(SWT.Modify, listener);
        postalNumText.addListener(SWT.Modify, listener);
        countryText.addListener(SWT.Modify, listener);
    }

    /**
     * Selects by combo index directly, unlike setAddressType, which takes a stored type code.
     */
    public void selectType(int index)
    {
        typeCombo.select(index);
    }

    /**
     * Packs the row into seven semicolon-separated fields, escaping each ';' inside a field as
     * '\;'. Returns null when every field read is empty; whitespace counts as content here because
     * the raw text is tested.
     */
    public String getContent()
    {

        boolean isNull = true;

        StringBuilder str = new StringBuilder();
        if (isDetailed)
        {
            String rawMailBox = mailBoxText.getText();
            isNull &= StringUtil.isNullOrEmpty(rawMailBox);
            String reformedMailBox = rawMailBox.replace(";", "\\;");
            str.append(reformedMailBox).append(";");

            String rawAddr = detailAddrText.getText();
            isNull &= StringUtil.isNullOrEmpty(rawAddr);
            String reformedAddr = rawAddr.replace(";", "\\;");
            str.append(reformedAddr).append(";");

            String rawStreet = streetText.getText();
            isNull &= StringUtil.isNullOrEmpty(rawStreet);
            String reformedStreet = rawStreet.replace(";", "\\;");
            str.append(reformedStreet).append(";");

            String rawCity = cityText.getText();
            isNull &= StringUtil.isNullOrEmpty(rawCity);
            String reformedCity = rawCity.replace(";", "\\;");
            str.append(reformedCity).append(";");

            String rawProvince = provinceText.getText();
            isNull &= StringUtil.isNullOrEmpty(rawProvince);
            String reformedProvince = rawProvince.replace(";", "\\;");
            str.append(reformedProvince).append(";");

            String rawPostalNum = postalNumText.getText();
            isNull &= StringUtil.isNullOrEmpty(rawPostalNum);
            String reformedPostalNum = rawPostalNum.replace(";", "\\;");
            str.append(reformedPostalNum).append(";");

            String rawCountry = countryText.getText();
            isNull &= StringUtil.isNullOrEmpty(rawCountry);
            String reformedCountry = rawCountry.replace(";", "\\;");
            str.append(reformedCountry);
        }
        else
        {
            // In one-line mode the leading ';' leaves the mailbox empty and the trailing five
            // close the remaining fields: wholeText 'Main St' gives ';Main St;;;;;', seven fields
            // like the detailed form.
            str.append(";");

            String rawAddr = wholeText.getText();
            isNull &= StringUtil.isNullOrEmpty(rawAddr);
            String reformedAddr = rawAddr.replace(";", "\\;");
            str.append(reformedAddr);

            str.append(";;;;;");
        }

        if (isNull)
        {
            return null;
        }
        return str.toString();
    }

    /**
     * Loads a packed address and always opens the detail panel; null leaves the row untouched. The
     * split keeps trailing empty fields because of limit -1. For 'PO 1;a\;b;Elm' the mailbox gets
     * 'PO 1', detail gets 'a;b' and street gets 'Elm', while the rest of the freshly built fields
     * stay empty.
     */
    public void setContent(String addr)
    {
        if (addr == null)
        {
            return;
        }
        // isDetailed is set before any setText below, so each Modify event rebuilds wholeText from
        // the detail fields.
        initDetailComposite();
        isDetailed = true;
        // split on semicolons that are not escaped with a backslash
        String[] items = Pattern.compile("(?<!\\\\);").split(addr, -1);

        List<String> sub = new ArrayList<String>();
        for (String eachItem : items)
        {
            // Strips every backslash, which turns each escaped '\;' back into ';'.
            String reformed = eachItem.replace("\\", "");
            sub.add(reformed);
        }

        int subSize = sub.size();
        int index = 0;

        // Fields are filled in packed order and stop when the split runs out; any fields past the
        // seventh are ignored.
        if (subSize > index)
        {
            mailBoxText.setText(sub.get(index));
            index++;
        }

        if (subSize > index)
        {
            detailAddrText.setText(sub.get(index));
            index++;
        }

        if (subSize > index)
        {
            streetText.setText(sub.get(index));
            index++;
        }

        if (subSize > index)
        {
            cityText.setText(sub.get(index));
            index++;
        }

        if (subSize > index)
        {
            provinceText.setText(sub.get(index));
            index++;
        }

        if (subSize > index)
        {
            postalNumText.setText(sub.get(index));
            index++;
        }

        if (subSize > index)
        {
            countryText.setText(sub.get(index));
            index++;
        }
    }

    /**
     * Tests trimmed text, so whitespace-only input counts as empty here, unlike in getContent.
     */
    public boolean isNullAddress()
    {
        if (isDetailed)
        {
            return StringUtil.isNullOrEmpty(mailBoxText.getText().trim()) && StringUtil.isNullOrEmpty(detailAddrText.getText().trim())
                    && StringUtil.isNullOrEmpty(mailBoxText.getText().trim()) && StringUtil.isNullOrEmpty(streetText.getText().trim())
                    && StringUtil.isNullOrEmpty(cityText.getText().trim()) && StringUtil.isNullOrEmpty(provinceText.getText().trim())
                    && StringUtil.isNullOrEmpty(countryText.getText().trim()) && StringUtil.isNullOrEmpty(postalNumText.getText().trim());
        }
        else
        {
            return StringUtil.isNullOrEmpty(wholeText.getText().trim());
        }
    }

    /**
     * True when mailbox, street, city, province, country and postal number are all blank after
     * trimming; the listener shows detailLabel in that case and hides it otherwise.
     */
    private boolean shouldBeDetailed()
    {
        return StringUtil.isNullOrEmpty(mailBoxText.getText().trim()) && StringUtil.isNullOrEmpty(mailBoxText.getText().trim())
                && StringUtil.isNullOrEmpty(streetText.getText().trim()) && StringUtil.isNullOrEmpty(cityText.getText().trim())
                && StringUtil.isNullOrEmpty(provinceText.getText().trim()) && StringUtil.isNullOrEmpty(countryText.getText().trim())
                && StringUtil.isNullOrEmpty(postalNumText.getText().trim());
    }

    /**
     * Only the postal number is validated, and only in detail mode: every character must be a
     * digit, so '10115' passes, '10 115' fails and an empty field passes.
     */
    public boolean checkContent()
    {
        if (isDetailed)
        {
            String postalNum = postalNumText.getText();
            int length = postalNum.length();
            for (int i = 0; i < length; i++)
            {
                char ch = postalNum.charAt(i);
                if (!Character.isDigit(ch))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
