package telroRo.swingMapV4.classes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A place to center the map on or to route from/to: an address, or a latitude/longitude pair,
 * and an optional zoom level. A location with neither is "unset" (the callers then fall back to
 * the user's position).
 */
public class SwingMapLocation {
    private float zoomLevel = -1; // -1 : le zoom courant est conservé
    private String address;
    private double latitude;
    private double longitude;

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean hasAddress() {
        return address != null && !address.isEmpty();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * A position of exactly 0,0 counts as unset.
     */
    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * Value of an origin or destination parameter of the directions URL: the URL-encoded address
     * when one is set, otherwise "latitude,longitude".
     */
    public String locationString() {
        if (hasAddress()) {
            try {
                return URLEncoder.encode(address, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(latitude) + "," + String.valueOf(longitude);
    }

    @Override
    public String toString() {
        return ">> SwingMapLocation : address = " + address + ", latitude = " + latitude + ", longitude = " + longitude + ", zoomLevel = " + zoomLevel;
    }
}
