package telroRo.swingCalendar.forms;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;

/**
 * Handles Calendar user interaction within the displayed events
 */
public interface SwingCalendarEventListener {

    /**
     * Triggered once a specific event in the calendar has been selected
     * @param selectedEvent The Selected Event
     */
    void eventDidSelect(SwingCalendarEventItem selectedEvent, boolean animated);

}
