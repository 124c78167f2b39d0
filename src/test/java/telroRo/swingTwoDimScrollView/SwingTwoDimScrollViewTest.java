/*
 * Opens a form whose Layers control shows a layer larger than the control, then drives it with a
 * synthetic drag or with the form's scroll call. It checks the scroll offsets that result and
 * whether the DidScrollToPosition script filled the record's "city" field. openPlan seeds the
 * configuration tables through the shared shell fixture and opens the form, and drag feeds the
 * touch stream to the view directly.
 */
package telroRo.swingTwoDimScrollView;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import telroRo.swingLayers.forms.SwingLayers;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * The scroll view in both directions, as the Layers control of a form uses it: a 1000x800 layer
 * in a 300x200 control. The form's DidScrollToPosition script writes the offset where each motion
 * ended into the record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingTwoDimScrollViewTest {

    private SwingShellFixture app;

    @Before
    public void startShell() {
        // A new shell for each test, so rows inserted by one test's openPlan never reach another.
        app = SwingShellFixture.formShell();
    }

    /**
     * Control 40 on tab 30 is the 300x200 Layers control; the scrollEnabled text goes unchanged
     * into its Config attribute. Script 50, bound to the control's DidScrollToPosition event by
     * row 60, sets "city" to "moved".
     */
    private SwingStudioPlayerView openPlan(String scrollEnabled) {
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, proposal, orderNumber) "
                        + "VALUES (40, 30, 'lyPlan', 'Layers', 0, 0, 300, 200, '<Layers modelVersion=\"1\"><Config layersMode=\"Simple\" scrollEnabled=\"" + scrollEnabled + "\"/>"
                        + "<Item code=\"PLAN\" label=\"Plan\" visible=\"1\" enabled=\"1\" alpha=\"1\" posX=\"0\" posY=\"0\" width=\"1000\" height=\"800\"></Item></Layers>', 1)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'PLAN_MOVED', 'ROW_SETVALUE(\"city\", \"moved\")')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 40, 'DidScrollToPosition', 50)");
        return app.openForm();
    }

    @Test
    public void aDragMovesThePlanInBothDirectionsAndItsEndIsReported() {
        SwingStudioPlayerView form = openPlan("1");
        SwingLayers layers = find(form, SwingLayers.class);

        drag(layers, 250, 150, 50, 50);
        // The script runs only once the motion has ended, so the offsets are read after it has
        // written "city".
        app.playUntil(() -> form.rowGetValue("city") != null);
        // the part of the move within the touch slop does not scroll
        assertEquals(180, layers.getScrollX());
        assertEquals(90, layers.getScrollY());
        assertEquals("moved", form.rowGetValue("city"));
    }

    @Test
    public void withUserScrollingOffTheScriptStillScrollsThePlanSmoothlyWithinItsExtent() {
        SwingStudioPlayerView form = openPlan("0");
        SwingLayers layers = find(form, SwingLayers.class);

        drag(layers, 250, 150, 50, 50);
        // Runs any pending work; with scrolling off, the same drag leaves both offsets at 0 and
        // never calls the script.
        app.play();
        assertEquals(0, layers.getScrollX());
        assertEquals(0, layers.getScrollY());
        assertNull(form.rowGetValue("city"));

        // LAYERS_SCROLLTOPOSITION with animation: the end of the smooth scroll is reported
        form.layersScrollToPosition("lyPlan", new PointF(400, 300), true);
        app.playUntil(() -> form.rowGetValue("city") != null);
        assertEquals(400, layers.getScrollX());
        assertEquals(300, layers.getScrollY());
        assertEquals("moved", form.rowGetValue("city"));

        // Clears the field so that the next playUntil waits for a new report rather than returning
        // at once on the old "moved".
        form.rowSetValue("city", null);
        form.layersScrollToPosition("lyPlan", new PointF(2000, 2000), true);
        app.playUntil(() -> form.rowGetValue("city") != null);
        // The offset is clamped to the layer size minus the control size: 2000 becomes 1000 - 300
        // = 700 across and 2000 becomes 800 - 200 = 600 down.
        assertEquals(1000 - 300, layers.getScrollX());
        assertEquals(800 - 200, layers.getScrollY());
        assertEquals("moved", form.rowGetValue("city"));
    }

    /** A finger moved slowly and held still before it is lifted: no fling. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves 50 ms apart, each a tenth of the way: x goes 230, 210, and on to 50, while y
        // goes 140, 130, and on to 50.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        // A last move at the end point 400 ms after the tenth, so the samples just before the lift
        // show no motion.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
