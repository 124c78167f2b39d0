/*
 * Lists the GPS states passed to SwingGPSStatusListener, from unknown and disabled through
 * location reliability to tracking.
 */
package oblaVex.swingGPS;

public enum SwingGPSStatusEnum {

    SwingGPSStatusEnum_Unknown,
    SwingGPSStatusEnum_Disabled,
    SwingGPSStatusEnum_UnreliableLocation,
    SwingGPSStatusEnum_ReliableLocation,
    SwingGPSStatusEnum_TrackingHasTemporaryPoints,
    SwingGPSStatusEnum_TrackingSendingToServer,
}
