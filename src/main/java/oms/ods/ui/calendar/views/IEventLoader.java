/*
 * Lets views fetch the events lying between a start and end time.
 */
package oms.ods.ui.calendar.views;

public interface IEventLoader {

    IEvent[] loadEvent(long start, long end);
}
