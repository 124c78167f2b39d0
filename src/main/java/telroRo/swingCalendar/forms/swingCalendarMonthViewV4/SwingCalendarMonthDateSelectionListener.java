/*
 * Callback that reports a tapped month-grid date and whether it was double-tapped.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import org.threeten.bp.LocalDateTime;

public interface SwingCalendarMonthDateSelectionListener {

    void monthDateSelected(LocalDateTime date, boolean didDoubleTap);
}
