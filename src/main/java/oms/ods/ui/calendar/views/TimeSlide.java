/*
 * Paints a vertical hour ruler of 24 rows, each 60 pixels high, with a line along each row's
 * bottom edge and a two-digit hour label.
 */
package oms.ods.ui.calendar.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class TimeSlide extends Canvas {

	public TimeSlide(Composite parent, int style) {
		super(parent, style);
		addPaintListener(mPainterListener);
	}
	
	private PaintListener mPainterListener = new PaintListener() {
		public void paintControl(PaintEvent event) {
			event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_BLACK));
			int dw = TimeSlide.this.getSize().x;
			for(int i = 1; i <= 24 ; i++){
				event.gc.drawLine(0, i * 60, dw-1, i * 60);
				// The label for hour i-1 sits 35 pixels above the row's bottom line, e.g. "00" at
				// y=25 over the line at y=60.
				event.gc.drawText(String.format("%02d", i-1), dw / 2, i * 60 - 35);
			}
		}
	};
}
