package telroRo.swingPictureBox.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that places its image with a matrix computed from a display type: fitted to the view,
 * fitted only when bigger than the view, or at its own size; always centred. Only the MATRIX
 * scale type is used, so the image matrix always tells where the bitmap lies inside the view.
 */
public class SwingImageViewTouchBase extends ImageView
{
    public enum DisplayType
    {
        /** Image at its own size, centred */
        NONE,
        /** Image scaled (up or down) to fit the view, centred */
        FIT_TO_SCREEN,
        /** Image scaled down to fit the view when it is bigger, otherwise at its own size; centred */
        FIT_IF_BIGGER
    }

    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private final Matrix baseMatrix = new Matrix();

    public SwingImageViewTouchBase(Context context)
    {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
    }

    public SwingImageViewTouchBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * Only MATRIX is applied: the display type decides how the image is placed.
     */
    @Override
    public void setScaleType(ScaleType scaleType)
    {
        if (scaleType == ScaleType.MATRIX)
        {
            super.setScaleType(scaleType);
        }
    }

    /**
     * ImageView switches to FIT_CENTER when view bounds are adjusted; the matrix placement is kept.
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds)
    {
        super.setAdjustViewBounds(adjustViewBounds);
        super.setScaleType(ScaleType.MATRIX);
    }

    public DisplayType getDisplayType()
    {
        return displayType;
    }

    public void setDisplayType(DisplayType type)
    {
        if (type != null && type != displayType)
        {
            displayType = type;
            onDisplayReset();
            updateBaseMatrix();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        onDisplayReset();
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        onDisplayReset();
        updateBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
        {
            updateBaseMatrix();
        }
    }

    /**
     * Called when a new image or display type replaces the current display. Subclasses drop their
     * own zoom here.
     */
    protected void onDisplayReset()
    {
    }

    /**
     * Computes the image matrix for the display type, the current image and the view size.
     */
    protected void updateBaseMatrix()
    {
        // Called from the ImageView constructor too, before the fields are set
        if (displayType == null || baseMatrix == null)
        {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0)
        {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0)
        {
            return;
        }

        float fitScale = Math.min(viewWidth / (float) drawableWidth, viewHeight / (float) drawableHeight);
        float scale;
        switch (displayType)
        {
            case NONE:
                scale = 1f;
                break;
            case FIT_IF_BIGGER:
                scale = Math.min(1f, fitScale);
                break;
            case FIT_TO_SCREEN:
            default:
                scale = fitScale;
                break;
        }

        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate(Math.round((viewWidth - drawableWidth * scale) / 2f), Math.round((viewHeight - drawableHeight * scale) / 2f));
        setImageMatrix(baseMatrix);
    }
}
