package telroRo.swingLayers.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;
import oblaVex.swingUtils.SwingGestureDetector;

@RunWith(RobolectricTestRunner.class)
public class SwingLayersViewGroupTest {

    @Test
    public void aTapOnALayerInFreeModeReportsTheLayer() {
        SwingLayersViewGroup group = new SwingLayersViewGroup(SwingLayersViewGroup.SwingLayersMode.free, Robolectric.buildActivity(Activity.class).setup().get());
        group.addLayer("L1");
        group.addLayer("L2");
        // no listener yet
        tap(group.getChildAt(1));

        List<String> touched = new ArrayList<>();
        group.setListener(new SwingLayersViewListener() {
            public void didMakeGestureOnLayer(String layerCode, SwingGestureDetector.SwingGestureEvent gesture) { touched.add(layerCode + " " + gesture); }
            public void didScrollToLayer(String layerCode) { }
            public void didEndAnimation(String animationCode, String layerCode, boolean hideLayerAfterAnim) { }
        });
        tap(group.getChildAt(1));
        assertEquals(List.of("L2 Single_Tap"), touched);
    }

    @Test
    public void aCodeThatNamesNoLayerHasNoLocationAndPlaysNothing() {
        SwingLayersViewGroup group = new SwingLayersViewGroup(SwingLayersViewGroup.SwingLayersMode.Simple, Robolectric.buildActivity(Activity.class).setup().get());
        group.addLayer("L1");
        RectF rect = new RectF();
        group.getLayerLocationInView("L9", rect);
        group.playAnimation("fade", "L9", false);
        assertEquals(new RectF(), rect);
    }

    private static void tap(android.view.View layer) {
        SwingShellFixture.tap(layer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
    }
}
