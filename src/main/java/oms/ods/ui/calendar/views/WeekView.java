/*
 * Shows one week as seven day columns. A header (WeekViewTop) holds the day labels and the all-day
 * events, and below it a vertically scrolling area puts a TimeSlide column beside a OneWeekView
 * that holds the timed events. refresh splits the loaded events into these two groups: timed
 * events go to the body day by day, and all-day events go to the header for the whole week. The
 * header's event view and the body are linked to each other through setParter. Selection,
 * double-click and selection-change calls are passed on to the IViewEventsListener given to
 * setListener.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

/**
 * 周视图
 */
public class WeekView extends Composite implements ICalendarViewOperation,ICalendarView
{

    /**
     * 一周视图，用于显示非全天的日程事件
     */
    OneWeekView weekView;    

    /**
     * 此视图显示的一周，固定为7天
     */
    private int mDays =  7;

    /**
     * 日历数据读取接口
     */
    IEventLoader eventLoader;
    
    /**
     * 周视图顶部与日程事件顶部
     */
    WeekViewTop weekViewTop;

    /**
     * Millisecond time of the date last passed to refresh; getSelectedStart and getSelectedEnd
     * derive the week start from it.
     */
    private long currentDate;
    /**
     * Null until setListener is called; the notifying methods check for null and then do nothing.
     */
    IViewEventsListener mViewEventsListener;
    
    /**
     * 构造周视图
     * @param date 当前显示的日期所对应的时间值
     * @param eventLoader 日历数据读取接口
     * @param parent
     * @param style
     */
    public WeekView(long date, IEventLoader eventLoader, Composite parent, int style)
    {
        super(parent, style);
        
        this.eventLoader = eventLoader;
        
        setLayout(new FormLayout());
        
        setBackground(Res.getColor("calendarWeekViewBackground"));
        // The header is built first because the scrolled area below attaches its top to it.
        weekViewTop = new WeekViewTop(date, mDays, this, this, SWT.None);
        
        FormData fd = new FormData();
        // The 60-pixel left inset matches the fixed 60-pixel width of the TimeSlide below, so the
        // header's day columns line up with the body's.
        fd.left = new FormAttachment(0, 60);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(0, -1);
        fd.height = 80;
        weekViewTop.setLayoutData(fd);
        
        ScrolledComposite scrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(weekViewTop, 0, -1);
        fd.bottom = new FormAttachment(100, 0);
        scrolled.setLayoutData(fd);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        scrolled.addMouseWheelListener(new MouseWheelListener()
        {

            @Override
            public void mouseScrolled(MouseEvent event)
            {
                if( event.widget == null)
                    return ;
                
                // The cast holds because this listener is only added to the ScrolledComposite.
                ScrollBar b = ((ScrolledComposite)(event.widget)).getVerticalBar();
                // event.count is positive when wheeling up, so subtracting count times the page
                // increment moves the view up; with count 3 and a page increment of 100 the
                // selection drops by 300. The origin is then set to match, because changing the
                // bar's selection in code does not itself move the content.
                if( b != null )
                {
                    // scroll one page per wheel notch
                    b.setSelection(b.getSelection() - event.count * b.getPageIncrement());
                    ((ScrolledComposite)(event.widget)).setOrigin(0, b.getSelection());
                }
            }    
        });
        
        Composite content = new Composite(scrolled, SWT.None);
        content.setLayout(new FormLayout());
        content.addMouseTrackListener(new MouseTrackListener()
        {
            @Override
            public void mouseEnter(MouseEvent event)
            {
                // Focus moves to the content whenever the pointer enters it; a null widget is
                // skipped.
                if( event.widget != null )
                    ((Composite)(event.widget)).setFocus();
            }

            @Override
            public void mouseExit(MouseEvent event){}

            @Override
            public void mouseHover(MouseEvent event){}
        });
        
        content.setFocus();
        TimeSlide slide = new TimeSlide(content, SWT.None);
        
        fd = new FormData();
        fd.width = 60;
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        // 24*60 = 1440 pixels, the same height given to the week view, so the time column and the
        // day columns run the full scrollable height together.
        fd.height = 24*60;
        slide.setLayoutData(fd);
        
        slide.setBackground(Res.getColor("calendarTimeSlideBackground"));
                
        // Built with a null first argument; its events arrive later through refresh.
        weekView = new OneWeekView(null, this, content, SWT.None);
        
        fd = new FormData();
        // Attached to the slide's right edge, so the day columns start 60 pixels in, under the
        // header's columns.
        fd.left = new FormAttachment(slide, 0, -1);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(0, 0);
        fd.bottom = new FormAttachment(100, 0);
        fd.height = 24*60;        
        fd.width = 300;
        weekView.setLayoutData(fd);

        // The body and the header's event view each receive the other, so the link runs both ways.
        weekView.setParter(weekViewTop.weekEvent);
        weekViewTop.weekEvent.setParter(weekView);
        
        scrolled.setContent(content);
        // The minimum size is the content's preferred size, which includes the 1440-pixel height,
        // so the vertical bar appears when the view is shorter than that.
        scrolled.setMinSize(content.computeSize(-1, -1));
        
        // refresh uses weekView and weekViewTop, so it can only run after both exist.
        refresh(date);
        currentDate = date;
    }
    
