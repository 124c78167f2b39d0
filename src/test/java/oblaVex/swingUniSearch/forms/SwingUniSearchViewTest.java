/*
 * Drives the UniSearch view inside a shell that SwingShellFixture builds over a small customer
 * table and the three XML models stored in sw_data_confXmlModel. The view is opened through the
 * home node's element, as a user would open it. Tests type into the search field, tap rows, reset
 * or refresh the filters, and compare the shown rows with the expected ones. Each variant of the
 * models or base variables comes from extra SQL run after the seed statements. The query runs on
 * another thread and rows appear one by one, so waitForRows polls the main looper until the
 * expected rows show and loading has stopped.
 */
package oblaVex.swingUniSearch.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingShell.swingShellVariable.SwingShellVariable;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;

@RunWith(RobolectricTestRunner.class)
public class SwingUniSearchViewTest {

    /**
     * A list with single selection, a query run as soon as the view opens, and search from one
     * typed character. Each LineDefinition adds one shown line, so a row reads "name / city" once
     * rowText joins them.
     */
    private static final String DISPLAY = "<UniSearchDisplay modelVersion=\"1\">"
        + "<Display displayCode=\"CUSTOMERS\" displayName=\"Customers\" displayMode=\"List\" selectionMode=\"Single\""
        + " automaticQueryExecution=\"1\" simpleSearchMinimumTextLength=\"1\"/>"
        + "<LineDefinition translatorDefinition=\"&lt;row&gt;name&lt;/row&gt;\" lineCount=\"1\"/>"
        + "<LineDefinition translatorDefinition=\"&lt;row&gt;city&lt;/row&gt;\" lineCount=\"1\"/>"
        + "</UniSearchDisplay>";

    /**
     * customer_ID goes to the shell variable CustomerID. The name item has no variableName, and
     * the selection test reads its value under "name".
     */
    private static final String VARIABLE = "<UniSearchVariable modelVersion=\"1\">"
        + "<Item fieldName=\"customer_ID\" variableName=\"CustomerID\"/>"
        + "<Item fieldName=\"name\"/>"
        + "</UniSearchVariable>";

    /**
     * The query model: names are searched by the typed text, the city is a multi-criteria whose
     * default value is given.
     */
    private static String query(String cityDefault) {
        // Filters go into the [WHERE] placeholder of baseQuery. Worked example: with cityDefault
        // "Lyon" the city criteria gets isActiveByDefault="1" and defaultFilterValue="Lyon"; with
        // null it gets "0" and an empty default.
        return "<UniSearchQuery modelVersion=\"1\">"
            + "<Query queryCode=\"CUSTOMERS\" queryName=\"Customers\""
            + " baseQuery=\"SELECT customer_ID, name, city FROM sw_data_customer [WHERE] 1=1 ORDER BY name\"/>"
            + "<Criteria criteriaCode=\"NAME\" criteriaName=\"Name\" criteriaType=\"Field\" fieldName=\"name\" fieldDataType=\"Varchar\""
            + " operatorType=\"Contains\" inputControlType=\"TextBox\" isMainCriteria=\"1\" isMultiCriteria=\"0\"/>"
            + "<Criteria criteriaCode=\"CITY\" criteriaName=\"City\" criteriaType=\"Field\" fieldName=\"city\" fieldDataType=\"Varchar\""
            + " operatorType=\"Equals\" inputControlType=\"TextBox\" isMainCriteria=\"0\" isMultiCriteria=\"1\""
            + " isActiveByDefault=\"" + (cityDefault != null ? "1" : "0") + "\" defaultFilterValue=\"" + (cityDefault != null ? cityDefault : "") + "\"/>"
            + "</UniSearchQuery>";
    }

