/*
 * Draws the column header row of the calendar list: a check-image column, then title, start, end
 * and description columns. A FormLayout chains each label to the right of the one before it, so
 * the init methods must run in the order the constructor calls them. Title, start and end share
 * one width taken from the main frame layout, and the description column stretches to the right
 * edge. Paint listeners draw the separator lines. Each text label gets its own font, released when
 * that label is disposed.
 */
package oms.ods.ui.calendar;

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

public class CalendarTableHeader extends Composite {
	public CLabel checkLabel;
	private CLabel titleLabel;
	private CLabel startLabel;
	private CLabel endLabel;
	private CLabel descLabel;

	/**
	 * Creates table header composite.
	 * 
	 * @param parent
	 *            parent composite.
	 * @param style
	 *            SWT style.
	 * @param layout
	 *            main frame layout providing the column width.
	 */
	public CalendarTableHeader(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);

		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));
		setBackgroundMode(1073741824);

		// Shared by the title, start, end and description labels. It draws a top line at y = 1, a
		// bottom line one pixel above the lower edge and a vertical line at x = 0 as the left
		// separator. For a label 20 pixels high, the bottom line is at y = 19.
		PaintListener paintListener = new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite host = (Composite) e.getSource();
				Rectangle rect = host.getBounds();
				gc.setLineWidth(1);
				// draw top line
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, rect.width, 1);
				// draw bottom line
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
				// draw vertical line
				gc.setForeground(Res.getColor("tableHeaderVertical"));
				gc.drawLine(0, 0, 0, rect.height);
			}
		};
		// 初始化列宽          
		int columnWidth = layout.getColumnWidth(5);
		initCheckLabel();
		initTitleLabel(paintListener, columnWidth);
		initStartLabel(paintListener, columnWidth);
		initEndLabel(paintListener, columnWidth);
		initDescLabel(paintListener);
	}

	private void initCheckLabel() {
		Image img = Res.image("column_check_none.png");
		checkLabel = new CLabel(this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);
		FormData checkLabelFormData = new FormData();
		checkLabelFormData.left = new FormAttachment(0, 0);
		checkLabelFormData.top = new FormAttachment(0, 0);
		checkLabelFormData.bottom = new FormAttachment(100, 0);
		// A fixed 40-pixel column at the left edge; attaching top at 0 and bottom at 100 percent
		// makes it span the full header height.
		checkLabelFormData.width = 40;
		checkLabel.setLayoutData(checkLabelFormData);
		checkLabel.setImage(img);
		
		// the check column draws only the top and bottom lines
		PaintListener paintListener = new PaintListener() {
			
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Composite host = (Composite) e.getSource();
				Rectangle rect = host.getBounds();
				gc.setLineWidth(1);
				// draw top line
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, rect.width, 1);
				// draw bottom line
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
				
			}
		};
		checkLabel.addPaintListener(paintListener);
	}
	
	

	private void initTitleLabel(PaintListener paintListener, int columnWidth) {
		titleLabel = new CLabel(this, SWT.NONE);       
		titleLabel.setAlignment(SWT.LEFT);
		FormData titleLabelFormData = new FormData();
		// Attached to the right side of checkLabel, so checkLabel must already exist; the start
		// label links to this one and the end label to start in the same way.
		titleLabelFormData.left = new FormAttachment(checkLabel, 0);
		titleLabelFormData.top = new FormAttachment(0, 0);
		titleLabelFormData.bottom = new FormAttachment(100, 0);
		titleLabelFormData.width = columnWidth;
		titleLabel.setLayoutData(titleLabelFormData);
		titleLabel.setText(LanguageManager.CALENDAR_LIST_PANEL_TITLE);
		setCLabelStyle(titleLabel, paintListener);
	}
	private void initStartLabel(PaintListener paintListener, int columnWidth) {
		startLabel = new CLabel(this, SWT.NONE);
		startLabel.setAlignment(SWT.LEFT);
		FormData startLabelFormData = new FormData();
		startLabelFormData.left = new FormAttachment(titleLabel, 0);
		startLabelFormData.top = new FormAttachment(0, 0);
		startLabelFormData.bottom = new FormAttachment(100, 0);
		startLabelFormData.width = columnWidth;
		startLabel.setLayoutData(startLabelFormData);
		startLabel.setText(LanguageManager.CALENDAR_LIST_PANEL_START);
		setCLabelStyle(startLabel, paintListener);
	}
	private void initEndLabel(PaintListener paintListener, int columnWidth) {
		endLabel = new CLabel(this, SWT.NONE);
		endLabel.setAlignment(SWT.LEFT);
		FormData endLabelFormData = new FormData();
		endLabelFormData.left = new FormAttachment(startLabel, 0);
		endLabelFormData.top = new FormAttachment(0, 0);
		endLabelFormData.bottom = new FormAttachment(100, 0);
		endLabelFormData.width = columnWidth;
		endLabel.setLayoutData(endLabelFormData);
		endLabel.setText(LanguageManager.CALENDAR_LIST_PANEL_END);
		setCLabelStyle(endLabel, paintListener);
	}
	private void initDescLabel(PaintListener listener) {
		descLabel = new CLabel(this, SWT.NONE);
		descLabel.setAlignment(SWT.LEFT);
		FormData descLabelFormData = new FormData();
		descLabelFormData.left = new FormAttachment(endLabel, 0);
		descLabelFormData.top = new FormAttachment(0, 0);
		descLabelFormData.bottom = new FormAttachment(100, 0);
		// Only this column has a right attachment, so it takes whatever width is left after the
		// fixed columns.
		descLabelFormData.right = new FormAttachment(100, 0);
		descLabel.setLayoutData(descLabelFormData);
		descLabel.setText(LanguageManager.CALENDAR_LIST_PANEL_DESCRIPTION);
		this.setCLabelStyle(descLabel, listener);
	}
	private void setCLabelStyle(CLabel titleLabel, PaintListener paintListener) {
		titleLabel.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// A new font is made for each label and disposed in that label's dispose listener, so each
		// font lives exactly as long as the label that uses it.
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NONE);
		titleLabel.setFont(font);
		titleLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		titleLabel.addPaintListener(paintListener);
	}

}
