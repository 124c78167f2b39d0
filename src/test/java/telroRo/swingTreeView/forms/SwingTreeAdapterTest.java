/*
 * Shows a two-level tree built from a category query and a product query, then expands and
 * collapses a node and checks leaves. The helpers read the RecyclerView's current child rows, so
 * every check covers only rows that are laid out. Each row's label is its last child view.
 */
package telroRo.swingTreeView.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingTreeAdapterTest {

    private SwingShellFixture app;

    @Before
    public void startShell() {
        app = SwingShellFixture.formShell();
    }

    @Test
    public void tappingANodeShowsItsLeavesAndCheckingALeafGivesTheTreeItsValue() {
        // Categories with a NULL parent_ID are the roots; products hang under a category through
        // category_ID. Each translator definition is escaped XML that shows the label column.
        app.execute("CREATE TABLE sw_data_category (category_ID INTEGER PRIMARY KEY, parent_ID INTEGER, label VARCHAR(50))",
                "CREATE TABLE sw_data_product (product_ID INTEGER PRIMARY KEY, category_ID INTEGER, label VARCHAR(50))",
                "INSERT INTO sw_data_category VALUES (1, NULL, 'Fruit')",
                "INSERT INTO sw_data_category VALUES (2, NULL, 'Vegetables')",
                "INSERT INTO sw_data_product VALUES (11, 1, 'Apple')",
                "INSERT INTO sw_data_product VALUES (12, 1, 'Pear')",
                "INSERT INTO sw_data_product VALUES (21, 2, 'Leek')",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'trProducts', 'Tree', 0, 0, 300, 400, '<Tree modelVersion=\"1\"><Config "
                        + "nodeQuery=\"SELECT category_ID, parent_ID, label FROM sw_data_category\" nodePrimaryFieldName=\"category_ID\" nodeParentFieldName=\"parent_ID\" nodeTranslatorDefinition=\"&lt;row&gt;label&lt;/row&gt;\" "
                        + "contentQuery=\"SELECT product_ID, category_ID, label FROM sw_data_product\" contentPrimaryFieldName=\"product_ID\" contentParentFieldName=\"category_ID\" contentTranslatorDefinition=\"&lt;row&gt;label&lt;/row&gt;\"/></Tree>', 1)");
        SwingStudioPlayerView form = app.openForm();
        RecyclerView rows = find(form, RecyclerView.class);
        // Only root nodes appear until one is expanded.
        assertEquals(Arrays.asList("Fruit", "Vegetables"), labels(rows));

        row(rows, "Fruit").performClick();
        app.play();
        // Expanding inserts the node's leaves directly after it. Leaves get more left padding than
        // their node.
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Vegetables"), labels(rows));
        assertTrue(row(rows, "Pear").getPaddingLeft() > row(rows, "Fruit").getPaddingLeft());

        check(rows, "Pear");
        // The value is the checked leaf's id in single quotes: Pear is 12, so "'12'".
        assertEquals("'12'", form.controlGetValue("trProducts"));
        // single selection: checking another leaf unchecks the first one
        check(rows, "Apple");
        assertEquals("'11'", form.controlGetValue("trProducts"));
        assertFalse(find(row(rows, "Pear"), CheckBox.class).isChecked());

        // A second tap on the node removes its leaves again.
        row(rows, "Fruit").performClick();
        app.play();
        assertEquals(Arrays.asList("Fruit", "Vegetables"), labels(rows));
    }

    @Test
    public void aTreeWithoutConfigurationIsShownEmpty() {
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (40, 30, 'trProducts', 'Tree', 0, 0, 300, 400, '', 1)");
        // An empty proposal gives a tree with no rows instead of an error.
        assertEquals(0, find(app.openForm(), RecyclerView.class).getChildCount());
    }

    /**
     * Taps the row's checkbox and lets queued UI work run before the caller reads the value.
     */
    private void check(RecyclerView rows, String label) {
        find(row(rows, label), CheckBox.class).performClick();
        app.play();
    }

    private static List<String> labels(RecyclerView rows) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.add(label(rows.getChildAt(i)));
        }
        return labels;
    }

    /**
     * Returns the first laid-out row with that label and fails the test when none has it.
     */
    private static ViewGroup row(RecyclerView rows, String label) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(label(rows.getChildAt(i)))) {
                return (ViewGroup) rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String label(View row) {
        ViewGroup cells = (ViewGroup) row;
        // The label is taken from the row's last child, which must be a TextView.
        return ((TextView) cells.getChildAt(cells.getChildCount() - 1)).getText().toString();
    }
}
