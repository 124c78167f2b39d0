/*
 * Severity levels for debug entries; in SwingDebug only ERROR also pops up an alert.
 */
package oblaVex.swingDebug;

public enum SwingDebugLogLevel {
    UNKNOWN, INFORMATION, WARNING, ERROR
}
