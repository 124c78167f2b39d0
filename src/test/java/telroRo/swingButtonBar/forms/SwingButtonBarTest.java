package telroRo.swingButtonBar.forms;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import swingMain.classes.SwingActivity;

@RunWith(RobolectricTestRunner.class)
public class SwingButtonBarTest {

    @Test
    public void aBarFromALayoutLoadedForDebugWithoutXmlSaysSo() {
        SwingActivity activity = Robolectric.buildActivity(SwingActivity.class).setup().get();
        SwingButtonBar bar = new SwingButtonBar(activity, null);

        bar.debug_loadConfigurationAndInit("", activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("swing_fragment_dialog"));
    }
}
