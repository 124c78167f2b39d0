package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwingOutlineView
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the view if the outline debug option is enabled.
 */
public class SwingOutlineView extends View {

    /**
     * SwingOutlineView
     *
     * @param context Context in which the method is called
     */
    public SwingOutlineView (Context context) {
        super (context);
    }

    /**
     * SwingOutlineView
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     */
    public SwingOutlineView (Context context, AttributeSet attrs) {
        // The layout inflater uses this constructor when the class is named in an XML layout.
        super (context, attrs);
    }

    /**
     * SwingOutlineView
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     * @param defStyleAttr Default style attribute
     */
    public SwingOutlineView (Context context, AttributeSet attrs, int defStyleAttr) {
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
        // A plain View draws nothing of its own here, so the outline is often the only visible
        // content.
        super.onDraw (canvas);
        // Size is read at each draw, so the outline follows the current bounds after any relayout.
        SwingOutline.onDraw (getContext (), canvas, getWidth (), getHeight ());
    }
}
