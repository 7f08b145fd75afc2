/*
 * Draws the header row for the email table: a 40 px check column followed by sender, subject and
 * date captions, placed left to right with FormLayout. The sender and subject widths come from
 * MainFrameLayout.getMessageOrEmailColumnWidth, so these captions line up with the table columns
 * that the same layout object sizes, and the date label stretches to the right edge. One paint
 * listener, built in the constructor, is shared by the three caption labels and draws their border
 * lines, while the check label gets its own listener. The init methods must run in the order shown
 * because each label attaches its left side to the label created before it.
 */
package oms.ods.ui.email;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class EmailTableHeader extends Composite {
    
    public CLabel checkLabel;
    private CLabel senderLabel;
    private CLabel subjectLabel;
    private CLabel dateLabel;
    
	public EmailTableHeader(Composite parent, int style, final MainFrameLayout mMainFrameLayout) {
		super(parent, style);
        setLayout(new FormLayout());
		
        setBackgroundImage(Res.image("table_header_bg.png"));
        setBackgroundMode(1073741824);
        
        // Uses the bounds of whichever label raised the event, drawing a top line at y=1, a bottom
        // line at height-1 and a vertical line at x=0; the x=0 line gives every caption a left
        // separator.
        final PaintListener pt = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
			    GC gc = e.gc;
			    Composite canva = (Composite) e.getSource();
			    final Rectangle rect = canva.getBounds();
			    gc.setLineWidth(1);
			    gc.setForeground(Res.getColor("tableHeaderTop"));
			    gc.drawLine(0, 1, rect.width, 1);
			    
			    gc.setForeground(Res.getColor("tableHeaderBottom"));
			    gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);

			    gc.setForeground(Res.getColor("tableHeaderVertical"));
			    gc.drawLine(0, 0, 0, rect.height);
			}
		};
		
        // One width serves both sender and subject; with CmccMainFrameLayout it is 202, which puts
        // subject at x=242 and date at x=444, matching that layout's table separators.
        int columnWidth = mMainFrameLayout.getMessageOrEmailColumnWidth();
		
		initCheckLabel();

		initsenderLabel(pt,columnWidth);
		
		initsubjectLabel(pt,columnWidth);

		initdateLabel(pt);
	}

	private void initCheckLabel() {
		Image checkImg = Res.image("column_check_none.png");
		
		checkLabel = new CLabel(this, SWT.NONE);
    	checkLabel.setAlignment(SWT.CENTER);
        FormData fd_checkLabel = new FormData();
        fd_checkLabel.left = new FormAttachment(0, 0);
        fd_checkLabel.top = new FormAttachment(0, 0);
        fd_checkLabel.bottom = new FormAttachment(100);
        fd_checkLabel.width = 40;
        checkLabel.setLayoutData(fd_checkLabel);
        checkLabel.setImage(checkImg);
        
        // Draws only the top and bottom lines with no vertical line, so the leftmost column has no
        // left separator.
        checkLabel.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
			    GC gc = e.gc;
			    Composite canva = (Composite) e.getSource();
			    final Rectangle rect = canva.getBounds();
			    gc.setLineWidth(1);
			    gc.setForeground(Res.getColor("tableHeaderTop"));
			    gc.drawLine(0, 1, rect.width, 1);
			    
			    gc.setForeground(Res.getColor("tableHeaderBottom"));
			    gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
			}
		});
	}

	private void initsenderLabel(PaintListener pt,int width) {
		senderLabel = new CLabel(this, SWT.NONE);
		senderLabel.setAlignment(SWT.LEFT);
        FormData fd_contactIndicatorLabel = new FormData();
        fd_contactIndicatorLabel.left = new FormAttachment(checkLabel, 0);
        fd_contactIndicatorLabel.top = new FormAttachment(0, 0);
        fd_contactIndicatorLabel.bottom = new FormAttachment(100);
        fd_contactIndicatorLabel.width = width;
        senderLabel.setLayoutData(fd_contactIndicatorLabel);
        senderLabel.setText(LanguageManager.EMAIL_SENDER);
        setCLabelStyle(senderLabel,pt);
	}
	
	private void initsubjectLabel(PaintListener pt,int width) {
		subjectLabel = new CLabel(this, SWT.NONE);
		subjectLabel.setAlignment(SWT.LEFT);
        FormData fd_contactNameLabel = new FormData();
        fd_contactNameLabel.left = new FormAttachment(senderLabel, 0);
        fd_contactNameLabel.top = new FormAttachment(0, 0);
        fd_contactNameLabel.bottom = new FormAttachment(100);
        fd_contactNameLabel.width = width;
        subjectLabel.setLayoutData(fd_contactNameLabel);
        subjectLabel.setText(LanguageManager.EMAIL_SUBJECT);
        setCLabelStyle(subjectLabel,pt);
	}
	
	private void initdateLabel(PaintListener pt) {
		dateLabel = new CLabel(this, SWT.NONE);
		dateLabel.setAlignment(SWT.LEFT);
        FormData fd_folderLabel = new FormData();
        fd_folderLabel.left = new FormAttachment(subjectLabel, 0);
        fd_folderLabel.top = new FormAttachment(0, 0);
        fd_folderLabel.bottom = new FormAttachment(100);
        // Only the date label is also attached on the right, so it takes whatever width is left
        // after the other three columns.
        fd_folderLabel.right = new FormAttachment(100);
        dateLabel.setLayoutData(fd_folderLabel);
        dateLabel.setText(LanguageManager.EMAIL_DATE);
        setCLabelStyle(dateLabel,pt);
	}
	
	private void setCLabelStyle(CLabel item,PaintListener pt) {
		item.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Each label gets its own Font instance, which the dispose listener releases when that
		// label is disposed, so the font lives exactly as long as its label.
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, 0);
		item.setFont(font);
		item.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
        item.addPaintListener(pt);
	}
	
}
