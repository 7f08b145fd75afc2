/*
 * Builds the header of the week view: a row of day labels above a WeekEventView that holds the
 * all-day events. refresh recreates the labels for the week beginning at startTime and passes the
 * events on to the WeekEventView. WeekView reads the weekEvent field directly to collect its
 * selection and to link it with the body.
 */
package oms.ods.ui.calendar.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 主要用于显示周一到周日的标签和全天日程事件
 */
class WeekViewTop extends Composite
{
    /**全天事件列表*/
    private List<EventShow> mEvents;
    
    /**
     * Package-visible so WeekView can read its selection and link it to the body.
     */
    WeekEventView weekEvent;
    
    /**视图显示的天数，现在默认为7 */
    private final int mDays;
    
    /**
     * 用于显示周一到周日的标签
     */
    private Composite title;
    
    /**
     * 用于显示周一日期到周日日期等信息
     */
    private List<CLabel> mWeekButtons;

    /**
     * @param date 当前日历所对应的时间值
     * @param days 一周的天数
     * @param view 日历视图
     * @param parent
     * @param style
     */
    public WeekViewTop(long date, int days, ICalendarView view, Composite parent, int style)
    {
        super(parent, style);        
        mDays = days;
        mWeekButtons = new ArrayList<CLabel>();
        
        setLayout(new FormLayout());
        title = new Composite(this, SWT.None);
        title.setLayout(new FillLayout());
        // Created before the title's layout data because the title's right inset needs this view's
        // vertical bar width.
        weekEvent = new WeekEventView(date, days,null, view, this, SWT.None);
        
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        // The right edge stops short by the scrollbar width, so the labels line up with the event
        // columns and not with the bar.
        fd.right = new FormAttachment(100, -weekEvent.getVerticalBar().getSize().x);
        // The title fills from the top down to 28% of this header's height, and the event view
        // takes the rest.
        fd.bottom = new FormAttachment(28, 0);
        title.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0,0);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(title, 0, -1);
        fd.bottom = new FormAttachment(100, 0);
        fd.height = 60;
        weekEvent.setLayoutData(fd);
        
    }
    
    /**
     * 刷新视图，主要用于更新切换周时的视图界面
     * @param currentDate 当前日历所对应的时间值
     * @param startTime 起始时间值，主要用于更新一周的起始位置
     * @param days 一周的天数
     * @param events 全天事件列表
     */
    public void refresh(long currentDate, long startTime, int days, ArrayList<IEvent> events)
        {
            // Old labels are disposed and the list is cleared first, so repeated refreshes do not
            // pile up labels in the title.
            for( CLabel c : mWeekButtons )
            {
                c.dispose();
            }
            mWeekButtons.clear();
            
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(startTime);

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            ITranslation trans = Operator.instance().getTranslation();
            // Creates one label per day from startTime, each reading "MM/dd" followed by the
            // translated name for index i. WeekView passes a Sunday start, so index 0 labels that
            // Sunday.
            for( int i = 0; i < days; i++ )
            {
                CLabel btn = new CLabel(title, SWT.CENTER | SWT.SHADOW_OUT);
                btn.setText(sdf.format(c.getTime()) + " " + trans.getWeekName(i));
                mWeekButtons.add(btn);
                c.add(Calendar.DATE, 1);
            }
            if( !title.isDisposed() )
            {
                title.layout();
                title.redraw();
            }
            
            // The all-day events and the current date go on to the event view before this header
            // lays itself out again.
            weekEvent.refresh(currentDate, days, events);
            layout();
        }
}
