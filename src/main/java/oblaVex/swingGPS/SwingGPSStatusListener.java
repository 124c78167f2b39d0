/*
 * Callback that receives the new SwingGPSStatusEnum value when the GPS status changes.
 */
package oblaVex.swingGPS;

public interface SwingGPSStatusListener {

    void gpsStatusChanged(SwingGPSStatusEnum newStatus);
}
