/*
 * Callback reporting the month and year now shown by a month view.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import org.threeten.bp.Month;

public interface SwingCalendarMonthListenerV4 {
    void monthHasChanged(Month month, int year);
}
