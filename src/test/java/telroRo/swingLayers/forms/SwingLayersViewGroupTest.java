/*
 * Tests of SwingLayersViewGroup that drive its layer views with synthetic MotionEvents. They cover
 * three cases: a tap in free mode reported with the layer's code, an unknown layer code that
 * leaves a rectangle unchanged and plays nothing, and two-finger moves classified as pinch or
 * rotation. The helpers place the two pointers symmetrically on a circle around (150, 200) and
 * change its radius or angle step by step. The tap helper idles the looper past the double-tap
 * timeout, so a single tap gets reported before the assertions.
 */
package telroRo.swingLayers.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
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
        // Children keep the order of addLayer, so index 1 is L2.
        group.addLayer("L1");
        group.addLayer("L2");
        // no listener yet
        tap(group.getChildAt(1));

        // Only gestures made after the listener is set can land here; the earlier tap must not
        // show up.
        List<String> touched = new ArrayList<>();
        group.setListener(new SwingLayersViewListener() {
            public void didMakeGestureOnLayer(String layerCode, SwingGestureDetector.SwingGestureEvent gesture) { touched.add(layerCode + " " + gesture); }
            public void didScrollToLayer(String layerCode) { }
            public void didEndAnimation(String animationCode, String layerCode, boolean hideLayerAfterAnim) { }
        });
        tap(group.getChildAt(1));
        // Exactly one entry: the tap made while no listener was set is not reported later.
        assertEquals(List.of("L2 Single_Tap"), touched);
    }

    @Test
    public void aCodeThatNamesNoLayerHasNoLocationAndPlaysNothing() {
        SwingLayersViewGroup group = new SwingLayersViewGroup(SwingLayersViewGroup.SwingLayersMode.Simple, Robolectric.buildActivity(Activity.class).setup().get());
        group.addLayer("L1");
        RectF rect = new RectF();
        // The rect must come back equal to a fresh RectF, since no layer has code L9.
        group.getLayerLocationInView("L9", rect);
        // Must return without throwing, because there is no layer to animate.
        group.playAnimation("fade", "L9", false);
        assertEquals(new RectF(), rect);
    }

    @Test
    public void twoFingersSpreadApartPinchAndTwoFingersTurningRotate() {
        // At angle 0 the finger distance goes from 100 (pointer down, radius 50) to 100, 120 and
        // 140. Each growing step after the first reported gesture is a Pinch_Out.
        assertEquals(List.of("Pinch_Out", "Pinch_Out"), twoFingerGesture(new float[] {50, 60, 70}, new float[] {0, 0, 0}));
        // The radius stays 50 while the angle goes 0, 45, 90. Screen y points down, so growing
        // degrees turn the fingers clockwise.
        assertEquals(List.of("Rotate_Clockwise", "Rotate_Clockwise"), twoFingerGesture(new float[] {50, 50, 50}, new float[] {0, 45, 90}));
    }

    /** The gestures a layer reports for two fingers that land 100 px apart and move to each radius and angle (degrees, clockwise on screen), after the first move, which only sets the baseline. */
    private static List<String> twoFingerGesture(float[] radii, float[] degrees) {
        SwingLayersViewGroup group = new SwingLayersViewGroup(SwingLayersViewGroup.SwingLayersMode.free, Robolectric.buildActivity(Activity.class).setup().get());
        group.addLayer("L1");
        List<String> gestures = new ArrayList<>();
        group.setListener(new SwingLayersViewListener() {
            public void didMakeGestureOnLayer(String layerCode, SwingGestureDetector.SwingGestureEvent gesture) { gestures.add(gesture.toString()); }
            public void didScrollToLayer(String layerCode) { }
            public void didEndAnimation(String animationCode, String layerCode, boolean hideLayerAfterAnim) { }
        });
        android.view.View layer = group.getChildAt(0);
        // The first finger lands at (100, 200), exactly where touch puts pointer 0 for radius 50
        // and angle 0, so the pointer-down event continues its position.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The pointer index 1 is shifted into the action's index bits, so the event says the
        // second pointer went down. It lands at (200, 200), 100 px from the first.
        touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 0);
        for (int i = 0; i < radii.length; i++) touch(layer, MotionEvent.ACTION_MOVE, radii[i], degrees[i]);
        // Drops the first reported gesture, which comes from the move that only sets the baseline.
        return gestures.subList(1, gestures.size());
    }

    private static void touch(android.view.View layer, int action, float radius, float degrees) {
        // The first PointerProperties keeps id 0; the second gets id 1 below.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        // With y growing downward on screen, a positive angle puts pointer 1 below and to the
        // right, which is clockwise.
        float dx = radius * (float) Math.cos(Math.toRadians(degrees)), dy = radius * (float) Math.sin(Math.toRadians(degrees));
        // Both pointers are placed symmetrically about (150, 200), so their distance is 2 x radius
        // and the centre never moves.
        at[0].x = 150 - dx;
        at[0].y = 200 - dy;
        at[1].x = 150 + dx;
        at[1].y = 200 + dy;
        // Arguments after the coords: metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0, flags 0, with a pointer count of 2.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void tap(android.view.View layer) {
        SwingShellFixture.tap(layer);
        // Idles just past the double-tap timeout, so the view stops waiting for a second tap and
        // reports the single tap before the caller continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
    }
}
