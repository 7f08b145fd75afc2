package oms.ods.ui.calendar.views;

public interface IEventShowContainer {

    public void mouseDoubleClick(EventShow event);

    /**
     * @param event
     * @param propagate
     *      Whether to pass the selected event on to the partner container
     *      . It must be false If selected() is called in implementation
     *      as from the partner container, otherwise dead loop .
     */
    public void selected(EventShow event, boolean propagate);

    /**
     * @param event
     * @param propagate
     *      Whether to pass the selected event on to the partner container
     *      . It must be false If addSelected() is called in implementation
     *      as from the partner container, otherwise it creates
     *      dead loop .
     */
    public void addSelected(EventShow event, boolean propagate);

    /**
     * Sets the partner container that selected() and addSelected() forward to when propagate is
     * true.
     */
    public void setParter(IEventShowContainer container);

    /**
     * Returns the event shows currently marked as selected in this container.
     */
    public EventShow[] getSelection();
}
