/*
 * Draws the column header strip for the message table: a 40-pixel check-image cell followed by
 * contact, summary and date captions, chained left to right with FormAttachments. Contact and
 * summary share one width taken from MainFrameLayout, while date stretches to the right edge. One
 * shared PaintListener draws top, bottom and left divider lines on the three text labels; the
 * check label gets its own listener without the left line.
 */
package oms.ods.ui.messages;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MessageTableHeader extends Composite {
	public CLabel checkLabel;
	private CLabel contactLabel;
	private CLabel summaryLabel;
	private CLabel dateLabel;

	public MessageTableHeader(Composite parent, int style,MainFrameLayout layout) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));
		setBackgroundMode(1073741824);
		PaintListener pl = new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Only width and height of the label bounds are used; lines are drawn in label
				// coordinates: y = 1 at the top, height - 1 at the bottom and x = 0 as the column
				// divider.
				Rectangle r = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);

				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, r.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, r.height - 1, r.width, r.height - 1);
				gc.setForeground(Res.getColor(("tableHeaderVertical")));
				gc.drawLine(0, 0, 0, r.height);
			}
		};
		// Read once at construction; nothing here updates the labels if that value later changes.
		int width = layout.getMessageOrEmailColumnWidth();
		// Required order: each label attaches its left edge to the label created just before it.
		initCheckLabel();
		initcontactLabel(pl,width);
		initsummaryLabel(pl,width);
		initdateLabel(pl);

	}

	private void initCheckLabel() {
		Image img = Res.image("column_check_none.png");
		checkLabel = new CLabel(this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);
		FormData dData = new FormData();
		dData.left = new FormAttachment(0, 0);
		dData.top = new FormAttachment(0, 0);
		dData.bottom = new FormAttachment(100, 0);
		// Fixed at 40; with a layout width W, contact spans 40 to 40 + W and summary 40 + W to 40
		// + 2W.
		dData.width = 40;
		checkLabel.setLayoutData(dData);
		checkLabel.setImage(img);
		// Same top and bottom lines as the shared listener but no x = 0 line, so the leftmost cell
		// has no divider.
		checkLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle r = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, r.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, r.height - 1, r.width, r.height - 1);
			}
		});
	}

	private void initcontactLabel(PaintListener pl,int width) {
		contactLabel = new CLabel(this, SWT.NONE);
		contactLabel.setAlignment(SWT.LEFT);
		FormData dData = new FormData();
		dData.left = new FormAttachment(checkLabel, 0);
		dData.top = new FormAttachment(0, 0);
		dData.bottom = new FormAttachment(100, 0);
		dData.width = width;
		contactLabel.setLayoutData(dData);
		contactLabel.setText(LanguageManager.MESSAGING_CONTACT);
		setCLabelStyle(contactLabel,pl);
	}

	private void initsummaryLabel(PaintListener pl,int width) {
		summaryLabel = new CLabel(this, SWT.NONE);
		summaryLabel.setAlignment(SWT.LEFT);
		FormData dData = new FormData();
		dData.left = new FormAttachment(contactLabel, 0);
		dData.top = new FormAttachment(0, 0);
		dData.bottom = new FormAttachment(100, 0);
		dData.width = width;
		summaryLabel.setLayoutData(dData);
		summaryLabel.setText(LanguageManager.MESSAGING_SUMMARY);
		setCLabelStyle(summaryLabel,pl);
	}

	private void initdateLabel(PaintListener pl) {
		dateLabel = new CLabel(this, SWT.NONE);
		dateLabel.setAlignment(SWT.LEFT);
		FormData dData = new FormData();
		dData.left = new FormAttachment(summaryLabel, 0);
		dData.top = new FormAttachment(0, 0);
		dData.bottom = new FormAttachment(100, 0);
		// Only the date label has a right attachment, so it takes all remaining header width.
		dData.right = new FormAttachment(100, 0);
		dateLabel.setLayoutData(dData);
		dateLabel.setText(LanguageManager.MESSAGING_DATE);
		setCLabelStyle(dateLabel,pl);
	}

	private void setCLabelStyle(CLabel l,PaintListener pl) {
		l.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Each label gets its own Font, freed by the dispose listener when the label is disposed,
		// so the native font handle does not stay allocated.
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL);
		l.setFont(font);
		l.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		l.addPaintListener(pl);
	}

}
