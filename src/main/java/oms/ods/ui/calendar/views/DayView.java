/*
 * Builds a day view: a date title on top, a strip of day events under it, and a vertically
 * scrolling area holding a 60 pixel time column beside a OneDayView, both 1440 (24*60) pixels
 * high. refresh loads events from the IEventLoader for local midnight up to the next midnight,
 * splits them on isDayEvent between the two event views and records the date. The two event views
 * are partners of each other. Selection changes and double clicks that they report are passed on
 * to the registered IViewEventsListener.
 */
package oms.ods.ui.calendar.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.ods.res.Res;
import oms.ods.ui.calendar.CalendarUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class DayView extends Composite implements ICalendarViewOperation,ICalendarView {
	DayDateTitle title;
	DayEventView dayEvent;
	OneDayView dayView;
	IEventLoader mEventLoader;
	private long currentDate;

	public DayView(long date, IEventLoader eventLoader, Composite parent, int style) {
		super(parent, style);
		this.mEventLoader = eventLoader;
		this.setBackground(Res.getColor("calendarDayViewBackground"));
		this.setLayout(new FormLayout());
		
		title = new DayDateTitle(this,SWT.PUSH);
		FormData data1 = new FormData();
		// The 60 pixel left offset matches the time column width, so the title lines up with the
		// day column below it.
		data1.left = new FormAttachment(0,60);
		data1.right = new FormAttachment(100,0);
		data1.height = 20;
		title.setLayoutData(data1);
		
		// Starts with no events; the refresh call at the end of the constructor fills it.
		dayEvent = new DayEventView(null, this, this, SWT.PUSH);
		FormData data = new FormData();
		data.left = new FormAttachment(0,60);
		data.right = new FormAttachment(100,0);
		// Alignment -1 is SWT.DEFAULT, which attaches this top edge to the bottom of the title.
		data.top = new FormAttachment(title,0,-1);
		data.height = 60;
		dayEvent.setLayoutData(data);

		ScrolledComposite sc = new ScrolledComposite(this, SWT.V_SCROLL);
		FormData dataComp = new FormData();
		dataComp.left = new FormAttachment(0,0);
		dataComp.right = new FormAttachment(100,0);
		dataComp.top = new FormAttachment(dayEvent,0,-1);
		dataComp.bottom = new FormAttachment(100,0);
		sc.setLayoutData(dataComp);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        
        sc.addMouseWheelListener(new MouseWheelListener() {
			// Moves the bar one page per wheel notch. A positive count scrolls toward the top:
			// selection 500, count 3 and page increment 100 give 200. ScrollBar clamps the value
			// to its range, and setOrigin makes the content follow the bar.
			public void mouseScrolled(MouseEvent e) {
				if (e.widget == null) {
					return;
				}
				ScrolledComposite sc = (ScrolledComposite) e.widget;
				ScrollBar b = sc.getVerticalBar();
				if (b != null) {
					b.setSelection(b.getSelection() - e.count * b.getPageIncrement());
					sc.setOrigin(0, b.getSelection());
				}
			}
        });
        
        final Composite subComp = new Composite(sc, SWT.NONE);
        subComp.setLayout(new FormLayout());
        // Gives the content focus whenever the pointer enters it.
        subComp.addMouseTrackListener(new MouseTrackListener() {
            public void mouseEnter(MouseEvent e) {
                if (e.widget != null) {
                    ((Composite) e.widget).setFocus();
                }
            }

            public void mouseExit(MouseEvent e) {}

            public void mouseHover(MouseEvent e) {}
        });
        subComp.setFocus();
        TimeSlide slide = new TimeSlide(subComp, SWT.NONE);
        FormData slideData = new FormData();
        slideData.width = 60;
        slideData.top = new FormAttachment(0,0);
        slideData.bottom = new FormAttachment(100,0);
        slideData.height = 24*60;
        slide.setLayoutData(slideData);
        slide.setBackground(Res.getColor("calendarTimeSlideBackground"));
        
        dayView = new OneDayView(null, this, subComp, SWT.NONE);
        FormData dayViewData = new FormData();
        dayViewData.left = new FormAttachment(slide,0,-1);
        dayViewData.right = new FormAttachment(100,0);
        dayViewData.top = new FormAttachment(0,0);
        dayViewData.bottom = new FormAttachment(100,0);
        // Same 1440 pixel height as the time column, so both scroll together inside subComp.
        dayViewData.height = 1440;
        dayViewData.width = 300;
        dayView.setLayoutData(dayViewData);
        // Each view forwards selections to the other, so the two lists act as one selection.
        dayEvent.setParter(dayView);
        dayView.setParter(dayEvent);
        sc.setContent(subComp);
        // Taken from subComp's preferred size so the scroll range covers the whole 1440 pixel day.
        sc.setMinSize(subComp.computeSize(-1, -1));
        refresh(date);
        this.currentDate = date;
	}
	
	@Override
	public void refresh(long currentDate) {
		// The title shows month/day in the default time zone, for example 03/15.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentDate);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		if(!title.isDisposed()) {
			title.setText(sdf.format(c.getTime()));
			title.redraw();
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		Calendar c1 = Calendar.getInstance();
		// c1 is midnight of the same local calendar day. Adding one DAY_OF_YEAR keeps the
		// wall-clock time, so on a daylight-saving change the loaded range is 23 or 25 hours
		// rather than a fixed 24.
		c1.set(year, month, day, 0, 0, 0);
		c1.set(Calendar.MILLISECOND, 0);
		long beginDate = c1.getTimeInMillis();
		c1.add(Calendar.DAY_OF_YEAR, 1);
		long endDate = c1.getTimeInMillis();
		IEvent[] events = mEventLoader.loadEvent(beginDate, endDate);
		List<IEvent> dayEventList = new ArrayList<IEvent>();
		List<IEvent> perEventList = new ArrayList<IEvent>();
		// A null result from the loader leaves both views empty.
		if(events != null) {
			for(IEvent e:events) {
				if(e.isDayEvent()) {
					dayEventList.add(e);
				} else {
					perEventList.add(e);
				}
			}
		}
		dayEvent.refresh(dayEventList);
		dayView.refresh(perEventList);
		layout();
		// Kept so that getSelectedStart and getSelectedEnd can add OneDayView's offsets to this
		// day's start.
		this.currentDate = currentDate;
	}

	@Override
	public void release() {
		this.dispose();
	}

	@Override
	public void deselectAll() {
		
	}

	@Override
	public List<IEvent> getSelection() {
		EventShow[] s1 = dayEvent.getSelection();
		EventShow[] s2 = dayView.getSelection();
		List<IEvent> selectEvents = new ArrayList<IEvent>(s1.length + s2.length);
		for(EventShow e1:s1) {
			selectEvents.add(e1.getEvent());
		}
		for(EventShow e1:s2) {
			selectEvents.add(e1.getEvent());
		}
		return selectEvents;
	}

	@Override
	public void selectAll() {
		
	}

	IViewEventsListener mViewEventsListener;
	@Override
	public void setListener(IViewEventsListener listener) {
		mViewEventsListener = listener;
	}

	@Override
	public void selectionChange() {
		if(mViewEventsListener != null) {
			mViewEventsListener.selection();
		}
	}

	@Override
	public void changeView(int type, long time) {
	}

	@Override
	public void doubleClicked(EventShow show) {
		if(mViewEventsListener != null) {
			mViewEventsListener.doubleClicked(show);
		}
	}

	@Override
	public Long getSelectedEnd() {
		// Null whenever dayView reports no end. Otherwise dayView's value is added to
		// CalendarUtils.getCurrentStartTime for the shown date.
		Long v = dayView.getSelectedEnd();
		if(v!=null) {
			long time = CalendarUtils.getCurrentStartTime(currentDate);
			return time+v;
		} else {
			return null;
		}
	}

	@Override
	public Long getSelectedStart() {
		Long v = dayView.getSelectedStart();
		if(v!=null) {
			long time = CalendarUtils.getCurrentStartTime(currentDate);
			return time+v;
		} else {
			return null;
		}
	}
}
