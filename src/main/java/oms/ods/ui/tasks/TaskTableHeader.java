/*
 * Builds the column header strip above the task table: a fixed 40-pixel check column holding an
 * image, then title, start and end columns laid out left to right with FormLayout. The constructor
 * reads one column width from MainFrameLayout and passes it to the title and start columns, while
 * the end column stretches to the right edge. The three text columns share one PaintListener that
 * draws top, bottom and left border lines, and each gets its own font that is released when that
 * label is disposed. The init methods must run in the order shown, because each label attaches its
 * left edge to the label created just before it.
 */
package oms.ods.ui.tasks;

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

public class TaskTableHeader extends Composite {
	/**
	 * Public so code outside the header can reach the check column; it carries an image, no text,
	 * and none of the shared text styling.
	 */
	public CLabel checkLabel;
	private CLabel titleLabel, startLabel, endLabel;

	public TaskTableHeader(Composite parent, int style, MainFrameLayout mainLayout) {
		super(parent, style);
		setLayout(new FormLayout());
		setBackgroundImage(Res.image("table_header_bg.png"));
		setBackgroundMode(1073741824);
		// Shared by the title, start and end labels. Coordinates come from getBounds, so the top
		// line sits at y=1 and the bottom at height-1 (y=23 for a 24-pixel-high label), and the
		// line at x=0 separates each column from the one on its left.
		PaintListener headerLabelListener = new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				Rectangle clientArea = ((Composite) event.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, clientArea.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);
				gc.setForeground(Res.getColor("tableHeaderVertical"));
				gc.drawLine(0, 0, 0, clientArea.height);
			}
		};
		// Index 4 into the layout's column widths; this one value sizes both the title and start
		// columns, so they always have equal width.
		int startEndTime = mainLayout.getColumnWidth(4);
		initCheckLabel();
		initTitleLabel(headerLabelListener, startEndTime);
		initStartLabel(headerLabelListener, startEndTime);
		initEndLabel(headerLabelListener);
	}

	/**
	 * Created first because the title label anchors to it. Its own paint listener draws only the
	 * top and bottom lines, so no separator appears at the header's left edge.
	 */
	private void initCheckLabel() {
		Image checkImg = Res.image("column_check_none.png");
		checkLabel = new CLabel(TaskTableHeader.this, SWT.NONE);
		checkLabel.setAlignment(SWT.CENTER);
		FormData checkLabelData = new FormData();
		checkLabelData.left = new FormAttachment(0, 0);
		checkLabelData.top = new FormAttachment(0, 0);
		checkLabelData.bottom = new FormAttachment(100, 0);
		checkLabelData.width = 40;
		checkLabel.setLayoutData(checkLabelData);
		checkLabel.setImage(checkImg);
		checkLabel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle clientArea = ((Composite) e.getSource()).getBounds();
				gc.setLineWidth(1);
				gc.setForeground(Res.getColor("tableHeaderTop"));
				gc.drawLine(0, 1, clientArea.width, 1);
				gc.setForeground(Res.getColor("tableHeaderBottom"));
				gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);
			}
		});
	}

	private void initTitleLabel(PaintListener headerLabelListener, int startEndTime) {
		titleLabel = new CLabel(TaskTableHeader.this, SWT.NONE);
		titleLabel.setAlignment(SWT.LEFT);
		FormData titleLabelData = new FormData();
		// The left edge follows the check label's right edge; top and bottom attachments make the
		// label fill the header's full height.
		titleLabelData.left = new FormAttachment(checkLabel, 0);
		titleLabelData.top = new FormAttachment(0, 0);
		titleLabelData.bottom = new FormAttachment(100, 0);
		titleLabelData.width = startEndTime;
		titleLabel.setLayoutData(titleLabelData);
		titleLabel.setText(LanguageManager.TASK_TITLE);
		setCLabelStyle(titleLabel, headerLabelListener);
	}

	private void initStartLabel(PaintListener headerLabelListener, int startEndTime) {
		startLabel = new CLabel(TaskTableHeader.this, SWT.NONE);
		startLabel.setAlignment(SWT.LEFT);
		FormData nameLabelData = new FormData();
		// Chained to the title label, so the start column begins where the title column ends.
		nameLabelData.left = new FormAttachment(titleLabel, 0);
		nameLabelData.top = new FormAttachment(0, 0);
		nameLabelData.bottom = new FormAttachment(100, 0);
		nameLabelData.width = startEndTime;
		startLabel.setLayoutData(nameLabelData);
		startLabel.setText(LanguageManager.TASK_START_TIME);
		setCLabelStyle(startLabel, headerLabelListener);
	}

	private void initEndLabel(PaintListener headerLabelListener) {
		endLabel = new CLabel(TaskTableHeader.this, SWT.NONE);
		endLabel.setAlignment(SWT.LEFT);
		FormData phoneLabelData = new FormData();
		// This is the only label with a right attachment, so it takes whatever width remains after
		// the 40-pixel check column and the two fixed-width columns.
		phoneLabelData.left = new FormAttachment(startLabel, 0);
		phoneLabelData.top = new FormAttachment(0, 0);
		phoneLabelData.bottom = new FormAttachment(100, 0);
		phoneLabelData.right = new FormAttachment(100, 0);
		endLabel.setLayoutData(phoneLabelData);
		endLabel.setText(LanguageManager.TASK_END_TIME);
		setCLabelStyle(endLabel, headerLabelListener);
	}

	/**
	 * Applies white text, a 9-point font and the shared border listener to one header label.
	 */
	private void setCLabelStyle(CLabel cLabel, PaintListener headerLabelListener) {
		cLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// A new Font is made for each label and disposed by that label's dispose listener, so the
		// font lives exactly as long as the label that uses it.
		final Font labelFont = new Font(Display.getCurrent(), "Segoe UI", 9, SWT.NORMAL);
		cLabel.setFont(labelFont);
		cLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				labelFont.dispose();
			}
		});
		cLabel.addPaintListener(headerLabelListener);
	}
}
