/*
 * Callback through which the day selection bar reports the date reached by navigation.
 */
package telroRo.swingCalendar.forms.swingCalendarDayView;

import org.threeten.bp.LocalDateTime;

public interface SwingCalendarDaySelectionListener {
    void daySelectionDidChange(LocalDateTime selectedDate);
}
