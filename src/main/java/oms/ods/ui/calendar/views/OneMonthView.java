/*
 * A month grid canvas for a calendar. refresh works out the week rows of the month holding a given
 * time, builds one BackItem cell, one date title button and one show-more button per day, then
 * loads events for the shown span. Each event is split into per-row EventShow pieces, and each
 * piece gets a stacking slot from the cells' bunks lists. DayViewEventLayout places all children
 * from the control size, and painting draws the cells through a reused off-screen image. Mouse
 * down and drag select a range of cells, which getSelectedStart and getSelectedEnd turn into
 * times; event selection is forwarded to a partner container and the calendar view.
 */
package oms.ods.ui.calendar.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import oms.ods.res.Res;
import oms.ods.ui.ODSButton;
import oms.ods.ui.calendar.CalendarUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Widget;

class OneMonthView extends Canvas implements IEventShowContainer {

	/**
	 * Used for the deferred redraw timer and for the system colors in BackItem.paint.
	 */
	private Display display;
	/**
	 * The selected cell range in grid coordinates, in reading order, with -1 meaning no selection.
	 * Mouse down, mouse drag and clearBackgroundSelection write these fields; getSelectedStart and
	 * getSelectedEnd read them.
	 */
	private int startColumn = -1;
	private int startRow = -1;
	private int endColumn = -1;
	private int endRow = -1;

	/**
	 * Indexed [week row][weekday column] and sized mWeeks by 7. The title and show-more arrays use
	 * the same indices, so a button found at [i][j] maps to the date in mBackItems[i][j].
	 */
	private BackItem[][] mBackItems;

	private DayDateTitle[][] mTitleButtons;

	private ShowMoreButton[][] mShowMoreButtons;

	/**
	 * 记录鼠标第一次点击时的背景块,用于Mouse Move时确定选择区域
	 */
	private BackItem mFirstSelectBackItem;

	/**
	 * Events returned by the loader for the shown span; refresh treats null as no events.
	 */
	private IEvent[] mEvents;

	private IEventLoader mEventLoader;

	/**
	 * 用于显示事件的事件块
	 */
	private List<EventShow> mEventShows;

	/**
	 * 一周共有多少天
	 */
	public final static int ONE_WEEK_DAYS = 7;

	/**
	 * 一天有多少毫秒
	 */
	private final static long ONE_DAY_MINI_SECOND = 24l * 3600l * 1000l;

	/**
	 * Number of week rows. It divides the control height in getRow, rect and the layout.
	 */
	private int mWeeks;

	/**
	 * 显示的第一天第零分第零秒,long型
	 */
	long firtDayDateTime;

	/**
	 * 显示的最后一天第二十四小时零分零秒,long型
	 */
	long lastDayDateTime;

	ICalendarView calendarView;