    /**
     * Customers, the three XML models of the search (display, query and variables as children of
     * the display) and a home node whose one element opens the search.
     */
    private static SwingShellMainView startShellWithSearch(String cityDefault, String... moreSql) {
        // The models sit inside single-quoted SQL literals, so none of them may hold a single
        // quote; a cityDefault with one would break the insert. The apostrophe row is written with
        // a doubled quote. Models 11 and 12 name 10 as their parent, and the confItem links model
        // 10 to node 1.
        String[] sql = {
            "CREATE TABLE sw_data_customer (customer_ID INTEGER PRIMARY KEY, codeCustomer VARCHAR(50), name VARCHAR(100), city VARCHAR(100))",
            "INSERT INTO sw_data_customer VALUES (1, 'C1', 'Martin', 'Lyon')",
            "INSERT INTO sw_data_customer VALUES (2, 'C2', 'Bernard', 'Paris')",
            "INSERT INTO sw_data_customer VALUES (3, 'C3', 'Dubois', 'Lyon')",
            "INSERT INTO sw_data_customer VALUES (4, 'C4', 'O''Neil', 'Lille')",
            "INSERT INTO sw_data_confXmlModel VALUES (10, 'CUSTOMERS', 'UniSearch_Display', NULL, '" + DISPLAY + "')",
            "INSERT INTO sw_data_confXmlModel VALUES (11, 'CUSTOMERS_Q', 'UniSearch_Query', 10, '" + query(cityDefault) + "')",
            "INSERT INTO sw_data_confXmlModel VALUES (12, 'CUSTOMERS_V', 'UniSearch_Variable', 10, '" + VARIABLE + "')",
            "INSERT INTO sw_data_confItem (confItem_ID, codeConfItem, aliasCode, label, location, orderNumber, persistantElement, enabled,"
                + " confxmlmodel_ID_Search, nodeInsideHypersearch, confNode_ID_parent) VALUES (1, 'CUSTOMERS', 'CUSTOMERS', 'Customers', 'node', 1, 0, 1, 10, 0, 1)",
        };
        // moreSql runs after the seed statements, so its UPDATEs find the seeded rows.
        List<String> all = new ArrayList<>(List.of(sql));
        all.addAll(List.of(moreSql));
        return SwingShellFixture.withTables(all.toArray(new String[0])).shell;
    }

    /**
     * The user taps the element of the home node; the shell pushes the search view.
     */
    private static SwingUniSearchView openSearch(SwingShellMainView shell) {
        // The home node has a single element, the first SwingShellUIElement found.
        // finishTransition makes the pushed search the current view.
        find(shell.getCurrentView(), SwingShellUIElement.class).performClick();
        SwingShellFixture.finishTransition(shell);
        return shell.getCurrentView().getUniSearchView();
    }

    @Test
    public void searchBuiltFromItsModelListsFiltersAndSelectsCustomers() throws Exception {
        SwingShellMainView shell = startShellWithSearch(null);
        SwingUniSearchView search = openSearch(shell);

        // The model runs its query at once: every customer, by name, two lines each.
        String all = "[Bernard / Paris, Dubois / Lyon, Martin / Lyon, O'Neil / Lille]";
        // waitForRows returns what is actually shown, so a timeout prints the real list in the
        // failure message.
        assertEquals(all, waitForRows(search, all));

        // Typing in the search bar filters on the name.
        find(search, EditText.class).setText("ar");
        // "ar" is matched with Contains, which keeps the two names holding it.
        assertEquals("[Bernard / Paris, Martin / Lyon]", waitForRows(search, "[Bernard / Paris, Martin / Lyon]"));

        // A tap on Martin selects the row and sets the shell variables of the model.
        tap(rowItems(search).get(1));
        assertEquals("1", search.selectedResultItemAsPrimaryKey());
        SwingShellSubView subView = shell.getCurrentView();
        SwingShellVariable variables = SwingMobileApplication.appliData.getShell().getVariables();
        // Variables are read in the scope of the current subview, where the selection put them.
        assertEquals("1", variables.getVariable("CustomerID", subView));
        assertEquals("Martin", variables.getVariable("name", subView));
    }

    @Test
    public void defaultCriteriaFilterAppliesAtOpeningAndStaysWhileTypingInComplementarySearch() throws Exception {
        SwingShellMainView shell = startShellWithSearch("Lyon",
            "INSERT INTO sw_data_baseVariable VALUES (1, 'isUniSearchComplementarySearch', '1')");
        SwingUniSearchView search = openSearch(shell);

        // The default criteria value Lyon is applied at opening, before any text is typed.
        assertEquals("[Dubois / Lyon, Martin / Lyon]", waitForRows(search, "[Dubois / Lyon, Martin / Lyon]"));
        find(search, EditText.class).setText("ar");
        // In complementary search the typed text is added to the criteria filter, so the Paris
        // match stays out.
        assertEquals("[Martin / Lyon]", waitForRows(search, "[Martin / Lyon]"));
    }

    @Test
    public void typedTextDropsTheCriteriaFilterKeepsQuotesAndTakesTheSearchCharAsWildcard() throws Exception {
        SwingShellMainView shell = startShellWithSearch("Lyon",
            "INSERT INTO sw_data_baseVariable VALUES (1, 'mobileSearchChar', '*')");
        SwingUniSearchView search = openSearch(shell);
        assertEquals("[Dubois / Lyon, Martin / Lyon]", waitForRows(search, "[Dubois / Lyon, Martin / Lyon]"));

        EditText searchField = find(search, EditText.class);
        searchField.setText("ar");
        // Without complementary search, typed text replaces the criteria filter, so the Paris row
        // comes back.
        assertEquals("[Bernard / Paris, Martin / Lyon]", waitForRows(search, "[Bernard / Paris, Martin / Lyon]"));
        searchField.setText("O'N");
        // The typed apostrophe is kept and matches the row stored with one.
        assertEquals("[O'Neil / Lille]", waitForRows(search, "[O'Neil / Lille]"));
        searchField.setText("M*n");
        // With '*' as mobileSearchChar, "M*n" matches an M followed later by an n, which only one
        // name has.
        assertEquals("[Martin / Lyon]", waitForRows(search, "[Martin / Lyon]"));
    }