    @Override
    public void refresh(long date)
    {
        System.out.println("******Refreshing: " + new Date(date));
        
        Calendar cc = Calendar.getInstance();
        cc.setTimeInMillis(date);
        int year = cc.get(Calendar.YEAR);
        int month = cc.get(Calendar.MONTH);
        int day = cc.get(Calendar.DATE);
        int dayOfWeek = cc.get(Calendar.DAY_OF_WEEK);
        
        Calendar c = Calendar.getInstance();
        // The time of day is cleared so each day range starts at midnight in the default time
        // zone.
        c.set(year, month, day, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Moves back to the Sunday that starts the week. DAY_OF_WEEK runs from SUNDAY (1) to
        // SATURDAY (7), so a Wednesday (4) moves by -4 + 1 = -3 days and a Sunday moves by 0.
        c.add(Calendar.DAY_OF_YEAR, - dayOfWeek + Calendar.SUNDAY);
        
        @SuppressWarnings("unchecked")
        ArrayList<IEvent>ee[] = new ArrayList[mDays];
        long startTime = c.getTimeInMillis();
        // Each pass loads the events in [s, e) for one day and keeps only those that are not
        // all-day; a null result from the loader leaves that day's list empty. After the loop, c
        // stands seven days past startTime.
        for( int i = 0; i < mDays; i++ )
        {
            long s = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            long e = c.getTimeInMillis();
            
            IEvent[] events = eventLoader.loadEvent(s, e);
            ee[i] = new ArrayList<IEvent>();
            if( events != null )
            {
                for( int j = 0; j < events.length; j++ )
                {
                    if( !events[j].isDayEvent() )
                    {
                        ee[i].add(events[j]);
                    }
                }
            }
        }

        long endTime = c.getTimeInMillis();
        weekView.refresh(ee);
        
        //一天日程事件
        ArrayList<IEvent> dayEvents = new ArrayList<IEvent>();
        // All-day events are loaded in one call for the whole week, from startTime to seven days
        // later, and not day by day.
        IEvent[] events = eventLoader.loadEvent(startTime, endTime);
        if( events != null )
        {
            for( int i = 0; i < events.length; i++ )
            {
                if( events[i].isDayEvent())
                    dayEvents.add(events[i]);
            }
        }

        weekViewTop.refresh(date, startTime, mDays, dayEvents);
        
        // Runs after both parts are refreshed, since the header has recreated its day labels.
        layout();
        currentDate = date;
    }
    
    @Override
    public void release()
    {
        // Disposing this composite also disposes the header, the scrolled area and their children.
        dispose();
    }

    @Override
    public void deselectAll()
    {
    }

    @Override
    public List<IEvent> getSelection()
    {   
        // Header selections are listed first, then the body's, with each EventShow replaced by its
        // event.
        EventShow[] topshows = weekViewTop.weekEvent.getSelection();
        EventShow[] weekshows = weekView.getSelection();
        List<IEvent> list = new ArrayList<IEvent>(topshows.length+weekshows.length);
        for(EventShow s : topshows)
        {
            list.add(s.getEvent());
        }
        
        for(EventShow s : weekshows)
        {
            list.add(s.getEvent());
        }
        
        return list;
    }

    @Override
    public void selectAll()
    {
    }

    @Override
    public void setListener(IViewEventsListener viewEventsListener)
    {
        this.mViewEventsListener = viewEventsListener;
    }

    @Override
    public void selectionChange()
    {
        // Reaches the listener only if setListener was called before.
        if(mViewEventsListener != null)
        {
            mViewEventsListener.selection();
        }        
    }

    @Override
    public void changeView(int type, long time)
    {
    }

    @Override
    public void doubleClicked(EventShow eventShow)
    {
        if(mViewEventsListener != null)
        {
            mViewEventsListener.doubleClicked(eventShow);
        }        
        
    }
    
    @Override
    public Long getSelectedEnd()
    {
        // The week start of currentDate is added to the value the body reports; a null from the
        // body is returned as it is.
        Long result = weekView.getSelectedEnd();
        if( result != null )
        {
            result = CalendarUtils.getCurrentWeekStartTime(currentDate) + result;
        }
        
        return result;
    }
    
    @Override
    public Long getSelectedStart()
    {
        // Same derivation as getSelectedEnd, applied to the body's selected start.
        Long result = weekView.getSelectedStart();
        if( result != null )
        {
            result = CalendarUtils.getCurrentWeekStartTime(currentDate) + result;
        }
        
        return result;
    }

}
