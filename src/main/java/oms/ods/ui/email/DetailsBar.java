/*
 * Renders the detail pane of the email view: a 44-pixel middle panel at the top, a header label
 * under it, and a content area beneath that fills the rest. A read-only StyledText and a Browser
 * share the content area through the same layout data, and setBrowserTop and setDetailTextTop keep
 * exactly one of them visible. showEmailDetails loads a message from the database, parses its body
 * and hands the result to the browser. The open button writes the raw message to a temporary .eml
 * file and launches the program registered for that extension.
 */
package oms.ods.ui.email;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import oms.ods.language.LanguageManager;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.res.Res;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;
import oms.ods.ui.ODSButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DetailsBar extends Composite
{
    private EmailMiddlePanel middlePanel = null;

    private StyledText details = null;

    private Browser browser = null;

    private CLabel label_details = null;

    private ODSButton openButton = null;

    /**
     * Holds the message last loaded by showEmailDetails; the open button acts on it.
     */
    private EmailStruct email = null;

    /**
     * Holds the enlarged font built by setTextFont, kept so it can be disposed when it is replaced
     * or when the label is disposed.
     */
    private Font textFont = null;


    /**
     * Sentinel id meaning no message is selected; showEmailDetails then shows the text area and
     * disables the open button.
     */
    static final int EMAIL_NOT_EXIST = Integer.MAX_VALUE;
    public EmailMiddlePanel getMiddlePanel()
    {
        return middlePanel;
    }

    public DetailsBar(Composite parent, int style)
    {
        super(parent, style);
        initialize();
    }

    private void initialize()
    {
        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        setLayout(formLayout);

        middlePanel = new EmailMiddlePanel(this, SWT.NONE);
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 0);
        formData.right = new FormAttachment(100, 0);
        formData.top = new FormAttachment(0, 0);
        formData.height = 44;
        middlePanel.setLayoutData(formData);

        label_details = new CLabel(this, SWT.NONE);
        label_details.setBackground(Res.image("detail_label_bg.png"));
        label_details.setText("   " + LanguageManager.EMAIL_DETAIL_INFO);
        label_details.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        final Font labelFont = new Font(Display.getCurrent(), "Segoe UI", 10, SWT.NORMAL);
        label_details.setFont(labelFont);
        // Both fonts are SWT resources that must be released by hand, and the label's dispose
        // event frees them together with the rest of the bar.
        label_details.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e)
            {
                labelFont.dispose();
                if (textFont != null)
                    textFont.dispose();
            }
        });
        FormData labelformData = new FormData();
        labelformData.left = new FormAttachment(0, 0);
        labelformData.right = new FormAttachment(100, 0);
        // The top of the label is attached to the middle panel, and the content area is attached
        // below the label, which stacks the three parts without fixed offsets.
        labelformData.top = new FormAttachment(middlePanel, 0);
        label_details.setLayoutData(labelformData);

        details = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        details.setBackground(Res.getColor("detailsBackgroundColor"));
        FormData formData2 = new FormData();
        formData2.left = new FormAttachment(0, 0);
        formData2.right = new FormAttachment(100, 0);
        formData2.top = new FormAttachment(label_details, 0);
        formData2.bottom = new FormAttachment(100, 0);
        details.setLayoutData(formData2);
        details.setLeftMargin(10);
        details.setTopMargin(10);
        details.setLineSpacing(2);
        details.setVisible(false);

        // the browser shares the text area's place; only one of them is visible
        browser = new Browser(this, SWT.NONE);
        // Uses the same FormData as the text area, so both widgets fill the identical region.
        browser.setLayoutData(formData2);

        browser.setVisible(true);

        openButton = middlePanel.getOpenButton();
        // The button stays disabled until a message has loaded, so the first click cannot act on
        // an unset email.
        openButton.setEnabled(false);
        openButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                showEmailInOutlook(email);
            }
        });

    }

    private void showEmailInOutlook(EmailStruct email)
    {
        byte[] emailBody = email.emailBody;
        FileOutputStream fos = null;
        // The temp-file name begins with the account, folder and message ids joined by dashes, for
        // example 2-5-17, followed by a generated part and .eml.
        String temp = email.accountId + "-" + email.folderId + "-" + email.id;
        try
        {
            File file = File.createTempFile("" + temp, ".eml");
            fos = new FileOutputStream(file);
            fos.write(emailBody);
            fos.close();

            // If no program is registered for eml files, the file is still written but nothing is
            // launched.
            Program emlProgram = Program.findProgram("eml");
            if (emlProgram != null) {
                 emlProgram.execute(file.toString());
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void showEmailDetails(int emailID)
    {
        if (emailID == EMAIL_NOT_EXIST)
        {
            setDetailTextTop();
            openButton.setEnabled(false);
            return;
        }

        try
        {
            // Loads the full message by id over the shared database connection, then parses the
            // raw body into the string passed to showDetails.
            email = EmailTables.Email.load(emailID, DatabaseOperator.instance().getConn());
            EmailContentParser parser = new EmailContentParser();
            String content = parser.parseEmailContent(email.emailBody);
            showDetails(content);
            openButton.setEnabled(true);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * show the email details on the browser.
     * <p>
     * If there is no content, the text area is cleared instead.
     * 
     * @param htmlFile
     */
    private void showDetails(String htmlFile)
    {
        if (htmlFile != null)
        {
            setBrowserTop();
            browser.setUrl(htmlFile);
        }
        else
        {
            clearText();
        }
    }

    public void showMultiText(int numOfSelections)
    {
        setDetailTextTop();
        // For 3 selections, the text reads 3 followed by the localized description.
        details.setText(numOfSelections + " " + LanguageManager.EMAIL_MULTI_SELECTION_DESC);
        setTextFont();
    }

    private void setTextFont()
    {
        // The new height is the first font entry's height times five quarters in integer math, so
        // 8 becomes 10 and 10 becomes 12.
        FontData fontData = details.getFont().getFontData()[0];

        Font font = new Font(details.getDisplay(),
                fontData.getName(), fontData.getHeight() * 5 / 4, fontData.getStyle());
        StyleRange[] styles = new StyleRange[1];
        StyleRange style = new StyleRange();
        style.font = font;
        style.fontStyle = SWT.NORMAL;
        styles[0] = style;
        // The range starts at 0 and spans the full text length, so the whole message gets the
        // larger font.
        int[] ranges = new int[] { 0, details.getText().length() };
        details.setStyleRanges(ranges, styles);
        // The old font is disposed only after the new style is applied, so the widget never refers
        // to a freed font.
        if (textFont != null)
            textFont.dispose();
        textFont = font;
    }

    public void clearText()
    {
        setDetailTextTop();
        details.setText("");
    }

    public EmailStruct getCurrenctEmail()
    {
        return email;
    }

    private void setBrowserTop()
    {
        // Clearing the hidden text keeps stale content from showing when the text area is brought
        // back without new text.
        details.setText("");
        browser.setVisible(true);
        details.setVisible(false);
    }

    private void setDetailTextTop()
    {
        // Unlike setBrowserTop, this keeps the current text, and callers set or clear it
        // themselves.
        browser.setVisible(false);
        details.setVisible(true);
    }
}
