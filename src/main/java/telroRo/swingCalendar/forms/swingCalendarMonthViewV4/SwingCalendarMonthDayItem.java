/*
 * Holds one cell of the month grid: a date, or null for a padding cell, plus today, selection and
 * current-month flags (all false until set) and the events shown on that day.
 */
package telroRo.swingCalendar.forms.swingCalendarMonthViewV4;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;

public class SwingCalendarMonthDayItem {

    private LocalDateTime date;
    private boolean isToday;
    private boolean isSelected;
    private boolean isCurrentMonth;

    private ArrayList<SwingCalendarEventItem> events;

    public SwingCalendarMonthDayItem(LocalDateTime date) {

        this.events = new ArrayList<SwingCalendarEventItem>();
        this.date = date;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean today) {
        isToday = today;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isCurrentMonth() {
        return isCurrentMonth;
    }

    public void setCurrentMonth(boolean isCurrentMonth) {
        this.isCurrentMonth = isCurrentMonth;
    }

    /**
     * Blank padding cells are built with a null date, so callers check this before reading
     * getDate, which returns null for them.
     */
    public boolean isNotBlank() {

        return date != null;
    }

    public void addEvent(SwingCalendarEventItem event) {
        events.add(event);
    }

    /**
     * Returns the live list, not a copy, so a caller that clears or changes it changes this day's
     * events directly.
     */
    public ArrayList<SwingCalendarEventItem> getEvents() {
        return events;
    }

    public void clearEvents() {
        events.clear();
    }

}
