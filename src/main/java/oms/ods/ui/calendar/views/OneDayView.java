/*
 * Shows one day as a column of 48 half-hour background slots, 30 pixels high each, with the day's
 * events placed on top as EventShow children positioned by an EventLayoutMap. A mouse press picks
 * a slot, and dragging with the left or right button extends a contiguous range from that anchor;
 * the range is kept as slot indexes and reported as millisecond offsets. Event selection is shared
 * with a partner container and reported to the owning calendar view, with the propagate flag
 * stopping the partner from echoing it back. Painting is double buffered through an image cached
 * in the widget's data.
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

/**
 * Displays the day events for one day
 * 
 */
class OneDayView extends Canvas implements IEventShowContainer {

    private Display display;

    /**
     * The 48 slots, indexed top to bottom; slot i starts at y = i * 30.
     */
    private BackItem[] mBackItems;

    private List<EventShow> mEventsShow;

    /**
     * Anchor of a drag selection; set by mouseDown and cleared together with the background
     * selection.
     */
    private BackItem mFirstSelectBackItem;

    EventLayoutMap map;

    /**
     * Inclusive slot range of the last background selection, -1 while none has been made.
     */
    private int startIndex = -1;

    private int endIndex = -1;

    public static final int BACKGROUND_ITEM_HEIGHT = 30;

    public static final int BACKGROUND_ITEM_NUMBER = 48;

    ICalendarView calendarView;

