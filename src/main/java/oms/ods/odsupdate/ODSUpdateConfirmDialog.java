/*
 * A JFace dialog that tells the user an ODS update is available and shows the first result item's
 * description in a read-only text box. The description is chosen by the current language. OK and
 * Cancel buttons are added, so open() returns IDialogConstants.OK_ID or CANCEL_ID, and OdsUpdate
 * switches on that value. Controls are placed at absolute positions, with the label sized from
 * measured text.
 */
package oms.ods.odsupdate;

import oms.ods.GlobalSettings;
import oms.ods.download.HttpDownloader;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ODSUpdateConfirmDialog extends Dialog {
	
	/**
	 * Result list from the update check; only its first item is shown. May be null or empty, and
	 * then the text box stays blank.
	 */
	private HttpDownloader.ResultItems itemList;
	
	protected ODSUpdateConfirmDialog(Shell parentShell, HttpDownloader.ResultItems items) {
		super(parentShell);
		itemList = items;
	}
 
    @Override
    protected void configureShell(Shell newShell) {
    	super.configureShell(newShell);
    	newShell.setText(LanguageManager.OdsUpdate_Confirm);
    }
    
    /**
     * Returns a width and height for laying out str. The width is the widest newline-separated
     * line, clamped to maxWidth and then raised to minWidth. The height is one line's height times
     * the row count. Example: a single 1000-pixel line with maxWidth 800 gives ceil(1000/800) = 2
     * rows, width 800. A null or empty string gives height 0 and width minWidth (or 0).
     */
    private Point getTextStringSize(String str, Integer minWidth, Integer maxWidth) {
		int maxX = 0;
		int maxY = 0;
		int height = 0;
		if(str!=null && !str.isEmpty()) {
			GC gc = new GC(Display.getCurrent());
			String[] strs = str.split("\n");
			for(int i=0; i<strs.length; i++) {
				maxX = maxX > gc.stringExtent(strs[i]).x ? maxX : gc.stringExtent(strs[i]).x;
			}
			// stringExtent measures the string as a single line, so y is one line's height;
			// multiplying by the line count gives the total height.
			maxY = gc.stringExtent(str).y * strs.length; 
			height = maxY / strs.length;
			gc.dispose();
		}
		if(maxWidth!=null && maxX>maxWidth) {
			// Wrapped rows are estimated from the widest line alone, not summed over every line.
			maxY = height * (int)Math.ceil((double)maxX / maxWidth);
			maxX = maxWidth;
		}

		if(minWidth!=null && maxX<minWidth)
			maxX = minWidth;
		return new Point(maxX, maxY);
	}

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // With no layout, the setBounds calls below are the only thing positioning the label and
        // the text box.
        composite.setLayout(null);

        //create label text
        Point pt = getTextStringSize(LanguageManager.OdsUpdate_available, 400, 800);
        Label label = new Label(composite, SWT.NONE|SWT.WRAP);
        label.setText(LanguageManager.OdsUpdate_available);
        label.setBounds(10, 10, pt.x+10, pt.y);
        label.setAlignment(SWT.LEFT);
        
        Text text = new Text(composite, SWT.BORDER|SWT.MULTI|SWT.READ_ONLY|SWT.WRAP|SWT.V_SCROLL);
        // The box sits 10 pixels under the label, is pt.x wide (label width minus 10) and has a
        // fixed height of 120 pixels.
        text.setBounds(10, label.getBounds().y + label.getSize().y + 10, label.getBounds().width - 10, 120);
        
        if(itemList!=null && itemList.size()>0) {
            HttpDownloader.ResultItem item = itemList.get(0);
            String desc = null != item.descrription ? item.descrription : "";
            // For "zh" the Chinese description replaces the default one; if it is null the box is
            // empty rather than falling back.
            if(null != GlobalSettings.getLanguage() && GlobalSettings.getLanguage().equalsIgnoreCase("zh"))
        	    desc =  null != item.chDescrription ? item.chDescrription : "";
            text.setText(desc);
        }
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,LanguageManager.LABEL_OK, true);
        createButton(parent, IDialogConstants.CANCEL_ID,LanguageManager.LABEL_CANCEL, true);
    }    
}
