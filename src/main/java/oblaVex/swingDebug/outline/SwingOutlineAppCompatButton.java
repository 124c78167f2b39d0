package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * SwingOutlineAppCompatButton
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the Button if the outline debug option is enabled.
 */
public class SwingOutlineAppCompatButton extends AppCompatButton {

    /**
     * SwingOutlineAppCompatButton
     *
     * @param context Context in which the method is called
     */
    public SwingOutlineAppCompatButton (Context context) {
        super (context);
    }

    /**
     * SwingOutlineAppCompatButton
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     */
    public SwingOutlineAppCompatButton (Context context, AttributeSet attrs) {
        // The layout inflater uses this constructor when the class is named in an XML layout.
        super (context, attrs);
    }

    /**
     * SwingOutlineAppCompatButton
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     * @param defStyleAttr Default style attribute
     */
    public SwingOutlineAppCompatButton (Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The button content is drawn first so the outline lands on top of it.
        super.onDraw (canvas);
        // Size is read at each draw, so the outline follows the current bounds after any relayout.
        SwingOutline.onDraw (getContext (), canvas, getWidth (), getHeight ());
    }
}