	/**
	 * Finds the pressed button by identity and asks the calendar view to change view with 1 and
	 * that cell's date. The break leaves only the inner loop, but a button object sits in just one
	 * cell.
	 */
	private SelectionListener mShowMoreButtonSelectionListener = new SelectionListener() {

		private void selectButton(Widget w) {
			for (int i = 0; i < mShowMoreButtons.length; i++) {
				for (int j = 0; j < mShowMoreButtons[i].length; j++) {
					if (mShowMoreButtons[i][j] == w) {
						calendarView.changeView(
								1,
								mBackItems[i][j].date);
						break;
					}
				}
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			selectButton(e.widget);
		}

		public void widgetSelected(SelectionEvent e) {
			selectButton(e.widget);
		}

	};

	/**
	 * 上面那个能"间接"更改级别的地方的高度
	 */
	private static final int TITLE_BAR_HEIGHT = 20;

	/**
	 * 每个事件所占高度(和上边的空间)
	 */
	private static final int SHOW_EVENT_HEIGHT = 20;

	/**
	 * 双缓冲的画家
	 */
	private PaintListener mPainterListener = new PaintListener() {

		public void paintControl(PaintEvent e) {
			// The buffer image is kept on the widget and reused. It is only recreated when the
			// control grows beyond it; the old one is disposed then, the last one with the control.
			Image dbImage = (Image) getData("double-buffer-image");
			if (dbImage == null || dbImage.getBounds().width < getSize().x
					|| dbImage.getBounds().height < getSize().y) {
				if (dbImage != null)
					dbImage.dispose();
				dbImage = new Image(e.display, getSize().x, getSize().y);
				setData("double-buffer-image", dbImage);
			}
			// The buffer GC copies the paint GC's colors and font so the cells draw with the same
			// settings. It is disposed on every paint, while the image itself is kept.
			GC dbGC = new GC(dbImage);
			dbGC.setBackground(e.gc.getBackground());
			dbGC.setForeground(e.gc.getForeground());
			dbGC.setFont(e.gc.getFont());

			// Only the cell backgrounds go into the buffer; title buttons and event pieces are
			// child controls that paint themselves.
			paintBackground(dbGC);

			// 其他组件已经为我们绘制好了

			e.gc.drawImage(dbImage, 0, 0);

			dbGC.dispose();

		}

	};

	private MouseListener mMouseListener = new MouseListener() {

		public void mouseUp(MouseEvent e) {
		}

		// A press on a cell clears the old cell range, then deselects every event piece through
		// selected(null, true), which also notifies the partner and the view. The cell becomes the
		// drag anchor and a one-cell range. A press outside every cell changes nothing but still
		// asks for a redraw.
		public void mouseDown(MouseEvent e) {
			BackItem bi = getBackgroundItem(e.x, e.y);
			if (bi != null) {
				clearBackgroundSelection();
				selected(null, true);

				bi.setSelected(true);

				mFirstSelectBackItem = bi;

				startColumn = bi.column;
				startRow = bi.row;

				endColumn = startColumn;
				endRow = startRow;
			}
			redrawRequest();
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

	};

	private MouseMoveListener mMouseMoveListener = new MouseMoveListener() {

		public void mouseMove(MouseEvent e) {
			// Only drags with button 1 or 3 held extend the range.
			if ((e.stateMask & (SWT.BUTTON1 | SWT.BUTTON3)) == 0)
				return;

			BackItem bi = getBackgroundItem(e.x, e.y);

			// Nothing changes while the pointer is over the anchor itself or outside any cell, or
			// before a press has set an anchor.
			if (bi == null || mFirstSelectBackItem == bi
					|| mFirstSelectBackItem == null)
				return;

			int startRow, endRow, startColumn, endColumn;
			// On the same row, the range runs between the two columns. On different rows, the
			// earlier row's cell starts the range, so the start column can exceed the end column:
			// anchor (1,5) with pointer (2,2) gives start (1,5) and end (2,2).
			if (bi.row == mFirstSelectBackItem.row) {
				startRow = endRow = bi.row;
				if (bi.column > mFirstSelectBackItem.column) {
					startColumn = mFirstSelectBackItem.column;
					endColumn = bi.column;
				} else {
					startColumn = bi.column;
					endColumn = mFirstSelectBackItem.column;
				}
			} else if (bi.row < mFirstSelectBackItem.row) {
				startRow = bi.row;
				endRow = mFirstSelectBackItem.row;
				startColumn = bi.column;
				endColumn = mFirstSelectBackItem.column;
			} else {
				startRow = mFirstSelectBackItem.row;
				endRow = bi.row;
				startColumn = mFirstSelectBackItem.column;
				endColumn = bi.column;
			}

			// This step clears every cell up to and including the start cell, then the next step
			// reselects the range, including the start cell again. The last step clears from the
			// cell after the end to the grid's end. The order matters, because the first step
			// would otherwise undo the start cell.
			setSelection(0, startColumn, 0, startRow, false);

			setSelection(startColumn, endColumn, startRow, endRow, true);

			setSelection(endColumn + 1, ONE_WEEK_DAYS, endRow, mWeeks, false);
			redrawRequest();

			// The locals shadow the fields, so the range is copied back here for getSelectedStart
			// and getSelectedEnd.
			OneMonthView.this.startColumn = startColumn;
			OneMonthView.this.startRow = startRow;

			OneMonthView.this.endColumn = endColumn;
			OneMonthView.this.endRow = endRow;
		}

	};

	private SelectionListener mTitleButtonsSelectionListener = new SelectionListener() {

		// Same lookup as the show-more listener: the pressed title button's cell date goes to
		// changeView with 1.
		private void select(Widget widget) {
			for (int i = 0; i < mTitleButtons.length; i++) {
				for (int j = 0; j < mTitleButtons[i].length; j++) {
					if (mTitleButtons[i][j] == widget) {
						calendarView
								.changeView(1, mBackItems[i][j].date);
						break;
					}
				}
			}
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			select(e.widget);
		}

		public void widgetSelected(SelectionEvent e) {
			select(e.widget);
		}

	};

	/**
	 * 上面4个要转发的事件的目标
	 */
	IEventShowContainer parter;

	/**
	 * 
	 * @param time
	 *            显示的日期,任意时间
	 * @param eventLoader
	 *            事件加载提供者
	 * @param parent
	 * @param style
	 */
	public OneMonthView(long time, IEventLoader eventLoader,
			ICalendarView parent, Composite p, int style) {
		// The paint listener covers the whole client area from the buffer, so the canvas need not
		// clear its background first.
		super(p, SWT.NO_BACKGROUND);
		mEventLoader = eventLoader;
		calendarView = parent;
		// This layout positions every child control; the layout() call in refresh triggers it.
		setLayout(new DayViewEventLayout());

		display = getDisplay();

		addPaintListener(mPainterListener);
		// The paint listener disposes only buffer images it replaces, so the one still stored is
		// freed here.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Image image = (Image) getData("double-buffer-image");
				if (image != null)
					image.dispose();
			}
		});

