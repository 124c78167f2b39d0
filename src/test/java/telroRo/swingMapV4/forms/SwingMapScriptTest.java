/*
 * Robolectric tests of a form's Maps control. ShadowSupportMapFragment stands in for Play
 * services' map, and a SwingSyncServerStandIn acts as the directions service, made reachable by
 * SwingDirectionsNetwork.route before each test and stopped after it. The first test opens a map
 * with one site and a Go button whose Click script changes the map type and asks for a route. It
 * waits until the map's listing shows the markers and the route, checks the route distance the app
 * stored, then taps the site's marker and looks for its info window. The second test uses a map
 * only 80 px high and checks that the info window's bottom stays inside its parent.
 */
package telroRo.swingMapV4.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.elratix.swingmobile.SwingSyncServerStandIn;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import telroRo.swingMapV4.classes.SwingDirectionsNetwork;

/**
 * The map control of a form on the stand-in for Play services' map (ShadowSupportMapFragment), its
 * MAPS_* script, the route from the directions service's stand-in (a path of the sync server
 * stand-in) as SwingMapsRoute parses it, and a tap on a marker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealViewAnimator.class, ShadowSupportMapFragment.class})
public class SwingMapScriptTest {

    private SwingSyncServerStandIn server;

    @Before
    public void startDirectionsService() throws Exception {
        server = new SwingSyncServerStandIn();
        // From here on, requests for the directions host reach this server, keeping their path and
        // query.
        SwingDirectionsNetwork.route("http://127.0.0.1:" + server.port);
    }

    @After
    public void stopServer() throws Exception {
        // Stops the server so the next test can start its own.
        server.stop();
    }

    @Test
    public void scriptSetsTheMapAndDrawsTheRouteAndATapOnAMarkerOpensItsInfoWindow() {
        // Grants fine location before the form opens; the second test does not grant it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SwingShellFixture app = SwingShellFixture.formShell();
        // One site, a 320 x 300 map whose SITES serie is shown on load with the site name as
        // title, and a Go button below it. Row 61 links script 51 to the button's Click: the
        // script sets Satellite and asks for route r1 between two coordinate pairs.
        app.execute("CREATE TABLE sw_data_site (site_ID INTEGER PRIMARY KEY, name VARCHAR(100), latitude DOUBLE, longitude DOUBLE)",
                "INSERT INTO sw_data_site VALUES (1, 'Martin', 45.1885, 5.7245)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (41, 30, 'mapMain', 'Maps', 0, 0, 320, 300, '<Maps modelVersion=\"1\"><Config mapType=\"Standard\" zoomEnabled=\"1\""
                        + " scrollEnabled=\"1\" trackingEnabled=\"0\" initialLatitude=\"46.5\" initialLongitude=\"3.5\" initialZoomLevel=\"6\"/>"
                        + "<Serie code=\"SITES\" showOnLoad=\"1\" query=\"SELECT site_ID, name, latitude, longitude FROM sw_data_site\" fieldPrimaryKey=\"site_ID\""
                        + " fieldLatitude=\"latitude\" fieldLongitude=\"longitude\" title=\"&lt;row&gt;name&lt;/row&gt;\"/></Maps>', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (42, 30, 'btGo', 'Button', 0, 310, 100, 40, '<Button modelVersion=\"1\"><Common text=\"Go\"/></Button>', 2)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (51, 'GO', "
                        + "'MAPS_SETMAPTYPE(\"mapMain\", \"Satellite\")\nMAPS_CALCULATEROUTE(\"mapMain\", \"r1\", \"45.764\", \"4.8357\", \"48.8566\", \"2.3522\", \"0\", \"0\")')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (61, 42, 'Click', 51)");
        SwingStudioPlayerView form = app.openForm();
        // The map arrives through a posted callback and its markers come from the query
        // afterwards, so the test plays until both exist.
        app.playUntil(() -> find(form, SwingPlayServicesMap.class) != null
                && find(form, SwingPlayServicesMap.class).listing().contains("marker"));
        SwingPlayServicesMap map = find(form, SwingPlayServicesMap.class);
        // The listing prints positions with five decimals: 45.1885 shows as 45.18850.
        assertTrue(map.listing(), map.listing().contains("at 45.18850,5.72450"));

        // Finds the button's TextView by its text, ignoring case, and clicks it to fire the Click
        // script.
        find(form, TextView.class, view -> "Go".equalsIgnoreCase(view.getText().toString())).performClick();
        // The route's end marker is titled "Arrivée…", so its presence means the route has been
        // drawn.
        app.playUntil(() -> map.listing().contains("Arrivée"));

        // the stand-in's straight line, its end markers, and its distance as the app parsed it
        String listing = map.listing();
        assertTrue(listing, listing.contains("type Satellite"));
        assertTrue(listing, listing.contains("[map] polyline of 2 points"));
        // The title holds the end point with seven decimals, while the listing shows the position
        // with five.
        assertTrue(listing, listing.contains("marker \"Arrivée - 48.8566017,2.3522000\" at 48.85660,2.35220"));
        // The route's distance is stored as a shell variable, as a string.
        assertEquals("391499", app.appliData.getShell().getVariables().getVariable("Control.Maps.Route.Distance"));

        // The marker is tapped at the site's own coordinates, so its title is the site name.
        tapMarker(map, new LatLng(45.1885, 5.7245));
        app.play();
        SwingMapInfoWindow infoWindow = find(form, SwingMapInfoWindow.class);
        // The window must exist and contain a TextView reading "Martin", the serie's title for the
        // row.
        assertTrue(infoWindow != null && find(infoWindow, TextView.class, text -> "Martin".equals(text.getText().toString())) != null);
    }

    @Test
    public void theInfoWindowOfAMarkerOnALowMapEndsInsideTheMap() {
        SwingShellFixture app = SwingShellFixture.formShell();
        // A map only 80 px high, centred on the site, so the marker sits mid-height with little
        // room above it.
        app.execute("CREATE TABLE sw_data_site (site_ID INTEGER PRIMARY KEY, name VARCHAR(100), latitude DOUBLE, longitude DOUBLE)",
                "INSERT INTO sw_data_site VALUES (1, 'Martin', 45.1885, 5.7245)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (41, 30, 'mapMain', 'Maps', 0, 0, 320, 80, '<Maps modelVersion=\"1\"><Config mapType=\"Standard\" initialLatitude=\"45.1885\""
                        + " initialLongitude=\"5.7245\" initialZoomLevel=\"6\"/><Serie code=\"SITES\" showOnLoad=\"1\" query=\"SELECT site_ID, name, latitude, longitude FROM sw_data_site\""
                        + " fieldPrimaryKey=\"site_ID\" fieldLatitude=\"latitude\" fieldLongitude=\"longitude\" title=\"&lt;row&gt;name&lt;/row&gt;\"/></Maps>', 1)");
        SwingStudioPlayerView form = app.openForm();
        app.playUntil(() -> find(form, SwingPlayServicesMap.class) != null && find(form, SwingPlayServicesMap.class).listing().contains("marker"));
        SwingPlayServicesMap map = find(form, SwingPlayServicesMap.class);

        // no room above the marker: the window goes below it, and must not run past the map's bottom
        tapMarker(map, new LatLng(45.1885, 5.7245));
        app.play();
        SwingMapInfoWindow infoWindow = find(form, SwingMapInfoWindow.class);
        // The message gives the window's y, its height and the parent's height, so a failure shows
        // by how much it overflows.
        assertTrue(infoWindow.getY() + " + " + infoWindow.getHeight() + " in " + ((View) infoWindow.getParent()).getHeight(),
                infoWindow.getY() + infoWindow.getHeight() <= ((View) infoWindow.getParent()).getHeight());
    }

    /** A finger tap on the marker at this position (just above the point, on its icon). */
    private static void tapMarker(SwingPlayServicesMap map, LatLng position) {
        // Converts the LatLng to the map view's pixel point through the map's projection.
        Point site = map.getMap().getProjection().toScreenLocation(position);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and place, 5 px above the point, so the touch falls on the
        // marker's icon rather than below it.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, site.x, site.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, site.x, site.y - 5, 0));
    }
}
