package oblaVex.swingDebug.outline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingUtils.SwingConvert;

/**
 * SwingOutline
 * <br/><b>Description :</b>
 * <br/>Draw an outline around the view if the outline debug option is enabled.
 */
public class SwingOutline {
    /**
     * Shared by every outlined view; built on the first draw and never rebuilt.
     */
    private static Paint paint = null;

    /**
     * onDraw
     * <br/>Add an outline if necessary to the current layout.
     *
     * @param context Context in which the method is called
     * @param canvas The canvas on which the outline will be drawn
     * @param width Width of the desired rectangle
     * @param height Height of the desired rectangle
     */
    public static void onDraw (Context context, Canvas canvas, int width, int height) {
        if (paint == null) {
            paint = new Paint ();
            paint.setStyle (Paint.Style.STROKE);
            // The 3dp width is converted with the first caller's context only, so every outline
            // keeps that pixel width.
            paint.setStrokeWidth (SwingConvert.dpValueOf (3, context));
            paint.setColor(Color.BLACK);
        }
        // Read on every draw, so toggling the flag takes effect at the next redraw.
        if (SwingMobileApplication.debugDisplayControlsOutline) {
            Rect rectangle = new Rect ();

            rectangle.bottom = height;
            rectangle.top = 0;
            rectangle.right = width;
            rectangle.left = 0;
            // The stroke is centred on the edges, so about half of it lies outside the view and
            // may be clipped.
            canvas.drawRect (rectangle, paint);
        }
    }
}
