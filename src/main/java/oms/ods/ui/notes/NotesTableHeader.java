/*
 * Builds the header strip above a notes table: a fixed-width check column followed by title,
 * created-time and last-modified-time column labels, laid out left to right with a FormLayout. The
 * constructor makes one paint listener that draws a top line, a bottom line and a left vertical
 * separator. It hands that listener to the three text labels, so each of them gets these borders.
 * The check label draws only the top and bottom lines with its own listener. Title and
 * created-time widths come from the supplied layout's column 4, and the last label fills the
 * remaining width.
 */
package oms.ods.ui.notes;

import oms.ods.GlobalSettings;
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

public class NotesTableHeader extends Composite {
	/**
	 * Public so that code outside this class can reach the check column label; it is only assigned
	 * in initCheckLabel.
	 */
	public CLabel checkLabel;
	private CLabel titleLabel;
	private CLabel createLabel;
	private CLabel lastModifyLabel;
	
	public NotesTableHeader(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));//$NON-NLS-1$
		setBackgroundMode(1073741824);
		PaintListener paintListener = new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Bounds give the control's width and height; the lines sit at y=1 and y=height-1,
				// so a 24-pixel-high label gets lines at rows 1 and 23.
				Rectangle area = ((Composite)e.getSource()).getBounds();
				
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));//$NON-NLS-1$
				gc.drawLine(0, 1, area.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));//$NON-NLS-1$
				gc.drawLine(0, area.height-1, area.width, area.height-1);
				gc.setForeground(Res.getColor("tableHeaderVertical"));//$NON-NLS-1$
				gc.drawLine(0, 0, 0, area.height);
			}
		};
		// One width is shared by the title and created-time columns; only the last column differs,
		// sizing to what is left.
		int width = layout.getColumnWidth(4);
		// These calls must stay in this order because each label's left edge attaches to the label
		// created just before it.
		initCheckLabel();
		initTitleLabel(paintListener, width);
		initStartLabel(paintListener, width);
		initEndLabel(paintListener);
	}
	
	/**
	 * 初始化 check label.
	 */
	private void initCheckLabel() {
		Image i = Res.image("column_check_none.png");//$NON-NLS-1$
		checkLabel = new CLabel(this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		// The check column is fixed at 40 pixels regardless of the layout's column widths.
		formData.width = 40;
		checkLabel.setLayoutData(formData);
		checkLabel.setImage(i);
		checkLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle area = ((Composite)e.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));//$NON-NLS-1$
				gc.drawLine(0, 1, area.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));//$NON-NLS-1$
				gc.drawLine(0, area.height-1, area.width, area.height-1);
			}
		});
	}
	
	/**
	 * 初始化 note title label.
	 */
	private void initTitleLabel(PaintListener listener, int width) {
		titleLabel = new CLabel(this, SWT.NONE);
		titleLabel.setAlignment(SWT.LEFT);
		FormData formData = new FormData();
		formData.left = new FormAttachment(checkLabel, 0);
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		formData.width = width;
		titleLabel.setLayoutData(formData);
		// The title column shows the body caption when notes have no titles, and the summary
		// caption otherwise.
		if (!GlobalSettings.isNoteSupportTitle()){
			titleLabel.setText(LanguageManager.NOTE_BODY);
		} else {
			titleLabel.setText(LanguageManager.NOTE_SUMMARY);
		} 
		setCLabelStyle(titleLabel, listener);
	}
	
	/**
	 * 初始化 note created time label.
	 */
	private void initStartLabel(PaintListener listener, int width) {
		createLabel = new CLabel(this, SWT.NONE);
		createLabel.setAlignment(SWT.LEFT);
		FormData formData = new FormData();
		formData.left = new FormAttachment(titleLabel, 0);
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		formData.width = width;
		createLabel.setLayoutData(formData);
		createLabel.setText(LanguageManager.NOTE_CREATED_TIME);
		setCLabelStyle(createLabel, listener);
	}
	
	/**
	 * 初始化 note last modified time label.
	 */
	private void initEndLabel(PaintListener listener) {
		lastModifyLabel = new CLabel(this, SWT.NONE);
		lastModifyLabel.setAlignment(SWT.LEFT);
		FormData formData = new FormData();
		formData.left = new FormAttachment(createLabel, 0);
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		// With no width set and the right edge pinned to 100%, this column absorbs any width the
		// earlier columns leave over.
		formData.right = new FormAttachment(100, 0);
		lastModifyLabel.setLayoutData(formData);
		lastModifyLabel.setText(LanguageManager.NOTE_LAST_MODIFIED_TIME);
		setCLabelStyle(lastModifyLabel, listener);
	}
	
	/**
	 * 设置 CLabel 属性.
	 */
	private void setCLabelStyle(CLabel label, PaintListener listener) {
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Each call creates a new font, so the three text labels each own one; the dispose
		// listener below releases it with its label.
		final Font font = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NONE);//$NON-NLS-1$
		label.setFont(font);
		label.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		// The shared listener adds the left vertical separator, which marks the boundary between
		// adjacent text columns.
		label.addPaintListener(listener);
	}
}
