/*
 * Shows the events handed to it as a vertically scrolling stack of EventShow rows and keeps their
 * selection in step with a partner container. refresh disposes the old rows, builds one per event
 * inside the inner composite and resizes the scroll area, while the inner layout reads the same
 * mEvents list. Row clicks come back through the IEventShowContainer methods, which tell the
 * partner with isFire false, so the partner does not forward back, and then notify the
 * ICalendarView.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.List;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class DayEventView extends ScrolledComposite implements IEventShowContainer {
	private List<EventShow> mEvents;

	Composite comp;
	private IEventShowContainer parter;
	ICalendarView calendarView;
	
	public DayEventView(List<IEvent> events, ICalendarView viewUpdator, Composite parent, int style) {
		// The style argument is not passed on, so the pane always gets a vertical scroll bar.
		super(parent,SWT.V_SCROLL);
		this.calendarView = viewUpdator;
		mEvents = new ArrayList<EventShow>();
		this.setLayout(new FormLayout());
		this.setExpandHorizontal(true);
		this.setExpandVertical(true);
		
		comp = new Composite(this, SWT.NONE);
		FormData data = new FormData();
		data.left = new FormAttachment(0,-1);
		data.right = new FormAttachment(100,0);
		data.top = new FormAttachment(0,0);
		data.height = 1;
		data.width = 1;
		comp.setLayoutData(data);
		comp.setBackground(Res.getColor("calendarDayEventViewBackground"));
		comp.setLayout(new DayViewEventLayout());
		refresh(events);
        
		this.setContent(comp);
		this.setMinSize(comp.computeSize(-1, -1));
	}
	
	/**
	 * Old rows are disposed first so that no stale widgets stay inside comp. A null list leaves
	 * the view empty. The minimum size comes from DayViewEventLayout as 20 pixels per row plus 10,
	 * so 3 events give a height of 70.
	 */
	void refresh(List<IEvent> events) {
		for(EventShow show:mEvents) {
			show.dispose();
		}
		mEvents.clear();
		if(events != null) {
			for(IEvent id:events) {
				EventShow show = new EventShow(this,id,comp,SWT.NONE);
				mEvents.add(show);
			}
		}
		this.setMinSize(comp.computeSize(-1, -1));
		comp.layout();
	}
	
	// Stacks the all-day events vertically, one 20 pixel row each.
	class DayViewEventLayout extends Layout {
		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			int x = mEvents.size() *20;
			return new Point(-1,x+10);
		}
		@Override
		protected void layout(Composite composite, boolean flushCache) {
			// Rows are inset 3 pixels on each side. On a composite 200 wide, row i sits at x 3, y
			// 20*i and is 194 wide.
			Rectangle bounds = composite.getBounds();
			int y = 20;
			int x = 3;
			int width = bounds.width - 6;
			int index = 0;
			for(EventShow show : mEvents) {
				show.setBounds(x, index * y, width, y);
				index++;
			}
		}
	}

	@Override
	public void mouseDoubleClick(EventShow show) {
		calendarView.doubleClicked(show);
	}

	@Override
	public void selected(EventShow show, boolean isFire) {
		for(EventShow s : mEvents) {
			if(show != s) {
				s.setSelected(false);
			}
		}
		if(isFire && parter != null) {
			parter.selected(show,false);
		}
		if(isFire) {
			calendarView.selectionChange();
		}
	}

	@Override
	public void addSelected(EventShow show, boolean isFire) {
		if(isFire && parter != null) {
			parter.addSelected(show,false);
		}
		if(isFire) {
			calendarView.selectionChange();
		}
	}
	
	@Override
	public void setParter(IEventShowContainer container) {
		this.parter = container;
	}

	@Override
	public EventShow[] getSelection() {
		ArrayList<EventShow> list = new ArrayList<EventShow>();
		for(EventShow show : mEvents) {
			if(show.isSelected()) {
				list.add(show);
			}
		}
		EventShow[] s = (EventShow[]) list.toArray(new EventShow[list.size()]);
		return s;
	}
}
