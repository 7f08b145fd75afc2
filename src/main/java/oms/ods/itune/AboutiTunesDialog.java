/*
 * Shows a fixed, read-only reference text in a small modal JFace dialog with a single OK button.
 * The shell title and the body text both come from LanguageManager constants, and the window
 * always opens at 350 by 200 pixels instead of a size computed from its content.
 */
package oms.ods.itune;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AboutiTunesDialog extends Dialog {

    private StyledText text;

    public AboutiTunesDialog(Shell shell) {
        super(shell);

    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(LanguageManager.ITUNE_ABOUT);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(new FillLayout());
        // WRAP with MULTI lets the long reference text break across lines inside the fixed-width
        // window, and READ_ONLY keeps the user from editing it.
        text = new StyledText(composite, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        text.setLeftMargin(20);
        text.setRightMargin(20);
        text.setTopMargin(50);
        text.setAlignment(SWT.CENTER);
        text.setText(LanguageManager.ITUNE_REFERENCE);
        // The styled text takes the dialog area's background so it reads as a plain label rather
        // than an edit box.
        Color color = text.getParent().getBackground();
        text.setBackground(color);
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Id 0 is the JFace OK id, so pressing the button goes through the standard OK handling,
        // which closes the dialog; focus is moved there so Enter dismisses it at once.
        Button button = createButton(parent, 0, LanguageManager.LABEL_OK, true);
        button.setFocus();
    }

    protected Point getInitialSize() {
        return new Point(350, 200);
    }

}