    public OneDayView(List<IEvent> calEvents, ICalendarView calendarView, Composite parent,
            int style) {

        super(parent, SWT.NO_BACKGROUND); // the background is painted by the paint listener
        this.calendarView = calendarView;
        mEventsShow = new ArrayList<EventShow>();

        setLayout(new DayViewEventLayout());

        display = getDisplay();
        initBackupGroundItems();

        addPaintListener(mPainterListener);
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Frees the cached double-buffer image along with the control.
                Image image = (Image) getData("double-buffer-image");
                if (image != null)
                    image.dispose();
            }
        });
        addMouseListener(mMouseListener);
        addMouseMoveListener(mMouseMoveListener);

        refresh(calEvents);
    }

    void refresh(List<IEvent> calEvents) {
        // remove events
        for (EventShow ev : mEventsShow) {
            // Old event widgets are disposed before new ones are built, so no stale child remains
            // on the canvas.
            ev.dispose();
        }
        mEventsShow.clear();
        map = new EventLayoutMap();
        if (calEvents != null) {
            for (IEvent e : calEvents) {
                EventShow show = new EventShow(this, e, this, SWT.NONE);
                mEventsShow.add(show);
                map.putEvent(show);
            }
        }
        // Runs DayViewEventLayout, which sets the bounds of the new event widgets from the fresh
        // map.
        layout();
    }

    private void redrawRequest() {
        // Redraws on the UI thread after 100 ms; the disposal check covers the control being
        // closed during the wait. Each call schedules its own redraw.
        display.timerExec(100, new Runnable() {

            public void run() {
                if (!isDisposed()) {
                    redraw();
                }
            }
        });
    }

    /** Paints the background */
    private PaintListener mPainterListener = new PaintListener() {

        public void paintControl(PaintEvent e) {

            // double buffer
            Image image = (Image) getData("double-buffer-image");
            // The cached image is reused unless the control has grown beyond it; the old one is
            // disposed then, the last one with the control.
            if (image == null || image.getBounds().width < getSize().x
                    || image.getBounds().height < getSize().y) {
                if (image != null)
                    image.dispose();
                image = new Image(e.display, getSize().x, getSize().y);
                setData("double-buffer-image", image);
            }

            // Draws onto the offscreen image with the paint GC's colors and font, then copies it
            // to the screen in one step; only the slot background is drawn here.
            GC gc = new GC(image);
            gc.setBackground(e.gc.getBackground());
            gc.setForeground(e.gc.getForeground());
            gc.setFont(e.gc.getFont());

            paintBackground(gc);

            e.gc.drawImage(image, 0, 0);
            gc.dispose();
        }

    };

    private MouseListener mMouseListener = new MouseListener() {

        public void mouseDoubleClick(MouseEvent e) {
            // do nothing
        }

        /**
         * A mouse press selects the box under the pointer and establishes the first selected point.
         * and it will clear the other events' selection.
         */
        public void mouseDown(MouseEvent e) {
            // Null when the press falls above the first slot or below the last one (y of 1440 or
            // more); then only a redraw is requested.
            BackItem item = getBackgroundItem(e.x, e.y);
            if (item != null) {
                clearBackgroundSelection();
                // Deselects all events, notifies the partner and the calendar view, and clears the
                // anchor again, so the slot and anchor must be set after this call.
                selected(null, true);
                item.setSelected(true);
                mFirstSelectBackItem = item;
                startIndex = item.index;
                endIndex = startIndex;
            }
            redrawRequest();
        }

        public void mouseUp(MouseEvent e) {
        }

    };

    /**
     * Handle the mouse move event. If the left or right button is pressed, the consitiguous clicked boxes will be selected.
     */
    private MouseMoveListener mMouseMoveListener = new MouseMoveListener() {

        public void mouseMove(MouseEvent e) {
            // Only drags with button 1 or 3 held extend the range.
            if ((e.stateMask & (SWT.BUTTON1 | SWT.BUTTON3)) != 0) {
                BackItem item = getBackgroundItem(e.x, e.y);
                if (item != null) {
                    int start = mFirstSelectBackItem.index;
                    int end = mFirstSelectBackItem.index;
                    if (item.index > mFirstSelectBackItem.index) {
                        start = mFirstSelectBackItem.index;
                        end = item.index;
                    } else if (item.index < mFirstSelectBackItem.index) {
                        start = item.index;
                        end = mFirstSelectBackItem.index;
                    }
                    // Example: anchor 10, pointer over slot 6 gives start 6 and end 10. Slots 0..6
                    // are cleared, then 6..10 set, then 11..48 cleared with the loop stopping at
                    // 47. Clearing up to start before setting the range is what lets slot 6 end up
                    // selected.
                    setSelection(0, start, false);
                    setSelection(start, end, true);
                    setSelection(end + 1, BACKGROUND_ITEM_NUMBER, false);

                    redrawRequest();
                    startIndex = start;
                    endIndex = end;
                }
            }
        }
    };

    /** for background */
    private class BackItem {

        int y;

        int index;

        boolean selected;

        void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Only y matters: the slot covers the half-open band [y, y + 30), so slot 2 answers true
         * for y from 60 to 89.
         */
        public boolean isIn(int x, int y) {
            int gapOffset = y - this.y;
            if (gapOffset < BACKGROUND_ITEM_HEIGHT && gapOffset >= 0) {
                return true;
            }
            return false;
        }

        BackItem(int index) {
            this.index = index;
            this.y = index * BACKGROUND_ITEM_HEIGHT;
        }

        public void paint(GC gc) {
            if (selected) {
                gc.setBackground(Res.getColor("calendarOneViewSelectBackground"));
            } else {
                gc.setBackground(Res.getColor("calendarOneViewDefaultBackground"));
            }
            // Fills the slot across the full width, then draws a black line along its top edge as
            // the divider.
            gc.fillRectangle(0, y, getSize().x, BACKGROUND_ITEM_HEIGHT);
            gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK)); // set the border.
            gc.drawLine(0, y, getSize().x, y);

        }
    }

    /**
     * Leaves startIndex and endIndex unchanged, so getSelectedStart and getSelectedEnd still
     * report the last range.
     */
    private void clearBackgroundSelection() {
        for (BackItem item : mBackItems) {
            item.setSelected(false);
        }
        mFirstSelectBackItem = null;
        if (!isDisposed()) {
            redraw();
        }
    }

    /**
     * Linear scan returning the first slot containing y, or null when y lies outside 0..1439.
     */
    private BackItem getBackgroundItem(int x, int y) {
        BackItem backitem = null;

        for (BackItem item : mBackItems) {
            if (item.isIn(x, y)) {
                backitem = item;
                break;
            }
        }
        return backitem;
    }

    /**
     * Both ends are inclusive and indexes at or past 48 are skipped; a start greater than end
     * changes nothing.
     */
    private void setSelection(int start, int end, boolean selected) {
        for (int i = start; i <= end && i < BACKGROUND_ITEM_NUMBER; i++) {
            mBackItems[i].setSelected(selected);
        }
    }

    private void initBackupGroundItems() {
        mBackItems = new BackItem[BACKGROUND_ITEM_NUMBER];
        for (int i = 0; i < BACKGROUND_ITEM_NUMBER; i++) {
            mBackItems[i] = new BackItem(i);
        }
    }

    private void paintBackground(GC gc) {
        // draw the background items, each with a top line
        for (BackItem item : mBackItems) {
            item.paint(gc);
        }
    }

    /**
     * layout the events shows in the view
     */

    class DayViewEventLayout extends Layout {

        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
            return null;
        }

        protected void layout(Composite composite, boolean flushCache) {
            if (mEventsShow != null) {
                // Positions every event widget across the full current width, from x 0 to
                // getSize().x.
                map.setEventsBounds(0, getSize().x);
            }
        }
    }

    // ---- implements the IEventShowContainer
    // interface------------------------------------------------

    @Override
    public void mouseDoubleClick(EventShow event) {
        // pass up
        calendarView.doubleClicked(event);

    }

    @Override
    public void selected(EventShow event, boolean propagate) {
        // Background slots are cleared whenever an event is selected. Every other show is
        // deselected, so a null event deselects all; the given event's own state is not changed
        // here.
        clearBackgroundSelection();
        for (EventShow show : mEventsShow) {
            if (event != show) {
                show.setSelected(false);
            }
        }
        // The partner gets propagate false so it does not call back here, and only the originating
        // container notifies the calendar view.
        if (propagate && parter != null) {
            parter.selected(event, false);
        }
        if (propagate) {
            calendarView.selectionChange();
        }
    }

    @Override
    public void addSelected(EventShow event, boolean propagate) {
        // Unlike selected, other shows keep their state, which allows several events to be
        // selected at once.
        clearBackgroundSelection();
        if (propagate && parter != null) {
            parter.addSelected(event, false);
        }
        if (propagate) {
            calendarView.selectionChange();
        }
    }

    /**
     * The partner container; null until setParter is called, and then nothing is forwarded.
     */
    IEventShowContainer parter;

    @Override
    public void setParter(IEventShowContainer container) {
        this.parter = container;
    }

    /**
     * Return the events that are selected
     */
    @Override
    public EventShow[] getSelection() {
        // Collects selected shows in the order of the events list given to refresh; returns an
        // empty array when none is selected.
        ArrayList<EventShow> temp = new ArrayList<EventShow>();
        for (EventShow show : mEventsShow) {
            if (show.isSelected()) {
                temp.add(show);
            }
        }
        return temp.toArray(new EventShow[temp.size()]);
    }

    /**
     * @return the start offset in milliseconds of the selected background range, or null
     * @see oms.ods.ui.calendar.views.ICalendarView#getSelectedStart()
     */
    public Long getSelectedStart() {
        if (startIndex < 0) {
            return null;
        }
        // Each slot is half an hour, 1,800,000 ms: slot 6 starts at 10,800,000 ms (3 hours).
        return (long)startIndex * 3600 * 1000 / 2;
    }

    /**
     * @return the end offset in milliseconds of the selected background range, or null
     * @see oms.ods.ui.calendar.views.ICalendarView#getSelectedEnd()
     */
    public Long getSelectedEnd() {
        if (endIndex < 0) {
            return null;
        }
        // Adds one so the end is the bottom of the last slot: endIndex 10 gives 19,800,000 ms (5.5
        // hours), and slot 47 gives 86,400,000, a full day.
        return (long)(endIndex + 1) * 3600 * 1000 / 2;
    }
}
