/*
 * Checks that show(false) after a finished fade-out leaves the loading view visible and fully
 * opaque. The test drives the fade-out by hand, sampling its transformation before and after a 600
 * ms sleep so that the end handling sets the view to GONE.
 */
package swingMain.forms;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwingLoadingViewTest {

    @Test
    public void aShowWithoutAnimationAfterAFadeOutShowsTheViewOpaque() {
        SwingLoadingView loading = new SwingLoadingView(RuntimeEnvironment.getApplication());
        loading.show(false);
        loading.hide(true);
        // the fade-out plays to its end
        Transformation transformation = new Transformation();
        Animation fadeOut = loading.getAnimation();
        // The first sample starts the animation clock. The second, taken after the sleep, falls
        // past the end and triggers the end handling.
        fadeOut.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        SystemClock.sleep(600);
        fadeOut.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        assertEquals(View.GONE, loading.getVisibility());

        loading.show(false);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // If show(false) left no animation attached, the cleared transformation keeps the default
        // alpha of 1.
        transformation.clear();
        if (loading.getAnimation() != null) {
            loading.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
        }
        // Alpha 1 with zero tolerance: any animation still attached must be at full opacity.
        assertEquals(1f, transformation.getAlpha(), 0f);
    }
}
