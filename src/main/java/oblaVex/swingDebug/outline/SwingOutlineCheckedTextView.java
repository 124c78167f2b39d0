package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * SwingOutlineCheckedTextView
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the CheckedTextView if the outline debug option is enabled.
 */
public class SwingOutlineCheckedTextView extends CheckedTextView {

    /**
     * SwingOutlineCheckedTextView
     *
     * @param context Context in which the method is called
     */
    public SwingOutlineCheckedTextView (Context context) {
        super (context);
    }

    /**
     * SwingOutlineCheckedTextView
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     */
    public SwingOutlineCheckedTextView (Context context, AttributeSet attrs) {
        // The layout inflater uses this constructor when the class is named in an XML layout.
        super (context, attrs);
    }

    /**
     * SwingOutlineCheckedTextView
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     * @param defStyleAttr Default style attribute
     */
    public SwingOutlineCheckedTextView (Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The text and check mark are drawn first so the outline is not hidden beneath them.
        super.onDraw (canvas);
        // Width and height include padding and the check mark, so the whole view is outlined.
        SwingOutline.onDraw (getContext (), canvas, getWidth (), getHeight ());
    }
}
