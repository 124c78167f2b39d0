package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * SwingOutlineButton
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the Button if the outline debug option is enabled.
 */
public class SwingOutlineButton extends Button {

    /**
     * SwingOutlineButton
     *
     * @param context Context in which the method is called
     */
    public SwingOutlineButton (Context context) {
        super (context);
    }

    /**
     * SwingOutlineButton
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     */
    public SwingOutlineButton (Context context, AttributeSet attrs) {
        // The layout inflater uses this constructor when the class is named in an XML layout.
        super (context, attrs);
    }

    /**
     * SwingOutlineButton
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     * @param defStyleAttr Default style attribute
     */
    public SwingOutlineButton (Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The button background and label are drawn first so the outline stays on top.
        super.onDraw (canvas);
        // Size is read at each draw, so the outline follows the current bounds after any relayout.
        SwingOutline.onDraw (getContext (), canvas, getWidth (), getHeight ());
    }
}
