/*
 * Drives a multi-select control from its empty button, through the popup list of choices, to the
 * rows saved in a link table. The shell fixture builds a form from configuration rows inserted
 * with SQL. The test clicks views and then calls play() so that queued UI work runs before each
 * assertion. It checks the button text, the control value and the saved link rows, each at the
 * point where it should change.
 */
package telroRo.swingMultiSelectView.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingNavigationController.SwingNavigationBarButtonView;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingMultiSelectItemViewHolderTest {

    /**
     * A new fixture is made before each test, so every test starts from the fixture's own base
     * rows plus whatever it inserts itself.
     */
    private SwingShellFixture app;

    @Before
    public void startShell() {
        app = SwingShellFixture.formShell();
    }

    @Test
    public void theCheckedItemsOfThePopupBecomeTheValueAndTheLinkRowsOfTheRecord() {
        // Sets up a lookup table with three colours and a link table that has the usual sync
        // columns. Metadata rows register the link table and its two key columns. The control's
        // proposal names the link table with its source and target keys, and selectionQuery
        // supplies the id and label columns for the popup.
        app.execute("CREATE TABLE sw_data_color (color_ID INTEGER PRIMARY KEY, label VARCHAR(50))",
                "INSERT INTO sw_data_color VALUES (1, 'Red')",
                "INSERT INTO sw_data_color VALUES (2, 'Green')",
                "INSERT INTO sw_data_color VALUES (3, 'Blue')",
                "CREATE TABLE sw_data_customerColor (customerColor_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER, customer_ID INTEGER, color_ID INTEGER)",
                "INSERT INTO sw_sys_metaTable (metaTable_ID, codeMetaTable, schemaTable, name, company_ID) VALUES (3, 'sw_data_customerColor', 'sw_data_customerColor', 'Customer colours', 1)",
                "INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, name) VALUES (31, 3, 1, 'customer_ID', 2, 'Customer')",
                "INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, name) VALUES (32, 3, 2, 'color_ID', 2, 'Colour')",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'msColors', 'MultiSelect', 0, 0, 300, 40, '<MultiSelect modelVersion=\"1\"><Common text=\"Colours\"/><Config displayMode=\"Simple\" "
                        + "sourceEntity=\"sw_data_customer;customer_ID\" linkEntity=\"sw_data_customerColor;customer_ID;color_ID\" selectionQuery=\"SELECT color_ID, label FROM sw_data_color\"/></MultiSelect>', 1)");
        SwingStudioPlayerView form = app.openForm();
        // The button is the multi-select's first child; its text stays empty while nothing is
        // selected.
        Button button = (Button) find(form, SwingMultiSelectView.class).getChildAt(0);
        assertEquals("", button.getText().toString());

        // The click only posts the popup; play() lets it open before the list is looked up in the
        // window.
        button.performClick();
        app.play();
        ListView list = find(find(app.window(), SwingMultiSelectEditView.class), ListView.class);
        assertEquals(3, list.getChildCount());
        // Each list row keeps its view holder as its tag, which gives the test the row's text and
        // checkbox.
        SwingMultiSelectItemViewHolder red = (SwingMultiSelectItemViewHolder) list.getChildAt(0).getTag();
        assertEquals("Red", red.getItemTextView().getText().toString());
        // Rows 0 and 2 are Red (id 1) and Blue (id 3); the same number is passed as position and
        // as id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        app.play();
        assertTrue(red.getItemCheckbox().isChecked());
        assertFalse(((SwingMultiSelectItemViewHolder) list.getChildAt(1).getTag()).getItemCheckbox().isChecked());
        // nothing changes in the form until the popup is validated
        assertEquals("", button.getText().toString());

        // Several navigation bar buttons can exist, so the test picks the one that is visible and
        // reads "Validate".
        SwingShellFixture.tap(find(app.window(), SwingNavigationBarButtonView.class,
                barButton -> barButton.getVisibility() == View.VISIBLE && "Validate".contentEquals(barButton.getText())));
        app.play();
        // Labels are joined with ", " for display, while the value joins the ids with ",": Red and
        // Blue give "Red, Blue" and "1,3".
        assertEquals("Red, Blue", button.getText().toString());
        assertEquals("1,3", form.controlGetValue("msColors"));

        assertTrue(form.testAndSaveFormData());
        // The inner join keeps only link rows whose customer_ID matches a customer row, so this
        // also checks that saving gave the links the record's key.
        assertEquals("1,3", app.appliData.getDatabase().executeScalarQueryWithString(
                "SELECT group_concat(l.color_ID) FROM sw_data_customerColor AS l INNER JOIN sw_data_customer AS c ON c.customer_ID = l.customer_ID"));
    }
}
