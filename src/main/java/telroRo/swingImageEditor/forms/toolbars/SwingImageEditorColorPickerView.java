package telroRo.swingImageEditor.forms.toolbars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

/**
 * A view that holds a color picker, based on a brush stroke image, and that allows a user to pick a color
 */
public class SwingImageEditorColorPickerView extends RelativeLayout implements View.OnTouchListener {

    private final ImageView colorView, crossView;
    private SwingImageEditorPenSettingsListener listener;

    /**
     * Builds the view, using the given parent context, and the theme providing the images
     * @param context
     * @param theme
     */
    public SwingImageEditorColorPickerView(Context context, SwingUITheme theme) {
        super(context);

        this.setOnTouchListener(this);

        //first we add the brush stroke image
        Drawable brushstrokeImage = theme.loadThemeImage("ImageEditorColorPicker");
        Drawable cross = theme.loadThemeImage("ImageEditorColorPickerCross");
        colorView = new ImageView(getContext());
        colorView.setImageDrawable(brushstrokeImage);
        colorView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Returning true keeps these touches from reaching the container, which would hide the
        // picker.
        colorView.setOnTouchListener((view, event) -> {
            // Clamped to [0, width-1] so edge touches still map to a pixel inside the image.
            int x = (int) Math.max(0.0f, Math.min(colorView.getWidth() - 1, event.getX()));
            int y = (int) Math.max(0.0f, Math.min(colorView.getHeight() - 1, event.getY()));
            //we make sure the cross image is moved to that position
            updateCrossPosition(x, y);

            //use this to get the pixel color in the view
            int pixel = getPixelColorAtLocation(x, y);
            //we inform listeners
            listener.colorHasChanged(pixel);
            return true;
        });

        //we add the view at the bottom of the container
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(220, getContext()));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = SwingConvert.dpValueOf(16, getContext());
        // The extra bottom margin, four times the others, lifts the image well above the
        // container's bottom edge.
        params.setMargins(margin, margin, margin, margin * 4);

        addView(colorView, params);

        //now we add the CROSS image
        crossView = new ImageView(getContext());
        crossView.setImageDrawable(cross);
        crossView.setScaleType(ImageView.ScaleType.FIT_XY);
        int dimensionPix = SwingConvert.dpValueOf(20, getContext());
        //the cross has a square shape, so this should be okay
        LayoutParams crossParams = new LayoutParams(dimensionPix, dimensionPix);
        addView(crossView, crossParams);
    }

    public void setListener(SwingImageEditorPenSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the position of the cross view after a user has touched the brushstroke image
     * @param x
     * @param y
     */
    private void updateCrossPosition(int x, int y) {
        // Touch coordinates are local to colorView, so its offset is added, and half the cross
        // size is removed to center the cross on the touch.
        crossView.setX(x + colorView.getLeft() - (crossView.getWidth() / 2));
        crossView.setY(y + colorView.getY() - (crossView.getHeight() / 2));
    }

    /**
     * Takes the color picker image, and returns the wanted pixel
     *
     * @param x
     *            x position to get pixel from
     * @param y
     *            y position to get pixel from
     * @return Color in int, use android.graphics.Color to get R, G, B values
     */
    private int getPixelColorAtLocation(int x, int y) {
        // The theme image must be a BitmapDrawable. This cast is outside the try and throws
        // otherwise.
        Bitmap bitmap = ((BitmapDrawable) colorView.getDrawable()).getBitmap();
        try {
            // Scales view pixels to bitmap pixels because of FIT_XY. Example: a 400px-wide view
            // over a 200px bitmap maps x=399 to 399/2 = 199.
            final int pixel = bitmap.getPixel((int) (x / ((float) colorView.getWidth() / (float) bitmap.getWidth())), (int) (y / ((float) colorView.getHeight() / (float) bitmap.getHeight())));
            return pixel;
        }catch (Exception e){
            e.printStackTrace();
            return Color.WHITE;
        }
    }

    /**
     * Only touches outside colorView arrive here, so a tap on the surrounding area closes the
     * picker.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //to get the event here, we must be in the background gray view. We hide the popup, just like if it was a popover
        setVisibility(View.GONE);
        return true;
    }
}
