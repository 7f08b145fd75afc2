/*
 * A canvas that draws one event: a gradient box whose border thickens when selected, the subject
 * centred and cut with "..." to fit, and HH:mm labels for timed events (start, plus end for day
 * events). Mouse down selects it and reports to its IEventShowContainer. A double click is also
 * passed to the container. setEvent rebuilds the tooltip, and the container is left to clear other
 * selections.
 */
package oms.ods.ui.calendar.views;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import oms.ods.protocol.TextUtils;
import oms.ods.res.Res;
import oms.ods.ui.calendar.CalendarUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class EventShow extends Canvas {

	public  int  id;
	public long getStartTime() {
		return getEvent().getCommonStart();
	}

	public long getEndtime() {
		return getEvent().getCommonEnd();
	}
	public String getSubject(){
		return getEvent().getSubject();
	}
	private IEvent event;
	int row;
	int startColumn;
	int length;
	int index;
	private boolean isSelected;
	IEventShowContainer container;

	public EventShow(IEventShowContainer container, IEvent event, Composite parent, int style) {
		super(parent, style);
		this.setEvent(event);
		this.container = container;
		addPaintListener(mPainterListener);
		addMouseListener(mMouseListener);
	}
	

	
	public void setSelected(boolean isSelected) {
		// Repaints only when the flag actually changes. A disposed canvas still records the flag
		// but is not redrawn.
		if(this.isSelected != isSelected) {
			this.isSelected = isSelected;
			if(this.isDisposed()) {
				return;
			}
			this.redraw();
		}
	}
	public boolean isSelected() {
		return isSelected;
	}

	
	private MouseListener mMouseListener = new MouseListener() {
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			container.mouseDoubleClick(EventShow.this);
		}
		@Override
		public void mouseDown(MouseEvent e) {
			// Clicking an already selected event does nothing, so it never clears the others. A
			// plain click calls selected; Ctrl or Shift calls addSelected to keep existing
			// selections.
			if(!isSelected) {
				setSelected(true);
				if((e.stateMask & SWT.CTRL) == 0 && (e.stateMask & SWT.SHIFT) == 0){
					container.selected(EventShow.this,true);
				} else {
					container.addSelected(EventShow.this,true);
				}
			}
		}
		@Override
		public void mouseUp(MouseEvent e) {}
	};
	
	private PaintListener mPainterListener = new PaintListener() {
		@Override
		public void paintControl(PaintEvent e) {
			Rectangle r = new Rectangle(0, 0, EventShow.this.getBounds().width, EventShow.this
					.getBounds().height);
			GC gc = e.gc;
			gc.setBackground(Res.getColor("calendarEventShowBackground"));
			gc.setForeground(Res.getColor("calendarEventShowForeground"));
			// Vertical gradient from the foreground colour at the top to the background colour at
			// the bottom.
			gc.fillGradientRectangle(0, 0, r.width, r.height, true);
			if (isSelected) {
				e.gc.setForeground(Res.getColor("calendarEventSelectForeground"));
				e.gc.setLineWidth(2);
			} else {
				e.gc.setForeground(Res.getColor("calendarEventDefaultForeground"));
				e.gc.setLineWidth(1);
			}
			e.gc.drawRectangle(1, 1, r.width - 2, r.height - 2);
			long start = getStartTime();
			// Timed events are converted from UTC to local time for the labels; all-day events are
			// shown as stored.
			if (!EventShow.this.event.isAlldayEvent()) {
				start = CalendarUtils.UtcLongToLocalLong(start);
			}
			long end = getEndtime();
			if (!EventShow.this.event.isAlldayEvent()) {
				end = CalendarUtils.UtcLongToLocalLong(end);
			}
			Date d1 = new Date(start);
			Date d2 = new Date(end);
			// The width of "00:00" is used as the width of one time label.
			Point point = e.gc.stringExtent("00:00");
			int spaceWidth = e.gc.getFontMetrics().getAverageCharWidth();
			String subject = getEvent().getSubject();
			String showText = subject!=null?subject.trim():"";
			Point point1 = e.gc.stringExtent(showText);
			// Subject space is the width minus one label for timed events, or minus two when an
			// end label is drawn. Width 200, label 30, subject 100 and char width 6 leave
			// 200-30-100-12 = 58, so x = 29+6+30 = 65.
			int freeWidth = r.width;
			if(!EventShow.this.event.isAlldayEvent()) {
				freeWidth -= point.x;
				if(EventShow.this.event.isDayEvent()) {
					freeWidth -= point.x;
				}
			}
			// Width left for the subject once the time labels are taken off
			int textAreaWidth = freeWidth;
			freeWidth -= point1.x;
			freeWidth -= spaceWidth * 2;
			int x = (freeWidth / 2) + spaceWidth;
			// Shorten the subject and append "..." until it fits
			if(freeWidth<0 && showText.length()>0) {
				String s = showText.substring(0,showText.length()-1);
				Point pp = e.gc.stringExtent(s+"...");
				// Drops one character at a time and measures again with "..." until the text fits
				// or is empty, then re-centres using the final freeWidth.
				while(s.length()>0 && freeWidth<0) {
					s = s.substring(0,s.length()-1);
					pp = e.gc.stringExtent(s+"...");
					freeWidth = textAreaWidth - pp.x - spaceWidth * 2;
				}
				showText = s+"...";
				
				x = (freeWidth / 2) + spaceWidth;
				
			}
			if (!EventShow.this.event.isAlldayEvent()) {
				x += point.x;
			}
			e.gc.drawText(showText, x, 3, true);
			
			if (!EventShow.this.event.isAlldayEvent()) {
				String startTime = new SimpleDateFormat("HH:mm").format(d1);
				e.gc.drawText(startTime, 3, 3, true);
				if (EventShow.this.event.isDayEvent()) {
					String endTime = new SimpleDateFormat("HH:mm").format(d2);
					// The end label is right aligned, with one average character of margin.
					e.gc.drawText(endTime, r.width-point.x-spaceWidth, 3, true);
				}
			}
		}
	};

	public void setEvent(IEvent event) {
		this.event = event;
		setTip();
	}
	public IEvent getEvent() {
		return event;
	}

	/**
	 * Uses getEventStart and getEventEnd in the default time zone, for example "09:00-10:00
	 * Meeting". The location goes on a second line only when it is not empty.
	 */
	private void setTip() {
		StringBuilder builder = new StringBuilder();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(event.getEventStart());
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		builder.append(format.format(c.getTime()));
		builder.append("-");
		c.setTimeInMillis(event.getEventEnd());
		builder.append(format.format(c.getTime()));
		builder.append(" ");
		final String subject = getSubject();
		builder.append(subject!=null?subject:"");
		if (!TextUtils.isEmpty(event.getLocation())) {
			builder.append("\r\n");
			builder.append(event.getLocation());
		}
		setToolTipText(builder.toString());
	}
}
