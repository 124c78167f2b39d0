package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * SwingOutlineImageView
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the ImageView if the outline debug option is enabled.
 */
public class SwingOutlineImageView extends ImageView {

    /**
     * SwingOutlineImageView
     *
     * @param context Context in which the method is called
     */
    public SwingOutlineImageView (Context context) {
        super (context);
    }

    /**
     * SwingOutlineImageView
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     */
    public SwingOutlineImageView (Context context, AttributeSet attrs) {
        // The layout inflater uses this constructor when the class is named in an XML layout.
        super (context, attrs);
    }

    /**
     * SwingOutlineImageView
     *
     * @param context Context in which the method is called
     * @param attrs Attributes to apply to the view
     * @param defStyleAttr Default style attribute
     */
    public SwingOutlineImageView (Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The image is drawn first so the outline lands on top of it.
        super.onDraw (canvas);
        // Width and height include padding, so the outline marks the view bounds, not the scaled
        // image.
        SwingOutline.onDraw (getContext (), canvas, getWidth (), getHeight ());
    }
}