    @Test
    public void typedDigitsSearchANumberColumn() throws Exception {
        SwingShellMainView shell = startShellWithSearch(null,
            "UPDATE sw_data_confXmlModel SET dataContentMobile = replace(dataContentMobile, 'fieldName=\"name\" fieldDataType=\"Varchar\"',"
                + " 'fieldName=\"customer_ID\" fieldDataType=\"Integer\"') WHERE confXmlModel_ID = 11");
        SwingUniSearchView search = openSearch(shell);
        String all = "[Bernard / Paris, Dubois / Lyon, Martin / Lyon, O'Neil / Lille]";
        assertEquals(all, waitForRows(search, all));

        find(search, EditText.class).setText("2");
        // Among IDs 1 to 4, only 2 matches the typed "2".
        assertEquals("[Bernard / Paris]", waitForRows(search, "[Bernard / Paris]"));
    }

    @Test
    public void unreadableQueryModelIsReportedAndNothingIsListed() throws Exception {
        SwingShellMainView shell = startShellWithSearch(null,
            "UPDATE sw_data_confXmlModel SET dataContentMobile = '<UniSearchQuery><Query' WHERE confXmlModel_ID = 11");
        SwingUniSearchView search = openSearch(shell);
        // The error dialog is posted; idling lets ShadowDialog see it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(messageShown("An error has occurred while parsing the XML file."));
        // No result view is built and the search view has no children.
        assertNull(search.getViewResult());
        assertEquals(0, search.getChildCount());
    }

    // ---------------------------------------------------------------------------------------------


