/*
 * Shows events as horizontal bars in one strip of day columns inside a vertical scroller. refresh
 * works out the week window from the selected date, rebuilds one BackItem per column, and turns
 * each event into an EventShow with a start column, a span in days and a stacking level from
 * computeShowEventLevel. mMaxEventLevel rises as levels are handed out and sets the strip height
 * through DayViewEventLayout, which then places every bar. Selection is mirrored to a partner
 * container and reported to the calendar view.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class WeekEventView extends ScrolledComposite implements IEventShowContainer {

	private List<EventShow> mEvents;
	private int mDays;

	Composite comp;

	BackItem[] mBackItems;

	/**
	 * Highest stacking level handed out since the last refresh; it sets the content height.
	 */
	int mMaxEventLevel = 0;

	ICalendarView calendarView;
	public WeekEventView(long date,int column,ArrayList<IEvent> events,
			ICalendarView calendarView,Composite parent, int style) {
		super(parent, SWT.V_SCROLL);
		mDays = column;

		this.calendarView = calendarView;

		mEvents = new ArrayList<EventShow>();
		
		setLayout(new FormLayout());
		setExpandHorizontal(true);
		setExpandVertical(true);
		setAlwaysShowScrollBars(true);

		// comp is the scrolled content; refresh runs before setContent so that its height already
		// reflects the event levels.
		comp = new Composite(this, SWT.NONE);
		final FormData formData = new FormData();
		formData.left = new FormAttachment(0, -1);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(0, 0);
		formData.height = 1;
		formData.width = 1;
		comp.setLayoutData(formData);
		
		comp.setLayout(new DayViewEventLayout());
		comp.addPaintListener(mPainterListener);
		
		refresh(date, column, events);
		
		setContent(comp);
		setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	void refresh(long selectedDate, int dayNumber, ArrayList<IEvent> events) {
		// The level count restarts each refresh, together with the fresh BackItems built below.
		mMaxEventLevel = 0;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(selectedDate);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// 调到当周日
		int diff = -calendar.get(Calendar.DAY_OF_WEEK) + 1;
		// DAY_OF_WEEK is 1 for Sunday, so a Wednesday (4) gives a diff of -3.
		calendar.add(Calendar.DAY_OF_YEAR, diff);
		// begin is that day at midnight and end is seven days later; events are clipped to this
		// window.
		long begin = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_YEAR, 7);
		long end = calendar.getTimeInMillis();

		mDays = dayNumber;
		// The BackItems must be rebuilt before events are created, because computeShowEventLevel
		// reads and fills their bunks.
		mBackItems = new BackItem[mDays];

		for (int i = 0;i < mDays;i++) {
			mBackItems[i] = new BackItem(0, i);
		}

		for (EventShow ed : mEvents) {
			ed.dispose();
		}
		mEvents.clear();

		if (events != null) {
			for (IEvent e : events) {
				mEvents.add(createEventDayShow(e, begin, end));
			}
		}
		// Recomputes the scroller's minimum size now that mMaxEventLevel is known, so taller
		// stacks can be scrolled.
		setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		comp.layout();
		layout();
	}

	EventShow createEventDayShow(IEvent e, long befor, long end) {
		// The event is clipped to the window: the later of the two starts and the earlier of the
		// two ends.
		long begin = befor > e.getEventStart() ? befor : e.getEventStart();
		end = end < e.getEventEnd() ? end : e.getEventEnd();

		int bsi, len;
		// A zero-length event still spans one day.
		if (end == begin) {
			bsi = 1;
		}
		else {
			Calendar c1 = Calendar.getInstance();
			c1.setTimeInMillis(begin);

			Calendar c2 = Calendar.getInstance();
			c2.setTimeInMillis(end);

			// Across a year boundary the days of c1's year are added, e.g. Dec 30 (364) to Jan 2
			// (2) in a 365-day year gives 2-364+365 = 3.
			len = c2.get(Calendar.DAY_OF_YEAR) - c1.get(Calendar.DAY_OF_YEAR);
			if (c2.get(Calendar.YEAR) > c1.get(Calendar.YEAR)) {
				len += c1.getActualMaximum(Calendar.DAY_OF_YEAR);
			}

			// An end at exactly midnight does not occupy that day, e.g. Mon 09:00 to Wed 00:00
			// gives 2-1, so the bar covers Mon and Tue.
			if (c2.get(Calendar.HOUR_OF_DAY) == 0 && c2.get(Calendar.MINUTE) == 0
					&& c2.get(Calendar.SECOND) == 0 && c2.get(Calendar.MILLISECOND) == 0) {
				len--;
			}

			bsi = len + 1;
		}
		// Whole days since the week start, also across a daylight-saving change. The % keeps the
		// column inside the week.
		TimeZone tz = TimeZone.getDefault();
		int sc = (int)((begin + tz.getOffset(begin) - befor - tz.getOffset(befor)) / ONE_DAY_MINI_SECOND);
		EventShow es = new EventShow(this, e, comp, 0);
		es.row = 0;
		es.startColumn = sc % ONE_WEEK_DAYS;
		es.length = bsi;
		// Reserves bunks in every spanned column, so the order in which events are created decides
		// their levels.
		es.index = computeShowEventLevel(es.startColumn, es.length);
		if (es.index > mMaxEventLevel) {
			mMaxEventLevel = es.index;
		}
		return es;
	}

	/**
	 * First-fit level choice. Each column's bunks list marks levels by index as FILLED or EMPTY.
	 * The lowest level free in every spanned column is taken and marked FILLED in each of them,
	 * and a new level is opened if none is free. For example, bunks [F], [F,F] and [] give level
	 * 2. Columns past the shown days are ignored.
	 */
	int computeShowEventLevel(int startColumn, int length) {

		int level = 0;
		int m = 0;
		for (int i = 0;i < length;i++) {
			if (startColumn + i >= mDays)
				break;
			// m becomes the tallest bunk list among the spanned columns.
			if (m < mBackItems[startColumn + i].bunks.size()) {
				m = mBackItems[startColumn + i].bunks.size();
			}
		}

		if (m > 0) {
			int l[] = new int[m];
			Arrays.fill(l, BackItem.EMPTY);

			// Merges the columns: level i counts as taken if any spanned column has it FILLED.
			for (int i = 0;i < l.length;i++) {
				for (int j = 0;j < length;j++) {
					if (startColumn + j >= mDays)
						break;
					if (mBackItems[startColumn + j].bunks.size() > i
							&& mBackItems[startColumn + j].bunks.get(i) == BackItem.FILLED)
					{
						l[i] = BackItem.FILLED;
						break;
					}
				}
			}

			boolean find = false;
			for (int i = 0;i < l.length;i++) {
				// Takes the first level free in all spanned columns; shorter lists are padded with
				// EMPTY up to i before that level is marked FILLED.
				if (l[i] != 1) {
					for (int j = 0;j < length;j++) {
						if (startColumn + j >= mDays)
							break;
						if (i < mBackItems[startColumn + j].bunks.size()) {
							mBackItems[startColumn + j].bunks.set(i, BackItem.FILLED);
						}
						else {
							while (i > mBackItems[startColumn + j].bunks.size()) {
								mBackItems[startColumn + j].bunks.add(BackItem.EMPTY);
							}
							mBackItems[startColumn + j].bunks.add(BackItem.FILLED);
						}
					}
					level = i;

					find = true;
					break;
				}
			}
			// Every level is taken, so a new level at index m is opened in each spanned column.
			if (!find) {
				level = l.length;
				for (int j = 0;j < length;j++) {
					if (startColumn + j >= mDays)
						break;
					while (level > mBackItems[startColumn + j].bunks.size()) {
						mBackItems[startColumn + j].bunks.add(BackItem.EMPTY);
					}
					mBackItems[startColumn + j].bunks.add(BackItem.FILLED);
				}
			}

		}
		else {
			// No spanned column has any bunks, so the event takes level 0 in each of them.
			for (int j = 0;j < length;j++) {
				if (startColumn + j >= mDays)
					break;
				mBackItems[startColumn + j].bunks.add(BackItem.FILLED);
			}
		}
		return level;
	}

	private class BackItem {

		int row, column;
		boolean selected;
		boolean before, after, cur;
		long date;

		/**
		 * Occupancy per stacking level for this column, indexed by level, holding EMPTY or FILLED.
		 */
		List<Integer> bunks;
		static final int EMPTY = 0;
		static final int FILLED = 1;

		void setSelected(boolean selected) {
			this.selected = selected;
		}

		public void setDate(long date) {
			this.date = date;
		}

		public void setCur(boolean cur) {
			this.cur = cur;
		}

		public void setAfter(boolean after) {
			this.after = after;
		}

		public void setBefore(boolean before) {
			this.before = before;
		}

		public boolean isIn(int pointX, int pointY) {
			return rect().contains(pointX, pointY);
		}

		BackItem(int row, int column) {
			this.row = row;
			this.column = column;
			bunks = new ArrayList<Integer>();
		}

		/**
		 * The whole height of the view with an equal integer share of its width; rows are stacked
		 * by row.
		 */
		Rectangle rect() {
			int width = WeekEventView.this.getSize().x / mDays;
			int height = WeekEventView.this.getSize().y;
			int x = width * column;
			int y = height * row;
			return new Rectangle(x, y, width, height);
		}
	}

	public static final int ONE_WEEK_DAYS = 7;

	private static final long ONE_DAY_MINI_SECOND = 24 * 60 * 60 * 1000;

	private PaintListener mPainterListener = new PaintListener() {

		public void paintControl(PaintEvent event) {
			event.gc.setBackground(Res.getColor("calendarWeekEventViewBackground"));
			// Paints the strip background and then separators between columns, with none at x=0.
			event.gc.fillRectangle(0, 0, comp.getSize().x, comp.getSize().y);

			int width = comp.getSize().x;
			int dw = width / mDays;
			for (int i = 1;i < mDays;i++) {
				event.gc.drawLine(dw * i, 0, dw * i, comp.getSize().y);
			}
		}
	};

	IEventShowContainer parter;

	public void mouseDoubleClick(EventShow e) {
		calendarView.doubleClicked(e);
	}

	/**
	 * With fire set, the call is forwarded to the partner with false, so it is not echoed back,
	 * and the calendar view is notified once.
	 */
	public void addSelected(EventShow e, boolean fire) {
		if (fire && parter != null) {
			parter.addSelected(e, false);
		}
		
		if(fire){
			calendarView.selectionChange();
		}
	}

	public void selected(EventShow e, boolean fire) {
		// Deselects all other bars here, or every bar when e is null.
		for (EventShow ed : mEvents) {
			if (e != ed) {
				ed.setSelected(false);
			}
		}
		if (fire && parter != null) {
			parter.selected(e, false);
		}
		
		if(fire){
			calendarView.selectionChange();
		}
	}

	public void setParter(IEventShowContainer parter) {
		this.parter = parter;
	}

	public EventShow[] getSelection() {
		ArrayList<EventShow> list = new ArrayList<EventShow>();
		for (EventShow es : mEvents) {
			if (es.isSelected()) {
				list.add(es);
			}
		}
		return list.toArray(new EventShow[list.size()]);
	}

	class DayViewEventLayout extends Layout {
		
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
		{
			int rh = 20;
			// Rows are 20 pixels high with 10 pixels of padding, e.g. a top level of 2 gives
			// 3*20+10 = 70; the width of -1 leaves it to the form layout.
			int h = (mMaxEventLevel + 1) * rh;
			return new Point(-1, h + 10);
		}

		protected void layout(Composite composite, boolean flushCache) {

			int rh = 20;
			int w = composite.getBounds().width;
			int dw = w / mDays;
			Rectangle re = new Rectangle(0, 0, dw, rh);

			for (EventShow une : mEvents) {
				// Each bar starts at its column, sits at its level's row and spans length whole
				// column widths.
				re.x = une.startColumn * dw;
				re.y = une.index * rh;
				re.width = une.length * dw;
				une.setBounds(re);
			}
		}
	}
}
