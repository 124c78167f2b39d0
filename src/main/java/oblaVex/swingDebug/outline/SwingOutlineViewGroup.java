package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * SwingOutlineViewGroup
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the ViewGroup if the outline debug option is enabled.
 */
public abstract class SwingOutlineViewGroup extends ViewGroup {

    /**
     * SwingOutlineViewGroup
     *
     * @param context Context in which the method is called
     */
    public SwingOutlineViewGroup (Context context) {
        // Declared abstract because every ViewGroup subclass must still implement onLayout.
        super (context);
    }

    /**
     * SwingOutlineViewGroup
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     */
    public SwingOutlineViewGroup (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    /**
     * SwingOutlineViewGroup
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     * @param defStyleAttr Default style attribute
     */
    public SwingOutlineViewGroup (Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
    }

    /**
     * onDraw
     * <br/>Draw the view, then its outline if enabled.
     *
     * @param canvas The canvas on which the view will be drawn
     */
    @Override
    public void onDraw (Canvas canvas) {
        // A ViewGroup skips onDraw unless it has a background or setWillNotDraw(false) was called,
        // so no outline appears otherwise.
        super.onDraw (canvas);
        // Children are drawn after onDraw, so they can cover this outline.
        SwingOutline.onDraw (getContext (), canvas, getWidth (), getHeight ());
    }
}