    private static boolean messageShown(String text) {
        // Looks at every dialog shown so far, not only the latest, for a TextView whose text
        // matches exactly.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (find(dialog.getWindow().getDecorView(), TextView.class, view -> view.getText().toString().equals(text)) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shown rows of the list, in row order.
     */
    private static List<SwingUniSearchTableItem> rowItems(SwingUniSearchView search) {
        // Keyed by data row index, so rows come out in data order whatever their place in the view
        // tree. A later item with the same index replaces an earlier one.
        TreeMap<Integer, SwingUniSearchTableItem> items = new TreeMap<>();
        collectItems(search, items);
        return new ArrayList<>(items.values());
    }

    private static void collectItems(View view, TreeMap<Integer, SwingUniSearchTableItem> items) {
        // Hidden items are skipped, and a matching item's own children are not searched.
        if (view instanceof SwingUniSearchTableItem && view.getVisibility() == View.VISIBLE) {
            items.put(((SwingUniSearchTableItem) view).getDataRowIndex(), (SwingUniSearchTableItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectItems(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    /**
     * The text lines a row shows. A list row draws its labels itself (they are not child views),
     * so they are read from the row.
     */
    private static String rowText(SwingUniSearchTableItem item) throws Exception {
        Field labels = item.getClass().getDeclaredField("labels");
        labels.setAccessible(true);
        List<String> lines = new ArrayList<>();
        for (Object label : (List<?>) labels.get(item)) {
            lines.add(((TextView) label).getText().toString());
        }
        // The lines are joined with " / ", the form the tests' expected strings use.
        return String.join(" / ", lines);
    }

    /**
     * The search runs on its own thread and hands its result to the UI thread, and the rows fill
     * in one after the other: the main looper runs until the list shows the expected rows and has
     * stopped loading, or a few seconds have passed. Returns what the list shows.
     */
    private static String waitForRows(SwingUniSearchView search, String expected) throws Exception {
        String rows = shownRows(search).toString();
        // At most 300 passes, each advancing looper time by 50 ms and sleeping 10 ms.
        // getViewResult must not be null here, so this is not called after a failed model load.
        for (int i = 0; i < 300 && (!rows.equals(expected) || search.getViewResult().isLoadingData()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            rows = shownRows(search).toString();
        }
        return rows;
    }

    private static List<String> shownRows(SwingUniSearchView search) throws Exception {
        List<String> rows = new ArrayList<>();
        for (SwingUniSearchTableItem item : rowItems(search)) {
            rows.add(rowText(item));
        }
        return rows;
    }

    /**
     * Sends a down and then an up 50 ms later at (10, 10) in the view's coordinates, then idles so
     * that the tap's handling runs.
     */
    private static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resettingTheFiltersKeepsTheExtraQueryOfTheItem() throws Exception {
        SwingShellMainView shell = startShellWithSearch(null,
            "UPDATE sw_data_confItem SET searchExtraQuery = 'city = ''Lyon''' WHERE confItem_ID = 1");
        SwingUniSearchView search = openSearch(shell);
        find(search, EditText.class).setText("ar");
        // The item's extra query keeps only Lyon, and the typed "ar" narrows that to customer 1.
        assertEquals("[Martin / Lyon]", waitForRows(search, "[Martin / Lyon]"));

        search.resetMulticriteriaFilters();
        // After the reset the typed text no longer filters, but the extra query still holds,
        // leaving both Lyon rows.
        assertEquals("[Dubois / Lyon, Martin / Lyon]", waitForRows(search, "[Dubois / Lyon, Martin / Lyon]"));
    }

    @Test
    public void resettingTheFiltersOfASearchWithoutSearchBarSearchesAgain() throws Exception {
        SwingShellMainView shell = startShellWithSearch("Lyon",
            "UPDATE sw_data_confXmlModel SET dataContentMobile = replace(dataContentMobile, 'isMainCriteria=\"1\"', 'isMainCriteria=\"0\"')"
                + " WHERE confXmlModel_ID = 11");
        SwingUniSearchView search = openSearch(shell);
        assertEquals("[Dubois / Lyon, Martin / Lyon]", waitForRows(search, "[Dubois / Lyon, Martin / Lyon]"));

        search.resetMulticriteriaFilters();
        // The same two Lyon rows must appear again after the reset, even though this model has no
        // main criteria.
        assertEquals("[Dubois / Lyon, Martin / Lyon]", waitForRows(search, "[Dubois / Lyon, Martin / Lyon]"));
    }

    @Test
    public void refreshAfterACriteriaSearchKeepsTheTypedTextInComplementarySearch() throws Exception {
        SwingShellMainView shell = startShellWithSearch("Lyon",
            "INSERT INTO sw_data_baseVariable VALUES (1, 'isUniSearchComplementarySearch', '1')");
        SwingUniSearchView search = openSearch(shell);
        find(search, EditText.class).setText("ar");
        assertEquals("[Martin / Lyon]", waitForRows(search, "[Martin / Lyon]"));

        // The criteria dialog's search keeps the typed text; a refresh then runs the same search.
        SwingMobileApplication.appliData.getDatabase().executeNonQueryWithString("INSERT INTO sw_data_customer VALUES (5, 'C5', 'Carla', 'Lyon')");
        // The criteria search reruns with the typed text kept, so new row 5 shows up beside the
        // earlier match.
        search.multiCriteriaDidSearch();
        assertEquals("[Carla / Lyon, Martin / Lyon]", waitForRows(search, "[Carla / Lyon, Martin / Lyon]"));
        SwingMobileApplication.appliData.getDatabase().executeNonQueryWithString("INSERT INTO sw_data_customer VALUES (6, 'C6', 'Marc', 'Lyon')");
        // The refresh reruns the same filters and picks up row 6, which was inserted just before.
        search.refreshQueryAndExecuteSearch();
        String lyonAr = "[Carla / Lyon, Marc / Lyon, Martin / Lyon]";
        assertEquals(lyonAr, waitForRows(search, lyonAr));
    }

    @Test
    public void renamingAColumnOfAListChangesNothing() throws Exception {
        SwingShellMainView shell = startShellWithSearch(null);
        SwingUniSearchView search = openSearch(shell);
        String all = "[Bernard / Paris, Dubois / Lyon, Martin / Lyon, O'Neil / Lille]";
        assertEquals(all, waitForRows(search, all));

        search.renameColumnWithIndex("0", "Client");
        // Read at once without waiting, since the rename must not reload or change the rows.
        assertEquals(all, shownRows(search).toString());
    }

    @Test
    public void filterOfATypedSearchHoldsTheCriteriaFilterInComplementarySearch() throws Exception {
        SwingShellMainView shell = startShellWithSearch("Lyon",
            "INSERT INTO sw_data_baseVariable VALUES (1, 'isUniSearchComplementarySearch', '1')");
        SwingUniSearchView search = openSearch(shell);
        find(search, EditText.class).setText("ar");
        assertEquals("[Martin / Lyon]", waitForRows(search, "[Martin / Lyon]"));

        // The filter clause holds both the typed pattern '%ar%' and the criteria value 'Lyon'.
        String where = search.getFilterWhereClause();
        assertTrue(where, where.contains("'%ar%'") && where.contains("'Lyon'"));
    }
}