		addMouseListener(mMouseListener);
		addMouseMoveListener(mMouseMoveListener);

		// Running refresh here creates the cell and button arrays before the first layout or paint
		// uses them.
		refresh(time);
	}

	/**
	 * 更改显示时间
	 * 
	 * @param time
	 *            日期(同类型构造函数)
	 */
	void refresh(long time) {
		// The month of the current moment. The cell of the given time is marked current only when
		// the shown month equals this month.
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH);
		// The day of week (Calendar.SUNDAY is 1) and the week of month locate the given time's
		// cell at row curWeek - 1, column curDay - 1.
		int curDay = calendar.get(Calendar.DAY_OF_WEEK);
		int curWeek = calendar.get(Calendar.WEEK_OF_MONTH);

		Calendar firstDayCalendar = Calendar.getInstance();
		firstDayCalendar.set(curYear, curMonth, 1, 0, 0, 0);
		firstDayCalendar.set(Calendar.MILLISECOND, 0);
		int firstWeekDay = firstDayCalendar.get(Calendar.DAY_OF_WEEK);// 本月第一天是星期几

		int days = Utils.getMonthDays(curYear, curMonth);
		Calendar lastDayCalendar = Calendar.getInstance();
		lastDayCalendar.set(curYear, curMonth, days, 0, 0, 0);
		lastDayCalendar.set(Calendar.MILLISECOND, 0);
		// The count of cells after the month's last day in its row; a Saturday end (7) gives 0.
		int afterCount = ONE_WEEK_DAYS - lastDayCalendar.get(Calendar.DAY_OF_WEEK);

		// 共有几周
		mWeeks = lastDayCalendar.get(Calendar.WEEK_OF_MONTH);

		// Must run after mWeeks is set, because the arrays are sized from it. New BackItems also
		// start with empty bunks and unselected, so event slots from the previous month are
		// dropped and so is the selected range.
		initBackupGroundItems();
		startColumn = startRow = endColumn = endRow = -1;

		// Steps back firstWeekDay days, to one day before cell (0,0). The loop below adds a day
		// before each cell. Example: a 1st on Wednesday (4) steps back to Saturday, so cell (0,0)
		// is the Sunday three days before the 1st, and firtDayDateTime is that Sunday's midnight.
		firstDayCalendar.add(Calendar.DAY_OF_YEAR, -firstWeekDay);
		firtDayDateTime = firstDayCalendar.getTimeInMillis()
				+ ONE_DAY_MINI_SECOND;

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		for (int i = 0; i < mWeeks; i++) {
			for (int j = 0; j < ONE_WEEK_DAYS; j++) {
				// 每天就加就好了...
				firstDayCalendar.add(Calendar.DATE, 1);
				mBackItems[i][j].setDate(firstDayCalendar.getTimeInMillis());
				mTitleButtons[i][j]
						.setDate(firstDayCalendar.getTimeInMillis());
				mTitleButtons[i][j].setText(sdf.format(firstDayCalendar
						.getTime()));
				if (i == curWeek - 1 && j == curDay - 1) {
					mBackItems[i][j].setCur(month == curMonth);
					mTitleButtons[i][j].setCurrent(month == curMonth);
				}

				// 如果是本月前的一天
				if (i == 0 && j < firstWeekDay - 1) {
					mBackItems[i][j].setBefore(true);
				}

				// 如果是本月后的一天
				if (i == mWeeks - 1 && j >= ONE_WEEK_DAYS - afterCount) {
					mBackItems[i][j].setAfter(true);
				}
			}
		}

		// After the loop the calendar holds the last cell's midnight, so this value is the
		// midnight after the last shown day.
		lastDayDateTime = firstDayCalendar.getTimeInMillis()
				+ ONE_DAY_MINI_SECOND;

		mEvents = mEventLoader.loadEvent(firtDayDateTime, lastDayDateTime);

		// Old pieces are disposed before new ones are made. The fresh BackItems start with empty
		// bunks, so slot stacking restarts for the new month.
		if (mEventShows != null) {
			for (EventShow es : mEventShows) {
				es.dispose();
			}
			mEventShows.clear();
		} else {
			mEventShows = new ArrayList<EventShow>();
		}

		if (mEvents != null) {
			for (int i = 0; i < mEvents.length; i++) {
				// createShowEvents needs firtDayDateTime, lastDayDateTime and the new cells, so it
				// must follow the loop above.
				mEventShows.addAll(createShowEvents(mEvents[i]));
			}
		}

		// layout places the new pieces and buttons; the repaint is deferred through the timer.
		layout();
		redrawRequest();
	}

	/**
	 * 计算事件块的高度
	 * 
	 * @param row
	 * @param column
	 * @param length
	 */
	int computeShowEventLevel(int row, int column, int length) {
		// bunks holds one flag per stacking slot in a cell. This finds the lowest slot index that
		// is not FILLED in every covered cell of the row, marks it FILLED in all of them and
		// returns it. Columns past the row end are ignored.
		int maxLevel = 0;
		for (int i = 0; i < length && column + i < ONE_WEEK_DAYS; i++) {
			// 每个事件块一天能放的事件最多的那天中的高度就是这个事件块的高度
			if (maxLevel < mBackItems[row][column + i].bunks.size())
				maxLevel = mBackItems[row][column + i].bunks.size();
		}
		int result;
		if (maxLevel > 0) {
			// levels[k] becomes 1 when any covered cell already has slot k FILLED; one such cell
			// is enough, hence the break.
			int[] levels = new int[maxLevel];
			Arrays.fill(levels, 0);

			int index;
			for (index = 0; index < levels.length; index++) {

				for (int i = 0; i < length && column + i < ONE_WEEK_DAYS; i++) {
					if (mBackItems[row][column + i].bunks.size() > index
							&& mBackItems[row][column + i].bunks.get(index) == BackItem.FILLED) {
						levels[index] = 1;
						break;
					}
				}
			}

			// Takes the first free index. Example: bunks [F,E] and [F] give levels [1,0]; slot 1
			// is set in the first cell and appended to the second, so the result is 1.
			for (index = 0; index < levels.length; index++) {
				if (levels[index] == 0) {
					for (int i = 0; i < length && column + i < ONE_WEEK_DAYS; i++) {
						if (index < mBackItems[row][column + i].bunks.size()) {
							mBackItems[row][column + i].bunks.set(index,
									BackItem.FILLED);
						} else {
							// Pads with EMPTY until the list length equals index, so the appended
							// FILLED lands at position index.
							while (index > mBackItems[row][column + i].bunks
									.size()) {
								mBackItems[row][column + i].bunks
										.add(BackItem.EMPTY);
							}
							mBackItems[row][column + i].bunks
									.add(BackItem.FILLED);
						}
					}

					break;
				}
			}

			result = index;
			// No common free slot was found, so the piece goes one past the deepest cell. Example:
			// [F,F] and [F] become [F,F,F] and [F,E,F], returning 2.
			if (index == levels.length) {

				for (int i = 0; i < length && column + i < ONE_WEEK_DAYS; i++) {
					while (result > mBackItems[row][column + i].bunks.size()) {
						mBackItems[row][column + i].bunks.add(BackItem.EMPTY);
					}
					mBackItems[row][column + i].bunks.add(BackItem.FILLED);
				}

			}

		} else {

			// No covered cell has any slot yet, so the piece takes slot 0 everywhere.
			for (int i = 0; i < length && column + i < ONE_WEEK_DAYS; i++) {
				mBackItems[row][column + i].bunks.add(BackItem.FILLED);
			}

			result = 0;

		}

		return result;
	}

	/**
	 * 给定一个Event对象,返回能显示它的列表
	 * 
	 * @param event
	 * @return
	 */
	private List<EventShow> createShowEvents(IEvent event) {
		List<EventShow> result = new ArrayList<EventShow>();

		// Clamps the event to the shown span, so parts before the first cell or after the last are
		// not drawn.
		long dayFirstTime = firtDayDateTime > event.getEventStart() ? firtDayDateTime
				: event.getEventStart();
		long dayLastTime = lastDayDateTime < event.getEventEnd() ? lastDayDateTime
				: event.getEventEnd();

		int days;

		// Equal clamped times, such as a zero-length event, still take one day.
		if (dayLastTime == dayFirstTime) {
			days = 1;
		} else {
			Calendar cs = Calendar.getInstance();
			cs.setTimeInMillis(dayFirstTime);

			Calendar ce = Calendar.getInstance();
			ce.setTimeInMillis(dayLastTime);

			// Count calendar days. An end at exactly midnight does not touch that day. Start 10:00
			// on day 3 and end 00:00 on day 5 gives 2 - 1 + 1 = 2 days. An end in the next year
			// adds the days of the start's year.
			days = ce.get(Calendar.DAY_OF_YEAR) - cs.get(Calendar.DAY_OF_YEAR);
			if (ce.get(Calendar.YEAR) > cs.get(Calendar.YEAR)) {
				days += cs.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
			if (ce.get(Calendar.HOUR_OF_DAY) == 0
					&& ce.get(Calendar.MINUTE) == 0
					&& ce.get(Calendar.SECOND) == 0
					&& ce.get(Calendar.MILLISECOND) == 0)
				days--;

			days++;
		}

		// 距显示第一天的天数, 以及跨越的周数. The zone offsets keep whole days across a
		// daylight-saving change.
		TimeZone tz = TimeZone.getDefault();
		// blocks is the number of whole days from the first cell's midnight to the clamped start,
		// truncated: a start at 15:00 on the third cell gives 2. parts is the number of rows
		// touched, rounding (days + getWeekDay - 1) up to whole weeks: 3 days with a week-day
		// value of 6 gives 14 / 7 = 2 rows.
		int blocks = (int) ((dayFirstTime + tz.getOffset(dayFirstTime) - firtDayDateTime
				- tz.getOffset(firtDayDateTime)) / ONE_DAY_MINI_SECOND);
		int parts = (int) ((days + ONE_WEEK_DAYS - 1 + (CalendarUtils
				.getWeekDay(dayFirstTime) - 1)) / ONE_WEEK_DAYS);
		// The row of the first piece.
		int startBlock = blocks / ONE_WEEK_DAYS;

		// A single piece starts at its column and spans days cells; computeShowEventLevel ignores
		// any columns past the row end.
		if (parts == 1) {

			EventShow es = new EventShow(this, event, this, SWT.NONE);
			es.row = startBlock;

			es.startColumn = blocks % ONE_WEEK_DAYS;
			es.length = days;

			es.index = computeShowEventLevel(es.row, es.startColumn, es.length);

			result.add(es);
		} else {
			for (int i = 0; i < parts; i++) {
				EventShow e = new EventShow(this, event, this, SWT.NONE);
				e.row = startBlock + i;

				// Middle pieces fill their whole row. The first piece runs from its column to the
				// row end, and the last piece runs from column 0. Example: blocks 5 and days 4
				// give row 0 at column 5 with length 2, then row 1 with length 4 + 5 - 7 = 2.
				if (i != 0 && i < parts - 1) {
					e.startColumn = 0;
					e.length = ONE_WEEK_DAYS;
				} else {
					if (i == 0) {
						e.startColumn = blocks % ONE_WEEK_DAYS;
						e.length = ONE_WEEK_DAYS - e.startColumn;
					}
					if (i == parts - 1) {
						e.startColumn = 0;
						e.length = days + blocks - ONE_WEEK_DAYS * (i + startBlock);
					}
				}

				// Each piece reserves its slot in the cells of its own row.
				e.index = computeShowEventLevel(e.row, e.startColumn, e.length);

				result.add(e);
			}
		}
		return result;
	}

	/**
	 * 发送一个重绘请求
	 * 
	 */
	private void redrawRequest() {
		// The redraw runs 100 ms later on the UI thread. The disposal check covers a control
		// closed in the meantime. Each call schedules its own runnable.
		display.timerExec(100, new Runnable() {

			public void run() {
				if (!isDisposed()) {
					redraw();
				}
			}

		});
	}

	/**
	 * 清除所有选中的背景
	 */
	private void clearBackgroundSelection() {

		// Resets every cell, the anchor and the range. The redraw here is immediate, unlike
		// redrawRequest.
		for (BackItem[] bis : mBackItems) {
			for (BackItem bi : bis) {
				bi.setSelected(false);
			}
		}
		mFirstSelectBackItem = null;
		startColumn = startRow = endColumn = endRow = -1;
		if (!isDisposed())
			redraw();
	}

	private BackItem getBackgroundItem(int x, int y) {

		int r = getRow(y);
		BackItem bi;

		// A row index above the grid or at or past mWeeks gives no item.
		if (r >= 0 && r < mWeeks) {
			// Scans the row for the cell whose rectangle holds the point; the last column's
			// rectangle reaches the right edge.
			for (BackItem i : mBackItems[r]) {
				if (i.isIn(x, y)) {
					bi = i;
					return bi;
				}
			}
		}
		bi = null;

		return bi;
	}

	private int getRow(int y) {
		// Uses the integer row height, so pixels in the leftover strip at the bottom can give
		// mWeeks, which getBackgroundItem treats as no cell.
		return y / (getSize().y / mWeeks);
	}

	/**
	 * 设置在sc,sr,ec,er之间选择的状态(包括sc,sr,ec,er)
	 * 
	 * @param sc
	 *            start column起点列
	 * @param ec
	 *            end column终点列
	 * @param sr
	 *            start row起点行
	 * @param er
	 *            end row终点行
	 * @param selected
	 *            是否选择
	 */
	private void setSelection(int sc, int ec, int sr, int er, boolean selected) {
		// Reading-order range: the first row starts at sc, the last row stops at ec, and the rows
		// between are full. An end column of 7 or end row of mWeeks is clipped by the loop bounds.
		for (int i = sr; i <= er && i < mWeeks; i++) {
			int scc = i == sr ? sc : 0;
			int ecc = i == er ? ec : ONE_WEEK_DAYS;
			for (int j = scc; j <= ecc && j < ONE_WEEK_DAYS; j++) {
				mBackItems[i][j].setSelected(selected);
			}
		}

	}

	private void initBackupGroundItems() {
		// The old buttons are disposed before the arrays are replaced, so no stale children stay
		// on the canvas.
		if (mTitleButtons != null) {
			for (int i = 0; i < mTitleButtons.length; i++) {
				for (int j = 0; j < mTitleButtons[i].length; j++) {
					mTitleButtons[i][j].dispose();
				}
			}
		}

		if (mShowMoreButtons != null) {
			for (int i = 0; i < mShowMoreButtons.length; i++) {
				for (int j = 0; j < mShowMoreButtons[i].length; j++) {
					mShowMoreButtons[i][j].dispose();
				}
			}
		}

		mBackItems = new BackItem[mWeeks][ONE_WEEK_DAYS];
		mTitleButtons = new DayDateTitle[mWeeks][ONE_WEEK_DAYS];
		mShowMoreButtons = new ShowMoreButton[mWeeks][ONE_WEEK_DAYS];
		for (int i = 0; i < mWeeks; i++) {
			mBackItems[i] = new BackItem[ONE_WEEK_DAYS];
			mTitleButtons[i] = new DayDateTitle[ONE_WEEK_DAYS];
			mShowMoreButtons[i] = new ShowMoreButton[ONE_WEEK_DAYS];
			for (int j = 0; j < ONE_WEEK_DAYS; j++) {
				mBackItems[i][j] = new BackItem(i, j);

				// Title and show-more buttons are children of this canvas, placed by
				// DayViewEventLayout. Only the title buttons get their listener here;
				// ShowMoreButton registers its own.
				mTitleButtons[i][j] = new DayDateTitle(this, SWT.NONE);
				mTitleButtons[i][j]
						.addSelectionListener(mTitleButtonsSelectionListener);

				mShowMoreButtons[i][j] = new ShowMoreButton(this, SWT.NONE);
			}
		}
	}

	/**
	 * 绘制所有背景块
	 */
	private void paintBackground(GC gc) {
		// Each cell fills its own rectangle, so together the cells cover the whole client area.
		for (BackItem[] bis : mBackItems) {
			for (BackItem bi : bis) {
				bi.paint(gc);
			}
		}
	}

	/**
	 * One day cell. It holds its grid position, its before, after, selected and current flags, the
	 * midnight time of its day, and the bunks slot list used by computeShowEventLevel.
	 */
	private class BackItem {

		/**
		 * Slot values stored in bunks.
		 */
		static final int EMPTY = 0;

		static final int FILLED = 1;

		/**
		 * column(从0开始)
		 */
		int column;

		/**
		 * row(从0开始)
		 */
		int row;

		boolean selected;

		/**
		 * 是否在本月前的一天
		 */
		boolean before;

		/**
		 * 是否在本月后的一天
		 */
		boolean after;

		/**
		 * 是否是现在这一天
		 */
		boolean cur;

		/**
		 * 本块代表的日期
		 */
		long date;

		/**
		 * 填充状态,用于计算事件的上下左右
		 */
		List<Integer> bunks;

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

		public boolean isIn(int x, int y) {
			return rect().contains(x, y);
		}

		BackItem(int r, int c) {
			row = r;
			column = c;
			bunks = new ArrayList<Integer>();
		}

		/**
		 * 计算显示区域
		 * 
		 * @return
		 */
		Rectangle rect() {
			// The bounds come from the current size each time. The last column and last row take
			// the leftover pixels: a width of 703 gives columns 100 wide, with the last at left
			// 600 and width 103.
			int avgWidth = getSize().x / ONE_WEEK_DAYS;
			int avgHeight = getSize().y / mWeeks;

			int left = avgWidth * column;
			int top = avgHeight * row;

			int width;

			if (column + 1 == ONE_WEEK_DAYS)
				width = getSize().x - left;
			else
				width = avgWidth;

			int height;

			if (row + 1 == mWeeks)
				height = getSize().y - top;
			else
				height = avgHeight;

			return new Rectangle(left, top, width, height);
		}

		/**
		 * Color priority is selected, then before or after the month, then today, then white.
		 */
		public void paint(GC gc) {
			if (selected) {
				gc.setBackground(Res.getColor("calendarOneMonthSelectBackground"));
			} else if (before) {
				gc.setBackground(Res.getColor("calendarOneMonthBeforeBackground"));
			} else if (after) {
				gc.setBackground(Res.getColor("calendarOneMonthAfterBackground"));
			} else if (CalendarUtils.isToday(date)) {
				gc.setBackground(Res
						.getColor("calendarOneMonthCurrentBackground"));
			} else {
				gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			}
			Rectangle r = rect();
			gc.fillRectangle(r.x, r.y, r.width, r.height);

			// 画边框粗"线"
			gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			// Three lines at y, y-1 and y-2 give a thick top border; for row 0 the upper two fall
			// outside the control.
			gc.drawLine(r.x, r.y, r.x + r.width, r.y);
			gc.drawLine(r.x, r.y - 1, r.x + r.width, r.y - 1);
			gc.drawLine(r.x, r.y - 2, r.x + r.width, r.y - 2);

			// Only the left edge is drawn; the next cell's left line forms the right edge.
			gc.drawLine(r.x, r.y, r.x, r.y + r.height);
		}

	}

	class DayViewEventLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean changed) {
			return null;
		}

		@Override
		protected void layout(Composite composite, boolean changed) {
			// Both sizes use integer division, and rest gives the leftover width to the last
			// column.
			int avgWidth = getSize().x / ONE_WEEK_DAYS;
			// 每个块的高度
			int avgHeight = getSize().y / mWeeks;

			int rest = getSize().x % ONE_WEEK_DAYS;

			// grade is the number of event slots that fit under the title, minus one. A row height
			// of 120 gives (120 - 20) / 20 - 1 = 4, so cells with more than 4 slots show the
			// button.
			int grade = (avgHeight - TITLE_BAR_HEIGHT) / SHOW_EVENT_HEIGHT - 1;

			Rectangle bound = new Rectangle(0, 0,
					ShowMoreButton.WIDTH,
					ShowMoreButton.HEIGHT);

			for (int i = 0; i < mWeeks; i++) {
				// Places the show-more button 3 pixels inside the cell's bottom right corner.
				bound.y = (i + 1) * avgHeight - ShowMoreButton.HEIGHT - 3;

				for (int j = 0; j < ONE_WEEK_DAYS; j++) {
					mTitleButtons[i][j].setBounds(j * avgWidth, i * avgHeight,
							j == ONE_WEEK_DAYS - 1 ? avgWidth + rest : avgWidth,
							TITLE_BAR_HEIGHT);

					bound.x = (j + 1) * avgWidth - ShowMoreButton.WIDTH - 3;
					if (mBackItems[i][j].bunks.size() > grade) {
						mShowMoreButtons[i][j].setVisible(true);

						mShowMoreButtons[i][j].setBounds(bound);
					} else {
						mShowMoreButtons[i][j].setVisible(false);
					}
				}
			}

			bound.height = SHOW_EVENT_HEIGHT;
			for (EventShow es : mEventShows) {
				bound.x = es.startColumn * avgWidth;
				// A piece is hidden when its slot plus one more slot height passes the row height.
				// With a row height of 120, index 3 needs 120 and shows, while index 4 needs 140
				// and hides. This matches the show-more threshold from grade.
				if (es.index * SHOW_EVENT_HEIGHT + TITLE_BAR_HEIGHT + SHOW_EVENT_HEIGHT
						+ SHOW_EVENT_HEIGHT > avgHeight) {
					es.setVisible(false);
				} else {
					es.setVisible(true);

					// Stacks the piece under the title bar by its slot index.
					bound.y = es.row * avgHeight + (es.index * SHOW_EVENT_HEIGHT + TITLE_BAR_HEIGHT);

					bound.width = es.length * avgWidth;

					// Pieces reaching the last column also take the leftover width, matching the
					// last title button.
					if (bound.x + bound.width > avgWidth * (ONE_WEEK_DAYS - 1)) {
						bound.width += rest;
					}

					es.setBounds(bound);
				}

			}
		}

	}

	/**
	 * A fixed 10 by 10 button, gray at rest and the same yellow when hovered or selected.
	 * Registering the listener here routes every instance to changeView.
	 */
	class ShowMoreButton extends ODSButton {
		static final int WIDTH = 10;
		static final int HEIGHT = 10;

		public ShowMoreButton(Composite parent, int style) {
			super(parent, style);
			setDefaultTop(Operator.getColor(192, 192, 192));
			setDefaultBottom(Operator.getColor(192, 192, 192));
			setHoveredTop(Operator.getColor(255, 255, 128));
			setHoveredBottom(Operator.getColor(255, 255, 128));
			setSelectedTop(Operator.getColor(255, 255, 128));
			setSelectedBottom(Operator.getColor(255, 255, 128));

			setRegionImage("calendar_month_triangle.png");

			addSelectionListener(mShowMoreButtonSelectionListener);
		}

	}

	/**
	 * Forwards a double click on a piece to the calendar view.
	 */
	public void mouseDoubleClick(EventShow eventShow) {
		calendarView.doubleClicked(eventShow);
	}

	/**
	 * Clears the cell range. When zhuanfa is true, it forwards to the partner with false, so the
	 * partner does not forward back, and then notifies the view. The piece itself is not changed
	 * here.
	 */
	public void addSelected(EventShow eventShow, boolean zhuanfa) {
		clearBackgroundSelection();

		if (zhuanfa) {
			if (parter != null) {
				parter.addSelected(eventShow, false);
			}
		}
		if (zhuanfa) {
			calendarView.selectionChange();
		}
	}

	/**
	 * Deselects every piece except the given one, so null deselects all. The same forwarding rule
	 * as addSelected applies.
	 */
	public void selected(EventShow eventShow, boolean zhuanfa) {
		clearBackgroundSelection();

		for (EventShow es : mEventShows) {
			if (eventShow != es) {
				es.setSelected(false);
			}
		}

		if (zhuanfa) {
			if (parter != null) {
				parter.selected(eventShow, false);
			}
		}
		if (zhuanfa) {
			calendarView.selectionChange();
		}
	}

	public void setParter(IEventShowContainer ec) {
		parter = ec;
	}

	public EventShow[] getSelection() {
		List<EventShow> result = new ArrayList<EventShow>();
		for (EventShow es : mEventShows) {
			if (es.isSelected())
				result.add(es);
		}
		return result.toArray(new EventShow[result.size()]);
	}

	/**
	 * The start cell's index in days, added to the first cell's midnight: row 1, column 2 gives 9
	 * days. A one-cell range adds a third of a day, 28,800,000 ms.
	 */
	public Long getSelectedStart() {
		if (startRow < 0 || startColumn < 0)
			return null;
		long blocks = startRow * ONE_WEEK_DAYS + startColumn;
		long result = blocks
				* ONE_DAY_MINI_SECOND
				+ firtDayDateTime;
		if (startRow == endRow && startColumn == endColumn)
			result += ONE_DAY_MINI_SECOND / 3l; // 有可能这天时间晚,
		// 例如只是晚上
		// 可以设置为从8点开始
		return result;
	}

	/**
	 * A range of several cells ends at the midnight after the end cell. A one-cell range ends
	 * 17/48 of a day in, 30,600,000 ms.
	 */
	public Long getSelectedEnd() {
		if (endRow < 0 || endColumn < 0)
			return null;

		long blocks = endRow * ONE_WEEK_DAYS + endColumn;
		long result = blocks
				* ONE_DAY_MINI_SECOND
				+ firtDayDateTime;
		if (startRow == endRow && startColumn == endColumn)
			result += ONE_DAY_MINI_SECOND * 17l / 48l; // 有可能这天时间早,
		// 设置为到8点半结束
		else
			result += ONE_DAY_MINI_SECOND;
		return result;
	}

}
