/*
 * Three modes that choose whether the picker edits a date, a date and time, or a time.
 */
package telroRo.swingDateTimePicker.classes;

public enum SwingDateTimePickerSelectionModeType {
    Date,
    DateAndTime,
    Time
}
