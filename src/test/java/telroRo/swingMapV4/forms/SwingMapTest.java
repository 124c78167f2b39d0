/*
 * Robolectric tests that build the map control from its XML model inside the shell fixture and
 * check four things: only rows with coordinates become items, the distance-based algorithm groups
 * near items by zoom level, the info window lists the item or group it is given, and releasing the
 * map before its fragment arrives leaves no map fragment. startShellWithMap seeds both tables,
 * adds the control to the shell's view and advances the main looper past the fragment's delay.
 * loadSerie then fills a serie and makes its items directly. The helpers tags, groups and texts
 * turn items, clusters and views into strings in a fixed order, so assertions can compare plain
 * text.
 */
package telroRo.swingMapV4.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.maps.android.clustering.Cluster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import telroRo.swingMapV4.classes.SwingMapSerie;
import telroRo.swingMapV4.classes.SwingNonHierarchicalDistanceBasedAlgorithm;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

@RunWith(RobolectricTestRunner.class)
public class SwingMapTest {

    /**
     * Clustering stays on for this serie. Its title and subtitle are XML-escaped row elements
     * naming the name and city columns, which is why the info window shows "Bernard, Paris".
     */
    private static final String CUSTOMERS = "<Serie code=\"CUSTOMERS\" showOnLoad=\"1\""
        + " query=\"SELECT customer_ID, name, city, latitude, longitude FROM sw_data_customer\""
        + " fieldPrimaryKey=\"customer_ID\" fieldLatitude=\"latitude\" fieldLongitude=\"longitude\""
        + " title=\"&lt;row&gt;name&lt;/row&gt;\" subtitle=\"&lt;row&gt;city&lt;/row&gt;\"/>";

    /**
     * disableClustering is set here, so the second test expects each depot in a group of its own,
     * even the Lyon depot that sits among the Lyon customers.
     */
    private static final String DEPOTS = "<Serie code=\"DEPOTS\" showOnLoad=\"1\" disableClustering=\"1\""
        + " query=\"SELECT depot_ID, name, latitude, longitude FROM sw_data_depot\""
        + " fieldPrimaryKey=\"depot_ID\" fieldLatitude=\"latitude\" fieldLongitude=\"longitude\" title=\"&lt;row&gt;name&lt;/row&gt;\"/>";

    /**
     * Wraps the given Serie elements in a Maps model whose Config is centred at 46.5, 3.5 with
     * zoom 6; an empty string gives a map with no serie, as the last test uses.
     */
    private static String mapModel(String series) {
        return "<Maps modelVersion=\"1\">"
            + "<Config mapType=\"Standard\" zoomEnabled=\"1\" scrollEnabled=\"1\" trackingEnabled=\"0\""
            + " initialLatitude=\"46.5\" initialLongitude=\"3.5\" initialZoomLevel=\"6\"/>"
            + series + "</Maps>";
    }

