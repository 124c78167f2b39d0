package telroRo.swingCalendar.forms;

import org.threeten.bp.LocalDateTime;

/**
 * Notified whenever the date shown by the calendar changes.
 */
public interface SwingCalendarDateSelectionListener {

    /**
     * Triggered once the date shown by the control has changed.
     * @param dateChange New Date Selected
     * @param animated Whether the change is animated
     */
    void dateDidChange(LocalDateTime dateChange, boolean animated);

}
