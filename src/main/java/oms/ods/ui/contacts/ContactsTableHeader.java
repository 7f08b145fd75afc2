/*
 * Draws the row of column titles above the contacts table: an image-only check column 40 px wide,
 * name and phone columns whose width comes from the main frame layout, and an email column that
 * stretches to the right edge. One shared PaintListener draws a top line, a bottom line and a left
 * vertical line on each text label, giving the header its borders and column separators. Each text
 * label also gets a white foreground and its own font, which is freed when the label is disposed.
 */
package oms.ods.ui.contacts;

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

public class ContactsTableHeader extends Composite {
	public CLabel checkLabel = null;
	private CLabel nameLabel = null;
	private CLabel phoneLabel = null;
	private CLabel emailLabel = null;

	public ContactsTableHeader(Composite parent, int style,
			MainFrameLayout layout) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));
		setBackgroundMode(1073741824);
		PaintListener pl = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// The cast works because CLabel is a Composite; only the width and height of the
				// bounds are used, so the drawing stays in the label's own coordinates.
				Rectangle rect = ((Composite) e.widget).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				// Lines are drawn at y = 1 and y = height - 1; for a 24 px tall label that is rows
				// 1 and 23.
				gc.drawLine(0, 1, rect.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
				gc.setForeground(Res.getColor("tableHeaderVertical"));
				// The vertical line at x = 0 is each text column's left border, which acts as the
				// separator from the column before it.
				gc.drawLine(0, 0, 0, rect.height);
			}
		};
		// 4 is the contacts table id in the main frame layout
		int nameWidth = layout.getColumnWidth(4);

		// Called in this order because each label's FormData attaches to the label created before
		// it; with a column width of 150 in a 600 px header, check spans 0-40, name 40-190, phone
		// 190-340 and email 340-600.
		initCheckLabel();
		initTitleLabel(pl, nameWidth);
		initphoneLabel(pl, nameWidth);
		initemailLabel(pl);
	}

	private void initCheckLabel() {
		Image iCheck = oms.ods.res.Res.image("column_check_none.png");
		checkLabel = new CLabel(this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);
		FormData formLabelLayout = new FormData();
		formLabelLayout.left = new FormAttachment(0, 0);
		formLabelLayout.top = new FormAttachment(0, 0);
		formLabelLayout.bottom = new FormAttachment(100, 0);
		formLabelLayout.width = 40;
		checkLabel.setLayoutData(formLabelLayout);
		checkLabel.setImage(iCheck);
		// The check column draws only the two horizontal lines, so no separator appears at its
		// left edge.
		checkLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle rect = ((Composite) e.widget).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, rect.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
			}
		});
	}

	private void initTitleLabel(PaintListener pl, int nameWidth) {
		nameLabel = new CLabel(this, SWT.NONE);
		nameLabel.setAlignment(SWT.LEFT);
		FormData formLabelLayout = new FormData();
		formLabelLayout.left = new FormAttachment(checkLabel, 0);
		formLabelLayout.top = new FormAttachment(0, 0);
		formLabelLayout.bottom = new FormAttachment(100, 0);
		formLabelLayout.width = nameWidth;
		nameLabel.setLayoutData(formLabelLayout);
		nameLabel.setText(LanguageManager.CONTACT_EDITOR_NAME);
		setCLabelStyle(nameLabel, pl);
	}

	private void initphoneLabel(PaintListener pl, int nameWidth) {
		phoneLabel = new CLabel(this, SWT.NONE);
		phoneLabel.setAlignment(SWT.LEFT);
		FormData formLabelLayout2 = new FormData();
		formLabelLayout2.left = new FormAttachment(nameLabel, 0);
		formLabelLayout2.top = new FormAttachment(0, 0);
		formLabelLayout2.bottom = new FormAttachment(100, 0);
		formLabelLayout2.width = nameWidth;
		phoneLabel.setLayoutData(formLabelLayout2);
		phoneLabel.setText(LanguageManager.CONTACT_EDITOR_PHONE);
		setCLabelStyle(phoneLabel, pl);
	}

	private void initemailLabel(PaintListener pl) {
		emailLabel = new CLabel(this, SWT.NONE);
		emailLabel.setAlignment(SWT.LEFT);
		FormData formLabelLayout3 = new FormData();
		formLabelLayout3.left = new FormAttachment(phoneLabel, 0);
		formLabelLayout3.top = new FormAttachment(0, 0);
		formLabelLayout3.bottom = new FormAttachment(100, 0);
		formLabelLayout3.right = new FormAttachment(100, 0);
		emailLabel.setLayoutData(formLabelLayout3);
		emailLabel.setText(LanguageManager.CONTACT_EDITOR_EMAIL);
		setCLabelStyle(emailLabel, pl);
	}

	private void setCLabelStyle(CLabel label, PaintListener pl) {
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// A new Font is made for each label, three in all, and must be freed by hand; the dispose
		// listener below frees it when the label is disposed.
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL);
		label.setFont(font);
		label.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		label.addPaintListener(pl);
	}
}
