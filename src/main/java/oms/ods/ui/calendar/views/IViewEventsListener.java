package oms.ods.ui.calendar.views;

/**
 * this interface receives the user events from the calendar views
 * 
 */
public interface IViewEventsListener {

    public void selection();

    public void doubleClicked(EventShow event);

    /**
     * Time comes first here, while MonthView.changeView takes view first.
     */
    public void changeView(long time, int view);
}
