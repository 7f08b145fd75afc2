/*
 * A button used as a date heading that paints grey normally and pale yellow when hovered or
 * selected, and holds a date and a current-day flag that callers set and read back.
 */
package oms.ods.ui.calendar.views;

import oms.ods.ui.ODSButton;

import org.eclipse.swt.widgets.Composite;

public class DayDateTitle extends ODSButton {

	public DayDateTitle(Composite parent, int style) {
		super(parent, style);
		this.setDefaultTop(Operator.getColor(0xc0, 0xc0, 0xc0));
		this.setDefaultBottom(Operator.getColor(0xc0, 0xc0, 0xc0));
		this.setHoveredTop(Operator.getColor(0xff, 0xff, 0x80));
		this.setHoveredBottom(Operator.getColor(0xff, 0xff, 0x80));
		this.setSelectedTop(Operator.getColor(0xff, 0xff, 0x80));
		this.setSelectedBottom(Operator.getColor(0xff, 0xff, 0x80));
	}

	/**
	 * Only stored and returned here; nothing in this class uses it for drawing.
	 */
	private long date;
	private String text;
	private boolean current;

	public void setDate(long date) {
		this.date=date;
	}
	public long getDate() {
		return date;
	}
	public void setCurrent(boolean isCurrent) {
		current=isCurrent;
	}
	public boolean isCurrent() {
		return current;
	}
}
