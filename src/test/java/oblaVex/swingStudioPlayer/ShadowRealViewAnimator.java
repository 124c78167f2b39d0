package oblaVex.swingStudioPlayer;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow switches children without their in and out animations,
 * so the navigation controller never hears a push or pop end. This shadow implements nothing:
 * the framework's ViewAnimator runs, and its animations run on the looper clock.
 */
@Implements(ViewAnimator.class)
public class ShadowRealViewAnimator extends ShadowViewGroup {
}
