package telroRo.swingPictureBox.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * Image view that the user can zoom (pinch, double tap) and pan once zoomed. The zoom applies to
 * everything the view draws, so what subclasses draw over the image in view pixels follows it.
 * A single tap is reported with the view coordinates of the unzoomed view.
 */
public class SwingImageViewTouch extends SwingImageViewTouchBase
{
    public interface OnImageViewTouchSingleTapListener
    {
        void onSingleTapConfirmed(float x, float y);
    }

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private OnImageViewTouchSingleTapListener singleTapListener;
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix inverseZoomMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public SwingImageViewTouch(Context context)
    {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener)
    {
        this.singleTapListener = listener;
    }

    /**
     * Current zoom of the user (1 = not zoomed).
     */
    public float getScale()
    {
        zoomMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    protected void onDisplayReset()
    {
        // Called from the ImageView constructor too, before the fields are set
        if (zoomMatrix != null)
        {
            zoomMatrix.reset();
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        int saveCount = canvas.save();
        canvas.concat(zoomMatrix);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
        {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed the view keeps the finger for panning
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        {
            ViewParent parent = getParent();
            if (parent != null && (getScale() > 1f || event.getPointerCount() > 1))
            {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }

    /**
     * Zooms by the factor around the focus point (view coordinates), between 1 and MAX_ZOOM.
     */
    private void zoomBy(float factor, float focusX, float focusY)
    {
        float current = getScale();
        float target = Math.max(1f, Math.min(MAX_ZOOM, current * factor));
        factor = target / current;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        limitPan();
        invalidate();
    }

    /**
     * Keeps the zoomed content over the whole view: no empty band appears at an edge.
     */
    private void limitPan()
    {
        zoomMatrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        float x = Math.max(minX, Math.min(0f, matrixValues[Matrix.MTRANS_X]));
        float y = Math.max(minY, Math.min(0f, matrixValues[Matrix.MTRANS_Y]));
        matrixValues[Matrix.MTRANS_X] = x;
        matrixValues[Matrix.MTRANS_Y] = y;
        zoomMatrix.setValues(matrixValues);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            if (getScale() <= 1f)
            {
                return false;
            }
            zoomMatrix.postTranslate(-distanceX, -distanceY);
            limitPan();
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (getScale() > 1f)
            {
                zoomMatrix.reset();
                invalidate();
            }
            else
            {
                zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (singleTapListener != null)
            {
                // Back to the coordinates of the unzoomed view
                float[] point = new float[] { e.getX(), e.getY() };
                zoomMatrix.invert(inverseZoomMatrix);
                inverseZoomMatrix.mapPoints(point);
                singleTapListener.onSingleTapConfirmed(point[0], point[1]);
            }
            performClick();
            return true;
        }
    }
}
