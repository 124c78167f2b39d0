/*
 * Calendar views from List to Year, with Unknown placed first.
 */
package telroRo.swingCalendar.classes;

public enum SwingCalendarDisplayModeType {
    Unknown, List, Day, Week, Month, Year
}
