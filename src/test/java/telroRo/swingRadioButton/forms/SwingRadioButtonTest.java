/*
 * Checks that refreshing a radio button row after items are added rebuilds its buttons instead of
 * appending a second set.
 */
package telroRo.swingRadioButton.forms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingRadioButtonTest {

    @Test
    public void theRowShowsTheItemsOfItsLastRefreshOnce() {
        SwingShellFixture app = SwingShellFixture.formShell();
        // Built directly from the fixture's shell and theme, with no form involved.
        SwingRadioButton radio = new SwingRadioButton(app.shell, app.appliData.getUITheme());
        radio.getItems().addItem("Y", "Yes");
        radio.getItems().addItem("N", "No");
        radio.refreshCollectionDisplay();

        radio.getItems().addItem("M", "Maybe");
        // The second refresh runs with three items: if the earlier buttons stayed, the row would
        // hold 2 + 3 = 5 children.
        radio.refreshCollectionDisplay();
        assertEquals(3, radio.getChildCount());
        // The third child is the newly added "Maybe" item, shown as a SwingButtonAutoBg.
        assertEquals("Maybe", ((SwingButtonAutoBg) radio.getChildAt(2)).getText().toString());
    }
}
