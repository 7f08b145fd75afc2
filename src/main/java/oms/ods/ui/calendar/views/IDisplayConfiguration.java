package oms.ods.ui.calendar.views;

/**
 * Display configuration for calendar view
 */
public interface IDisplayConfiguration {

}
