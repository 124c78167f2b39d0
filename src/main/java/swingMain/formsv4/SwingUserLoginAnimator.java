/*
 * Plays the exit animation of the login form container, either sliding it 1300 pixels to the right
 * or fading it out. It reports the end through SwingUserLoginAnimatorListener.endAnimation. For
 * the WEAVY solution no animation runs and the listener is called at once; with no container,
 * neither animation nor callback happens.
 */
package swingMain.formsv4;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.widget.FrameLayout;

import swingMain.classes.SwingUserLoginAnimatorListener;

public class SwingUserLoginAnimator {
    private FrameLayout formContainer;
    private SwingUserLoginAnimatorListener listener = null;
    private String solutionName;

    SwingUserLoginAnimator(FrameLayout formContainer, String solutionName) {
        this.formContainer = formContainer;
        this.solutionName = solutionName;
    }

    public void setListener(SwingUserLoginAnimatorListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read only when the animation ends, so one set after this call still receives
     * endAnimation.
     */
    public void animateTranslation() {

        // Weavy skips the animation
        if (this.solutionName.equals("WEAVY")) {
            if (this.listener != null) {
                this.listener.endAnimation();
            }
            return;
        }

        if (formContainer == null) {
            return;
        }

        // withEndAction needs Jelly Bean or later, so older versions get the same end callback
        // through an animator listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // translationX is in pixels, so the container ends 1300 pixels right of its laid-out
            // position.
            formContainer.animate().translationX(1300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.endAnimation();
                    }
                }
            });
        }
        else {
            formContainer.animate().translationX(1300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.endAnimation();
                    }
                }
            });
        }

    }

    /**
     * Same flow as animateTranslation, but fades the container to fully transparent instead of
     * moving it.
     */
    public void animateAlpha() {

        // Weavy skips the animation
        if (this.solutionName.equals("WEAVY")) {
            if (this.listener != null) {
                this.listener.endAnimation();
            }
            return;
        }

        if (formContainer == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            formContainer.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override 
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.endAnimation();
                    }
                }
            });
        }
        else {
            formContainer.animate().alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.endAnimation();
                    }
                }
            });
        }
    }
}
