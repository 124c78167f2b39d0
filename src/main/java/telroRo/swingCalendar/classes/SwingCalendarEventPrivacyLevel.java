/*
 * Privacy of an event; loaded events default to Public.
 */
package telroRo.swingCalendar.classes;

public enum SwingCalendarEventPrivacyLevel {
    Public, PrivateOwnEvent, PrivateSomeoneElse,
}