    /**
     * Customers (two in Lyon, one without coordinates, one in Paris) and two depots, one in Lyon.
     * The map control is built as the studio player builds it from its control's XML, and laid
     * out in the shell's view.
     */
    private static SwingMap startShellWithMap(String series) {
        // The four customers cover three cases: two rows close together, one with NULL coordinates
        // that must be skipped, and one far away. The two depots add one point near Lyon and one
        // far north.
        SwingShellFixture app = SwingShellFixture.withTables(
            "CREATE TABLE sw_data_customer (customer_ID INTEGER PRIMARY KEY, name VARCHAR(100), city VARCHAR(100), latitude DOUBLE, longitude DOUBLE)",
            "INSERT INTO sw_data_customer VALUES (1, 'Martin', 'Lyon', 45.764, 4.8357)",
            "INSERT INTO sw_data_customer VALUES (2, 'Dubois', 'Lyon', 45.75, 4.85)",
            "INSERT INTO sw_data_customer VALUES (3, 'Leroy', NULL, NULL, NULL)",
            "INSERT INTO sw_data_customer VALUES (4, 'Bernard', 'Paris', 48.8566, 2.3522)",
            "CREATE TABLE sw_data_depot (depot_ID INTEGER PRIMARY KEY, name VARCHAR(100), latitude DOUBLE, longitude DOUBLE)",
            "INSERT INTO sw_data_depot VALUES (11, 'Depot Lyon', 45.76, 4.84)",
            "INSERT INTO sw_data_depot VALUES (12, 'Depot Lille', 50.6292, 3.0573)");
        // Only the model string and the fixture's data go to the constructor; no serie is read
        // until loadSerie is called.
        SwingMap map = new SwingMap(mapModel(series), app.appliData);
        app.shell.getCurrentView().addView(map, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
        // After its first layout the control adds its map fragment (500 ms later).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return map;
    }

    /**
     * What SwingMap.loadAndShowSerie hands to the cluster manager for a serie.
     */
    private static List<SwingMapItem> loadSerie(SwingMap map, String codeSerie) {
        // The table is filled before createMapItems so that there are rows to turn into items; a
        // serie code missing from the model would reach fillTable as whatever getSerie returns.
        SwingMapSerie serie = map.getSerie(codeSerie);
        serie.fillTable(SwingMobileApplication.appliData);
        return serie.createMapItems(SwingMobileApplication.appliData.getTranslator());
    }

    @Test
    public void mapPlacesOneItemPerRowGroupsNearItemsAndShowsTheTappedItem() {
        SwingMap map = startShellWithMap(CUSTOMERS);

        // Without Google Play services the map fragment shows the SDK's notice; getMapAsync never
        // calls back, so what onMapReady does with the serie is done here with the same classes.
        assertTrue(find(map, TextView.class).getText().toString().contains("Google Play services"));

        List<SwingMapItem> items = loadSerie(map, "CUSTOMERS");
        // Leroy has no coordinates and gets no item; Bernard's item still points at his row.
        assertEquals("[1, 2, 4]", tags(items));
        // The item list index is 2 but the row index is 3, because Leroy's row still counts among
        // rows 0 to 3 even though it produced no item.
        assertEquals(3, items.get(2).getDataRowIndex());

        SwingNonHierarchicalDistanceBasedAlgorithm<SwingMapItem> algorithm = new SwingNonHierarchicalDistanceBasedAlgorithm<>();
        algorithm.addItems(items);
        // The two Lyon customers are under two kilometres apart, so at zoom 6 they share a group
        // while Paris stays alone; at zoom 15 the same distance keeps all three apart.
        assertEquals("[[1, 2], [4]]", groups(algorithm.getClusters(6)));
        assertEquals("[[1], [2], [4]]", groups(algorithm.getClusters(15)));

        // onClusterItemClick: the info window gets the item and is added to the map.
        SwingMapInfoWindow infoWindow = new SwingMapInfoWindow(map.getContext(), SwingMobileApplication.appliData, map);
        // The info window is added to the map so that texts walks a laid-out child; for a single
        // item it shows the title, then the subtitle.
        infoWindow.setMapItems(items.get(2));
        map.addView(infoWindow);
        assertEquals("[Bernard, Paris]", texts(infoWindow).toString());
        assertEquals("Bernard", items.get(2).getTitle());

        // onClusterClick: one line per item of the group.
        infoWindow.setMapItems(items.subList(0, 2));
        // Given a list, the window lists the items in list order, each title followed by its
        // subtitle.
        assertEquals("[Martin, Lyon, Dubois, Lyon]", texts(infoWindow).toString());
    }

    @Test
    public void itemsOfASerieWithoutClusteringStayAloneAmongGroups() {
        SwingMap map = startShellWithMap(CUSTOMERS + DEPOTS);
        List<SwingMapItem> items = new ArrayList<>(loadSerie(map, "CUSTOMERS"));
        items.addAll(loadSerie(map, "DEPOTS"));

        SwingNonHierarchicalDistanceBasedAlgorithm<SwingMapItem> algorithm = new SwingNonHierarchicalDistanceBasedAlgorithm<>();
        algorithm.addItems(items);
        // Depot Lyon at 45.76, 4.84 lies between the two Lyon customers yet stays alone. The order
        // comes from groups: "[1, 2]" is longest, "[11]" and "[12]" tie at four characters and
        // sort as text, and "[4]" is shortest, so it comes last.
        assertEquals("[[1, 2], [11], [12], [4]]", groups(algorithm.getClusters(6)));
    }

    // ---------------------------------------------------------------------------------------------

    private static String tags(List<SwingMapItem> items) {
        List<String> tags = new ArrayList<>();
        for (SwingMapItem item : items) {
            tags.add(item.getTag());
        }
        return tags.toString();
    }

    /**
     * The groups as sorted lists of tags, the biggest first.
     */
    private static String groups(Set<? extends Cluster<SwingMapItem>> clusters) {
        List<String> groups = new ArrayList<>();
        for (Cluster<SwingMapItem> cluster : clusters) {
            List<SwingMapItem> items = new ArrayList<>(cluster.getItems());
            // Tags are sorted as strings, so "11" comes before "4"; this keeps each group's text
            // independent of the order in which the algorithm returns items.
            items.sort(Comparator.comparing(SwingMapItem::getTag));
            groups.add(tags(items));
        }
        // Longer text usually means more tags, so sorting by length in descending order puts the
        // biggest groups first; groups of equal length fall back to alphabetical order, which
        // makes the whole string deterministic.
        groups.sort(Comparator.comparing(String::length).reversed().thenComparing(Comparator.naturalOrder()));
        return groups.toString();
    }

    /**
     * Collects the text of every TextView under the view, depth first and in child order; a view
     * that is neither a TextView nor a group adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void aMapClosedBeforeItsMapIsMadeLeavesNoMapBehind() {
        // No tables and no serie: this test checks only the fragment's life cycle.
        SwingShellFixture app = SwingShellFixture.withTables();
        SwingMap map = new SwingMap(mapModel(""), app.appliData);
        app.shell.getCurrentView().addView(map, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
        // laid out, but its map fragment comes only 500 ms later: the form is closed before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Releasing at 100 ms comes before the 500 ms delay after which the fragment would be
        // added.
        map.release();
        // Idling well past that delay lets any pending addition run, so the check below sees its
        // effect if one was still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Looks at the activity's own fragment manager, where the map fragment would have been
        // added.
        assertTrue(SwingMobileApplication.appliData.getActivity().getSupportFragmentManager().getFragments().stream()
            .noneMatch(fragment -> fragment instanceof SupportMapFragment));
    }
}
