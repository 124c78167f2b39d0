package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * SwingOutlineFrameLayout
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the FrameLayout if the outline debug option is enabled.
 */
public class SwingOutlineFrameLayout extends FrameLayout {

    /**
     * SwingOutlineFrameLayout
     *
     * @param context Context in which the method is called
     */
    public SwingOutlineFrameLayout (Context context) {
        super (context);
    }

    /**
     * SwingOutlineFrameLayout
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     */
    public SwingOutlineFrameLayout (Context context, AttributeSet attrs) {
        // The layout inflater uses this constructor when the class is named in an XML layout.
        super (context, attrs);
    }

    /**
     * SwingOutlineFrameLayout
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     * @param defStyleAttr Default style attribute
     */
    public SwingOutlineFrameLayout (Context context, AttributeSet attrs, int defStyleAttr) {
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
