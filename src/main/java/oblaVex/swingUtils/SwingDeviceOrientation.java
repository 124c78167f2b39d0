/*
 * Orientations a device can report, plus Unknown for any other state.
 */
package oblaVex.swingUtils;

public enum SwingDeviceOrientation {
    Portrait,
    PortraitInverted,
    LandscapeLeft,
    LandscapeRight,
    Unknown
}
