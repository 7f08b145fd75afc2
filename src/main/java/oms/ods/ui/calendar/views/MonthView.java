/*
 * Wraps a month grid in a composite with a row of seven translated week-day labels above it, and
 * exposes it through the calendar view operations. Refresh and selection queries are delegated to
 * the inner OneMonthView. Selection changes, view changes and double clicks coming back from it
 * are forwarded to an optional IViewEventsListener.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class MonthView extends Composite implements ICalendarViewOperation, ICalendarView {

    OneMonthView monthView;

    IViewEventsListener listener;

    /**
     * Construct an MonthView calendar view
     * 
     * @param time the initial time for display
     * @param loader
     * @param parent
     * @param style
     */
    public MonthView(long time, IEventLoader loader, Composite parent, int style) {
        super(parent, style);
        setLayout(new FormLayout());

        // week days header
        Composite weeksDaysComp = new Composite(this, SWT.NONE);
        weeksDaysComp.setLayout(new FillLayout());

        // weekName
        ITranslation trans = Operator.instance().getTranslation();
        // One label per week-day index 0 to 6, spread evenly across the header by the FillLayout.
        for (int i = 0; i < 7; i++) {
            CLabel l = new CLabel(weeksDaysComp, SWT.CENTER | SWT.SHADOW_OUT);
            l.setText(trans.getWeekName(i));
        }

        FormData fdWeekDays = new FormData();
        fdWeekDays.left = new FormAttachment(0, 0);
        fdWeekDays.right = new FormAttachment(100, -1);
        weeksDaysComp.setLayoutData(fdWeekDays);

        monthView = new OneMonthView(time, loader, this, this, SWT.NONE);

        FormData fdMonth = new FormData();
        fdMonth.left = new FormAttachment(0, -1);
        fdMonth.right = new FormAttachment(100, 2);
        // Alignment -1 (SWT.DEFAULT) attaches the grid's top to the bottom edge of the header. The
        // small offsets on the other sides let the grid overhang the form by a pixel or two.
        fdMonth.top = new FormAttachment(weeksDaysComp, 0, -1);
        fdMonth.bottom = new FormAttachment(100, 1);
        fdMonth.height = 1440;
        fdMonth.width = 300;
        monthView.setLayoutData(fdMonth);
    }

    @Override
    public void refresh(long time) {
        monthView.refresh(time);
    }

    @Override
    public void release() {
        // Disposing the composite also disposes the header labels and the month grid under it.
        dispose();
    }

    @Override
    public void deselectAll() {
        // notImplemented
    }

    @Override
    public List<IEvent> getSelection() {
        // Unwraps each selected EventShow to its IEvent, keeping the grid's order; an empty
        // selection gives an empty list.
        EventShow[] shows = monthView.getSelection();
        List<IEvent> sel = new ArrayList<IEvent>(shows.length);
        for (EventShow show : shows) {
            sel.add(show.getEvent());
        }
        return sel;
    }

    @Override
    public void selectAll() {
        // notImplemented

    }

    @Override
    public void setListener(IViewEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public void selectionChange() {
        // Notifications are dropped silently until setListener has been called.
        if (listener != null) {
            listener.selection();
        }

    }

    @Override
    public void changeView(int view, long time) {
        if (listener != null) {
            // The argument order is swapped here to match the listener's (time, view) signature.
            listener.changeView(time, view);
        }
    }

    @Override
    public void doubleClicked(EventShow event) {
        if (listener != null) {
            this.listener.doubleClicked(event);
        }

    }

    @Override
    public Long getSelectedEnd() {
        return monthView.getSelectedEnd();
    }

    @Override
    public Long getSelectedStart() {
        return monthView.getSelectedStart();
    }
}
