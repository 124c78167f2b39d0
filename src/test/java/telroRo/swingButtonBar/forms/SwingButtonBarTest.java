/*
 * Robolectric tests of SwingButtonBar. One builds a bar straight from code and loads a debug
 * configuration with no XML, then expects a dialog fragment. The other puts a ButtonBar control on
 * a form through the shell fixture's database, taps it, and checks that the selected code changes
 * only while the control is enabled. Each action is followed by idling the main looper or
 * app.play(), so work posted by the action has run before the assertions.
 */
package telroRo.swingButtonBar.forms;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import swingMain.classes.SwingActivity;

@RunWith(RobolectricTestRunner.class)
public class SwingButtonBarTest {

    @Test
    public void aBarFromALayoutLoadedForDebugWithoutXmlSaysSo() {
        SwingActivity activity = Robolectric.buildActivity(SwingActivity.class).setup().get();
        // The null attribute set means the bar is built from code, not inflated from a layout.
        SwingButtonBar bar = new SwingButtonBar(activity, null);

        bar.debug_loadConfigurationAndInit("", activity);
        // Fragment transactions are posted to the main looper, so findFragmentByTag sees the
        // dialog only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("swing_fragment_dialog"));
    }

    @Test
    @Config(shadows = ShadowRealViewAnimator.class)
    public void aDisabledBarKeepsItsValueWhenTapped() {
        SwingShellFixture app = SwingShellFixture.formShell();
        // Control 40 on tab 30, 300 x 35 at (10, 10), with single selection and two items of 70 x
        // 30: X1 ("Ex") and X2 ("Why").
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                + "VALUES (40, 30, 'bar2', 'ButtonBar', 10, 10, 300, 35, '<ButtonBar modelVersion=\"1\"><Config selectionMode=\"Single\" "
                + "itemWidth=\"70\" itemHeight=\"30\" itemShowText=\"1\"/><Item code=\"X1\" text=\"Ex\"/><Item code=\"X2\" text=\"Why\"/></ButtonBar>', 1)");
        SwingStudioPlayerView form = app.openForm();
        SwingButtonBar bar = find(form, SwingButtonBar.class);
        // the middle of the bar is item X1
        SwingShellFixture.tap(bar);
        // Plays the posted work of the tap before the value is read.
        app.play();
        assertEquals("X1", form.controlGetValue("bar2"));

        // X2 is set through the form first, so a tap that still changed the value would show up as
        // X1.
        form.controlSetValue("bar2", "X2");
        form.controlEnabled("bar2", false);
        app.play();
        SwingShellFixture.tap(bar);
        app.play();
        // The tap on the disabled bar leaves X2 in place.
        assertEquals("X2", form.controlGetValue("bar2"));
    }
}
