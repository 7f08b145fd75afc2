/*
 * Draws a grid of day columns, each with 48 half-hour slots, and lets the user drag-select a time
 * range across days. refresh builds one EventShow list and one EventLayoutMap per day, and
 * DayViewEventLayout places each map in its column. A mouse press anchors a slot, and moves with a
 * button held extend the range. The range is kept in two places: the BackItem flags that painting
 * reads, and the start and end column and index fields that getSelectedStart and getSelectedEnd
 * turn into millisecond offsets. Event selection is shared with a partner container, clears the
 * slot selection, and is reported to the calendar view.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.List;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;

class OneWeekView extends Canvas implements IEventShowContainer {
  /**
   * Slot grid indexed [day][slot]; slot j of a day covers rows j*30 to j*30+29.
   */
  private BackItem[][] mBackItems;
  /**
   * Anchor slot of the current press-and-drag; a drag only extends the selection while this is
   * set.
   */
  private BackItem mFirstSelectBackItem;
  /**
   * Parallel per-day arrays sized by mDays in refresh: the shown events and the map that lays them
   * out.
   */
  private List<EventShow>[] mEventsShows;
  private EventLayoutMap[] mEventsMap;

  public static final int BACKGROUND_ITEM_HEIGHT = 30;

  public static final int BACKGROUND_ITEM_NUMBER = 48;

  /**
   * 48 slots of 30 pixels give 1440 pixels for a full day.
   */
  public static final int TOTAL_HEIGHT = BACKGROUND_ITEM_NUMBER * BACKGROUND_ITEM_HEIGHT;

  private int mDays = 1;

  ICalendarView calendarView;

  /**
   * Current slot range as (column, index) pairs, ordered by column and then index; -1 means
   * nothing has been picked yet.
   */
  private int startColumn=-1;
  private int startIndex=-1;
  private int endColumn=-1;
  private int endIndex=-1;

  private PaintListener mPainterListener = new PaintListener() {
    public void paintControl(PaintEvent e) {
      // create the image
      Image offImage = (Image)OneWeekView.this.getData("double-buffer-image");
      // The buffer image is kept under the control's data and rebuilt only when the control has
      // grown past it, so shrinking reuses the larger image. The old one is disposed then, the
      // last one with the control.
      if (offImage == null || offImage.getBounds().width < getSize().x || offImage.getBounds().height < getSize().y) {
        if (offImage != null)
          offImage.dispose();
        offImage = new Image(e.display, getSize().x, getSize().y);
        OneWeekView.this.setData("double-buffer-image", offImage);
      }
      // The offscreen GC takes the widget GC's colors and font so paintBackground draws as it
      // would directly.
      GC offGC = new GC(offImage);
      offGC.setBackground(e.gc.getBackground());
      offGC.setForeground(e.gc.getForeground());
      offGC.setFont(e.gc.getFont());

      paintBackground(offGC);

      // The whole frame is copied in one call; the control is created with NO_BACKGROUND, so this
      // image must cover it.
      e.gc.drawImage(offImage, 0, 0);
      offGC.dispose();
    }
  };

  public OneWeekView(List<IEvent>[] events, ICalendarView v, Composite parent, int style) {
    // The style is fixed to NO_BACKGROUND, because the double-buffered paint repaints every pixel.
    super(parent, SWT.NO_BACKGROUND);
    calendarView = v;

    setLayout(new DayViewEventLayout());

    addPaintListener(mPainterListener);
    // Frees the cached buffer image together with the control.
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        Image image = (Image) getData("double-buffer-image");
        if (image != null)
          image.dispose();
      }
    });
    addMouseListener(mMouseListener);
    addMouseMoveListener(mMouseMoveListener );

    // The listeners are already attached here, so a later mouse event finds mBackItems and mDays
    // set.
    refresh(events);
  }

  void refresh(List<IEvent>[] events) {
    // A null array leaves the current days and events unchanged.
    if (events == null)
      return;
    // Old EventShows are disposed before the arrays are replaced.
    if (mEventsShows != null) {
      for (List<EventShow> lst : mEventsShows) {
        if (lst == null) {
          continue;
        }

        for (EventShow e : lst) {
          e.dispose();
        }
        lst.clear();
      }
    }

    // mDays must be set before the slot grid is rebuilt, because the grid is sized by it;
    // rebuilding also drops any slot selection.
    mDays = events.length;

    initBackupGroundItems();

    mEventsShows = new ArrayList[mDays];
    mEventsMap = new EventLayoutMap[mDays];
    for (int i = 0;i < mDays;i++) {
      mEventsShows[i] = new ArrayList();
      mEventsMap[i] = new EventLayoutMap();
      for (IEvent e : events[i]) {
        // The view is passed both as the container that receives selection callbacks and as the
        // parent widget.
        EventShow es = new EventShow(this, e, this, 0);
        mEventsShows[i].add(es);
        mEventsMap[i].putEvent(es);
      }
    }

    // Runs DayViewEventLayout so the new maps get their column bounds.
    layout();

  }

  private MouseListener mMouseListener = new MouseListener() {
    public void mouseDoubleClick(MouseEvent e) {}

    public void mouseDown(MouseEvent e) {
      // A press outside any slot changes nothing except for a redraw.
      BackItem bi = getBackgroundItem(e.x, e.y);
      if (bi != null) {
        clearBackgroundSelection();
        // Deselects every event and notifies the partner and the calendar view, so event and slot
        // selection never show together.
        OneWeekView.this.selected(null, true);
        bi.setSelected(true);
        mFirstSelectBackItem = bi;
        startColumn = bi.column;
        startIndex = bi.index;
        endColumn = startColumn;
        endIndex = startIndex;
      }
      // A delayed redraw after 100 ms; the check inside skips it if the control was disposed
      // meanwhile.
      redrawRequest();
    }

    public void mouseUp(MouseEvent e) {
    }

  };

  private void redrawRequest() {
    getDisplay().timerExec(100, new Runnable() {
      public void run() {
        if (!isDisposed()) {
          redraw();
        }
      }
    });
  }

  /**
   * Clears every slot flag and the drag anchor, but the start and end fields are kept.
   */
  private void clearBackgroundSelection() {
    for (BackItem[] biv : mBackItems) {
      for (BackItem b : biv) {
        b.setSelected(false);
      }
    }
    mFirstSelectBackItem = null;

    if (!isDisposed())
      redraw();
  }

  /**
   * Picks the column from x and then the slot whose 30-pixel band holds y; returns null outside
   * the grid.
   */
  private BackItem getBackgroundItem(int x, int y) {
    int col = getColumn(x);
    if (mBackItems == null || col < 0 || col >= mBackItems.length)
      return null;
    for (BackItem b : mBackItems[col]) {
      if (b.isIn(x, y)) {
        return b;
      }
    }
    return null;
  }

  private int getColumn(int x) {
    // Integer division by the column width, e.g. width 700 over 7 days gives 100 pixels, so x=250
    // is column 2.
    return x / (getSize().x / mDays);
  }

  private MouseMoveListener mMouseMoveListener = new MouseMoveListener() {

    public void mouseMove(MouseEvent e) {
      // Extends the selection only while button 1 or 3 is held.
      if ((e.stateMask & (SWT.BUTTON1 | SWT.BUTTON3)) != 0) {
        BackItem bi = getBackgroundItem(e.x, e.y);
        if (bi != null && mFirstSelectBackItem != null && mFirstSelectBackItem != bi) {
          // Normalises anchor and pointer so (c1,i1) comes first in column-then-index order;
          // across columns i1 may exceed i2.
          int c1, c2, i1, i2;
          if (bi.column > mFirstSelectBackItem.column) {
            c1 = mFirstSelectBackItem.column;
            c2 = bi.column;
            i1 = mFirstSelectBackItem.index;
            i2 = bi.index;
          }
          else if (bi.column < mFirstSelectBackItem.column) {
            c1 = bi.column;
            c2 = mFirstSelectBackItem.column;
            i1 = bi.index;
            i2 = mFirstSelectBackItem.index;
          }
          else {
            c1 = bi.column;
            c2 = bi.column;
            if (bi.index > mFirstSelectBackItem.index) {
              i1 = mFirstSelectBackItem.index;
              i2 = bi.index;
            }
            else {
              i1 = bi.index;
              i2 = mFirstSelectBackItem.index;
            }
          }

          // Selection runs like text: e.g. anchor (1,10) and pointer (3,4) clear column 0 and
          // slots 0-9 of column 1, select slots 10-47 of column 1, all of column 2 and slots 0-4
          // of column 3, and clear the rest. The first clear also covers (c1,i1), and the next
          // call sets it again.
          setSelection(0, i1, 0, c1, false);
          setSelection(i1, i2, c1, c2, true);
          // When i2 is 47 the start of 48 breaks out at once for column c2, and clearing goes on
          // from later columns.
          setSelection(i2 + 1, BACKGROUND_ITEM_NUMBER, c2, mDays - 1, false);

          redrawRequest();
          startColumn=c1;
          startIndex=i1;
          endColumn=c2;
          endIndex=i2;

        }
      }
    }

  };

  /**
   * Sets one inclusive run in (column, index) order: from start in startColumn, through whole
   * middle columns, up to end in endColumn. Bounds past the grid are cut off by the checks below.
   */
  private void setSelection(int start, int end, int startColumn, int endColumn, boolean select) {
    int as = start;
    int ae = end;
    for (int c = startColumn; c <= endColumn; c++) {
      if (c >= mDays) {
        return;
      }
      start = c == startColumn ? as : 0;
      end = c == endColumn ? ae : BACKGROUND_ITEM_NUMBER;
      for (int i = start;i <= end;i++) {
        if (i >= BACKGROUND_ITEM_NUMBER) {
          break;
        }
        mBackItems[c][i].setSelected(select);
      }
    }

  }

  /**
   * Builds a fresh BackItem for each of the 48 slots of each day.
   */
  private void initBackupGroundItems() {
    mBackItems = new BackItem[mDays][48];
    for (int i = 0;i < mDays;i++) {
      mBackItems[i] = new BackItem[48];
      for (int j = 0;j < 48;j++) {
        mBackItems[i][j] = new BackItem(i, j);
      }
    }
  }

  /**
   * Slots are painted first, and then a vertical separator at the left edge of each column,
   * including x=0.
   */
  private void paintBackground(GC gc) {
    if (mBackItems != null) {
      for (BackItem[] bis : mBackItems) {
        for (BackItem b : bis) {
          b.paint(gc);
        }
      }
    }

    // paint vertical lines
    int width = getSize().x;
    // Same integer column width as getColumn and BackItem.paint.
    int dw = width / mDays;
    for (int i = 0;i < mDays;i++) {
      gc.drawLine(dw * i, 0, dw * i, TOTAL_HEIGHT);
    }
  }

  public void mouseDoubleClick(EventShow e) {
    calendarView.doubleClicked(e);
  }

  /**
   * Adding an event to the selection clears the slot range. With first set, the call is forwarded
   * to the partner with false, so it is not echoed back, and the calendar view is told once.
   */
  public void addSelected(EventShow es, boolean first) {
    clearBackgroundSelection();

    if (first && parter != null) {
      parter.addSelected(es, false);
    }

    if (first) {
      calendarView.selectionChange();
    }
  }

  /**
   * Single selection: every other event here is deselected, and passing null deselects all of
   * them. Forwarding and notification follow the same first rule as addSelected.
   */
  public void selected(EventShow s, boolean first) {
    clearBackgroundSelection();

    for (List<EventShow> list : mEventsShows) {
      for (EventShow e : list) {
        if (s != e) {
          e.setSelected(false);
        }
      }
    }
    if (first && parter != null) {
      parter.selected(s, false);
    }
    if (first) {
      calendarView.selectionChange();
    }
  }

  IEventShowContainer parter;

  public void setParter(IEventShowContainer parter) {
    this.parter = parter;
  }

  /**
   * Collects selected events across all day columns in day order.
   */
  public EventShow[] getSelection() {
    ArrayList<EventShow> els = new ArrayList();
    for (List<EventShow> list : mEventsShows) {
      for (EventShow e : list) {
        if (e.isSelected()) {
          els.add(e);
        }
      }
    }
    return els.toArray(new EventShow[els.size()]);
  }

  /**
   * Offset in milliseconds from the start of the first column. E.g. column 2, slot 19 gives
   * 2*86400000 + 19*1800000 = 207000000, which is 09:30 on the third day.
   */
  public Long getSelectedStart() {
    if (startIndex >= 0 && startColumn >= 0) {
      // each background item covers half an hour
      return startColumn * 86400000L + startIndex * 3600000L / 2L;
    }
    return null;
  }

  public Long getSelectedEnd() {
    if (endIndex >= 0 && endColumn >= 0) {
      // endIndex+1 makes the end the close of the last slot, e.g. slot 19 ends at 10:00.
      return endColumn * 86400000L + (endIndex + 1) * 3600000L / 2L;
    }
    return null;
  }

  class DayViewEventLayout extends Layout {

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
      return null;
    }

    /**
     * Gives each day's map its x and width; the last column also takes the leftover pixels, e.g.
     * width 705 over 7 days gives six 100-pixel columns and a last one of 105.
     */
    protected void layout(Composite composite, boolean flushCache) {
      int w = getSize().x;
      int dcw = getSize().x / mDays;
      int sep = w % mDays;

      if (mEventsMap != null) {
        for (int i = 0;i < mEventsMap.length;i++) {
          mEventsMap[i].setEventsBounds(i * dcw, i == mEventsMap.length - 1 ? dcw + sep : dcw);
        }
      }
    }

  }

  /**
   * One half-hour cell; its y is fixed by index, and its x and width are worked out at paint time
   * from the current size.
   */
  private class BackItem {

    int index, column;
    int y;
    boolean selected;

    void setSelected(boolean selected) {
      this.selected = selected;
    }

    /**
     * Only y is tested; the column was already chosen by getColumn.
     */
    public boolean isIn(int pointX, int pointY) {
      if ((pointY - this.y) < BACKGROUND_ITEM_HEIGHT && (pointY - this.y) >= 0) {
        return true;
      }
      return false;
    }

    BackItem(int column, int index) {
      this.column = column;
      this.index = index;
      this.y = index * BACKGROUND_ITEM_HEIGHT;

    }

    public void paint(GC gc) {
      Display mDisplay = getDisplay();

      int width = (getSize().x / mDays) - 0;
      int x = width * column;

      // The last column widens to the right edge, as in DayViewEventLayout.
      if (mDays == column + 1) {
        width = getSize().x - x;
      }

      if (selected) {
        gc.setBackground(Res.getColor("calendarOneViewSelectBackground"));
      }
      else {
        gc.setBackground(Res.getColor("calendarOneViewDefaultBackground"));
      }
      // Fills the cell in the colour for its selection state, then draws a black line along its
      // top edge.
      gc.fillRectangle(x, y, width, BACKGROUND_ITEM_HEIGHT);

      gc.setForeground(mDisplay.getSystemColor(SWT.COLOR_BLACK));
      gc.drawLine(x, y, x + width, y);
    }

  }
}
