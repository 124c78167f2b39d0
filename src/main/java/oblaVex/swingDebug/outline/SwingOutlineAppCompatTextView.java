package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * SwingOutlineAppCompatTextView
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the TextView if the outline debug option is enabled.
 */
public class SwingOutlineAppCompatTextView extends AppCompatTextView {
    /**
     * SwingOutlineAppCompatTextView
     *
     * @param context Context in which the method is called
     */
    public SwingOutlineAppCompatTextView (Context context) {
        super (context);
    }

    /**
     * SwingOutlineAppCompatTextView
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     */
    public SwingOutlineAppCompatTextView (Context context, AttributeSet attrs) {
        // The layout inflater uses this constructor when the class is named in an XML layout.
        super (context, attrs);
    }

    /**
     * SwingOutlineAppCompatTextView
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     * @param defStyleAttr Default style attribute
     */
    public SwingOutlineAppCompatTextView (Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Text is drawn first; calling the outline before it would let the text cover the outline.
        super.onDraw (canvas);
        // Width and height include padding, so the outline marks the view bounds rather than the
        // text area.
        SwingOutline.onDraw (getContext (), canvas, getWidth (), getHeight ());
    }
}
