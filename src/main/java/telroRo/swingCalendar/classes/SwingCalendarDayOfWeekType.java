/*
 * Days of the week, Monday through Sunday, with Unknown placed first.
 */
package telroRo.swingCalendar.classes;

public enum SwingCalendarDayOfWeekType {
    Unknown, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday
}
