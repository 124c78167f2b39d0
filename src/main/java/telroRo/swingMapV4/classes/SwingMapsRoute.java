/*
 * Describes one route between two SwingMapLocations and fetches directions for it from the Google
 * Directions XML web service. computeDirections starts an AsyncTask. onPreExecute builds the
 * request URL from origin, destination and the avoid flags, and doInBackground downloads the
 * response body. onPostExecute then parses the body with SwingDirectionsResponseXmlParser into
 * directions and notifies the listener. The map items and polyline fields are only stored and
 * returned for callers.
 */
package telroRo.swingMapV4.classes;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import telroRo.swingMapV4.forms.SwingMapItem;

public class SwingMapsRoute
{
    private String routeName;
    private SwingMapLocation origin;
    private SwingMapItem originItemMap;
    private SwingMapLocation destination;
    private SwingMapItem destinationItemMap;
    private boolean avoidTolls;
    private boolean avoidHighways;
    private SwingDirections directions;
    private com.google.android.gms.maps.model.PolylineOptions polylineOptions;
    private com.google.android.gms.maps.model.Polyline polyline;
    private SwingMapRouteListener listener;

    /**
     * Map items, directions, polyline and listener start as null.
     */
    public SwingMapsRoute(String routeName, SwingMapLocation origin, SwingMapLocation destination, boolean avoidTolls, boolean avoidHighways) {
        // Next informations are simple asked or recorded
        this.routeName = routeName;
        this.origin = origin;
        this.destination = destination;
        this.avoidTolls = avoidTolls;
        this.avoidHighways = avoidHighways;
    }

    /**
     * Each call starts an independent task. Overlapping calls overwrite directions in the order
     * the responses finish.
     */
    public void computeDirections() {
        // Get directions from 'https://maps.googleapis.com/maps/api/directions/xml' in background;
        // the listener is notified once the directions are parsed.
        new SwingMapsRouteComputeDirectionAsync().execute();
    }
    
    public String getRouteName() {
        return routeName;
    }

    public SwingMapLocation getOrigin() {
        return origin;
    }

    public SwingMapItem getOriginItemMap() {
        return originItemMap;
    }

    public SwingMapItem getDestinationItemMap() {
        return destinationItemMap;
    }

    public SwingDirections getDirections() {
        return directions;
    }

    public com.google.android.gms.maps.model.PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public com.google.android.gms.maps.model.Polyline getPolyline() {
        return polyline;
    }

    public void setOrigin(SwingMapLocation origin) {
        this.origin = origin;
    }

    public void setOriginItemMap(SwingMapItem originItemMap) {
        this.originItemMap = originItemMap;
    }

    public void setDestinationItemMap(SwingMapItem destinationItemMap) {
        this.destinationItemMap = destinationItemMap;
    }

    public void setDirections(SwingDirections directions) {
        this.directions = directions;
    }

    public void setPolylineOptions(com.google.android.gms.maps.model.PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
    }

    public void setPolyline(com.google.android.gms.maps.model.Polyline polyline) {
        this.polyline = polyline;
    }

    
    /**
     * The listener is read only when a task completes, so setting it before the response arrives
     * is enough.
     */
    public void setListener(SwingMapRouteListener listener) {
        this.listener = listener;
    }

    /**
     * Inner class, so it reads and writes the enclosing route's fields (origin, destination,
     * flags, directions, listener) directly.
     */
    private class SwingMapsRouteComputeDirectionAsync extends AsyncTask<Void, Void, String>
    {
        /**
         * Stays null if the URL could not be built.
         */
        private URL webSvcURL;
        private static final int BUFFER_SIZE = 8192;

        @Override
        protected void onPreExecute() {
            try
            {
                /** URL example :
                 * "https://maps.googleapis.com/maps/api/directions/xml?origin=-33.866153,151.195908&destination=-33.888227,151.116634"
                 */
                String url = "https://maps.googleapis.com/maps/api/directions/xml";
                // Both endpoints come from locationString as they are; no URL encoding is applied
                // here.
                url += "?origin=" + origin.locationString();
                url += "&destination=" + destination.locationString();
                // With both flags set, one combined avoid parameter is appended.
                url += avoidTolls ? "&avoid=tolls" : "";
                // With both flags set, the URL gets "&avoid=tolls|highways". With only
                // avoidHighways it gets "&avoid=highways", and with neither flag nothing is added.
                url += avoidHighways ? (avoidTolls ? "|highways" : "&avoid=highways") : "";
                webSvcURL = new URL(url);
            }
            catch (MalformedURLException ex) {
                Log.e("SwingMobile", "[@SwingMapsRouteComputeDirectionAsync]{onPreExecute}", ex);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Renames the worker thread so the task is recognisable in thread dumps.
            Thread.currentThread().setName("MapsRouteComputeDirection (AsyncTask)");
            try {
                StringBuilder stringBuilder = new StringBuilder();
                int response;
                HttpURLConnection connection = (HttpURLConnection) webSvcURL.openConnection();
                response = connection.getResponseCode();
                // A non-200 status returns an empty string, while an IOException returns null.
                // Both are passed to onPostExecute.
                if (response == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), BUFFER_SIZE);
                    String line;
                    // readLine drops line terminators, so the body is rebuilt as one line.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                }
                return stringBuilder.toString();
            } catch (IOException ex) {
                Log.e("SwingMobile", "[@SwingMapsRouteComputeDirectionAsync]{doInBackground}", ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread with whatever doInBackground returned, including null or
            // empty. The listener is called whatever the outcome, so it has to check getDirections
            // itself.
            SwingDirectionsResponseXmlParser parser = new SwingDirectionsResponseXmlParser(result);
            directions = parser.parseXmlData();
            if (listener != null)
                listener.routeWasComputed(SwingMapsRoute.this);
        }
    }
}
