/*
 * Groups the events listed under one date in the calendar list. getEvents returns the stored list
 * itself, so callers fill or change the section through it, and the today flag stays false until
 * setIsToday is called.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;

public class SwingCalendarListSection {

    private LocalDateTime date;
    private ArrayList<SwingCalendarEventItem> events = new ArrayList<>();
    private boolean isToday;

    public SwingCalendarListSection(LocalDateTime date) {
        this.date = date;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public ArrayList<SwingCalendarEventItem> getEvents() {
        return events;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setIsToday(boolean today) {
        isToday = today;
    }
}
