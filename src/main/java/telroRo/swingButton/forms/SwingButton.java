/*
 * A compound button drawn as a horizontal row. The row holds a left image, a text view, a centre
 * image and a right image, plus a badge that is added on first use. The button runs in one of two
 * modes: model mode gives the text view a themed background, and image mode (setImage) hides the
 * text view and shows the bitmap in the centre image. Corner radii and border are drawn as a
 * GradientDrawable on the outer row; the last values applied are kept so setBgColor can redraw
 * them. init must run before any setter, because the setters use the theme and the child views it
 * creates. setImage also reads the config stored by setButtonConfig, so that call must come first.
 * Layout-change listeners shrink the images to fit their frames.
 */
package telroRo.swingButton.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elratix.swingmobilelib.R;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingButton.classes.SwingButtonActionType;
import telroRo.swingButton.classes.SwingButtonConfig;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingPictureBox.classes.SwingImageViewTouchBase;

import swingMain.classes.SwingAppliData;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUINotificationView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Implementation of Button SWing Control
 *
 */
public class SwingButton extends SwingOutlineLinearLayout implements SwingControlInterface {


    /**
     * Applied in dip by init; SwingButtonConfig.applyConfig falls back to the same 14.
     */
    public static final int DEFAULT_TEXT_SIZE = 14;

    /**
     * View ids let the shared layout listener tell which image changed, and so which bitmap to
     * rescale.
     */
    public static final int ID_LEFT_IMAGE = 1;
    public static final int ID_BUTTON = 2;
    public static final int ID_RIGHT_IMAGE = 3;
    public static final int ID_CENTER_IMAGE = 4;
    public static final int ID_BADGE = 5;

    /**
     *  Button properties
     */
    private SwingApplication application;
    private SwingAppliData appliData;
    private SwingControlProperties controlProperties; //  Common properties of any SWING control
    private SwingUITheme uiTheme;
    /**
     * Created in init and returned by the getter; this class never fires it.
     */
    private SwingEventManager valueChangedEventManager;

    /**
     *  Button views
     */
    private SwingButtonAutoBg button;
    /**
     * The side and centre images start GONE and are shown only by setLeftImage, setRightImage or
     * setImage.
     */
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView centerImage;
    /**
     * Created on the first non-empty setBadge.
     */
    private SwingShellUINotificationView badgeView;

    /**
     * Internal properties
     */
    private SwingButtonConfig config;

    /**
     *  Internal properties
     */
    private int model;
    /**
     * The centre image's bitmap. setModel uses it for models of 0 or less, the resize listener
     * scales it, and setCornerRadius leaves out the theme's default border while it is set.
     */
    private Bitmap backgroundImage;
    /**
     * Last values kept by setCornerRadius. setBgColor checks the corners to choose between a plain
     * colour and a redraw of the rounded shape.
     */
    private Integer cornerTopLeft = null;
    private Integer cornerTopRight = null;
    private Integer cornerBottomRight = null;
    private Integer cornerBottomLeft = null;
    private Integer borderColor = null;
    private Integer borderThickness = null;
    /**
     * Changed only when setModel finds a theme background colour.
     */
    private int backgroundColor = 0x0;
    private SwingButtonActionType action;

    private String leftImageCode;
    private String rightImageCode;

    /**
     * Builds the child views at once by calling init.
     */
    public SwingButton(Context context, SwingUITheme uiTheme, SwingApplication application, SwingAppliData appliData) {

        super(context);
        this.application=application;

        this.appliData=appliData;

        init(context, uiTheme);

    }

    /**
     * Used when the button is declared in a layout (swing_debug_view); its owner calls init.
     */
    public SwingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records model 1 but does not call setModel, so the text view gets no model background until
     * setModel runs.
     */
    public void init(Context context, SwingUITheme uiTheme) {

        LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        setLayoutParams(linearLayoutParams);

        setOrientation(HORIZONTAL);

        // Weight 1 lets the text view take the width the weight-0 images leave free.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        setClickable(true);

        this.uiTheme = uiTheme;

        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);

        valueChangedEventManager = new SwingEventManager();

        this.model = 1;

        button = new SwingButtonAutoBg(context);
        button.setId(ID_BUTTON);

        // Horizontal padding of 8dp only in weavy design; there is no vertical padding.
        int padding = 0;
        if (uiTheme.isDesignWeavy()) {
            padding = SwingConvert.dpValueOf(8, getContext());
        }
        button.setPadding(padding,0,padding,0);

        String fontName = uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold";
        Typeface typefaceFamily = SwingFontManager.getFont(fontName,context);
        button.setTypeface(typefaceFamily);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            button.setGravity(Gravity.CENTER);
        else {
            button.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            button.setGravity(Gravity.CENTER);
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);
        // Dark text in weavy design, opaque white otherwise.
        button.setTextColor(uiTheme.isDesignWeavy() ? SwingConvert.stringToUIColor("#2F3B46").intValue() : 0xFFFFFFFF);

        button.setEllipsize(TextUtils.TruncateAt.END);

        button.setLayoutParams(layoutParams);

        // Adding Views dynamically
        int outerMargin = SwingConvert.dpValueOf(10, context);
        // The outer margin (10dp) separates each side image from the row's edge, and the inner
        // margin (2dp) separates it from the text.
        int innerMargin = SwingConvert.dpValueOf(2, context);
        int topMargin = SwingConvert.dpValueOf(2, context);
        int bottomMargin = SwingConvert.dpValueOf(2, context);

        // Child order is left image, text, centre image, right image; initBadgeView adds the badge
        // after them.
        leftImage = createImage(ID_LEFT_IMAGE, outerMargin, topMargin, innerMargin, bottomMargin, ImageView.ScaleType.FIT_START);
        addView(leftImage);

        addView(button);

        centerImage = createImage(ID_CENTER_IMAGE, 0, 0, 0, 0, ImageView.ScaleType.FIT_CENTER);
        addView(centerImage);
        rightImage = createImage(ID_RIGHT_IMAGE, innerMargin, topMargin, outerMargin, bottomMargin, ImageView.ScaleType.FIT_END);
        addView(rightImage);
        // A call with all nulls fills in the theme radius and border in weavy design. Outside
        // weavy design every corner stays null, so no shape is drawn.
        setCornerRadius(null,null,null,null,null,null,null);
    }
    private void initBadgeView() {
        if (badgeView == null) {
            // Starts with empty text, the default bold font and a 12dp size; setBadge sets the
            // real text.
            badgeView = new SwingShellUINotificationView(getContext(),"", SwingFontManager.DEFAULT_BOLD, SwingConvert.dpValueOf(12,getContext()),uiTheme);
            // The last child of this row, at the top; setBadge pulls it back over the right end.
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imgParams.gravity = Gravity.TOP;
            badgeView.setLayoutParams(imgParams);
            badgeView.setId(ID_BADGE);
            addView(badgeView);
        }
    }
    /**
     * Every image is wrap-content with weight 0, centred, starts hidden, and shares the resize
     * listener.
     */
    private ImageView createImage(int viewId, int leftMargin, int topMargin, int rightMargin, int bottomMargin, ImageView.ScaleType scaleType){
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.gravity=Gravity.CENTER;
        imgParams.weight=0;
        imgParams.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
        ImageView image = new ImageView(getContext());
        image.setId(viewId);
        image.setLayoutParams(imgParams);
        // A clickable side image takes its own touches. Only the centre image also gets the
        // button's listener in setOnClickListener.
        image.setClickable(true);
        image.setVisibility(GONE);
        image.setScaleType(scaleType);
        image.addOnLayoutChangeListener(getOnLayoutChangeListener());
        return image;
    }

    /**
     * On each layout of an image, picks its source bitmap by view id and scales it down to fit the
     * new frame while keeping its aspect ratio.
     */
    private View.OnLayoutChangeListener getOnLayoutChangeListener(){
        return new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ImageView imageView = null;
                Bitmap imageToResize = null;
                if(view.getId() == ID_LEFT_IMAGE) {
                    imageView = leftImage;
                    // Reloads the full-size bitmap from the theme for each pass, so scaling never
                    // starts from an already shrunken copy.
                    imageToResize = uiTheme.themeImage(leftImageCode);
                }
                else if(view.getId() == ID_RIGHT_IMAGE) {
                    imageView = rightImage;
                    imageToResize = uiTheme.themeImage(rightImageCode);
                }
                else if(view.getId() == ID_CENTER_IMAGE) {
                    imageView = centerImage;
                    imageToResize = backgroundImage;
                }
                boolean needToResize = false;
                if(imageView != null && imageToResize != null) {
                    float frameWidth = right - left;
                    float frameHeight = bottom - top;
                    float imageRatio = (float)imageToResize.getWidth()/imageToResize.getHeight();

                    // Height is checked first. A 200x100 bitmap in a 150x50 frame gives a ratio of
                    // 2, so the frame becomes 100x50. A 300x40 bitmap in the same frame fits by
                    // height, and the width rule gives 150x20. Images that already fit are never
                    // enlarged.
                    if(imageToResize.getHeight()  > frameHeight) {
                        needToResize = true;
                        frameWidth = frameHeight * imageRatio;
                    }
                    else if(imageToResize.getWidth()  > frameWidth) {
                        needToResize = true;
                        frameHeight = frameWidth/imageRatio;
                    }

                    if(needToResize) {
                        Bitmap resizeBitmap = getResizedBitmap(imageToResize, (int)frameWidth, (int)frameHeight);
                        if(resizeBitmap != null) {
                            // Needs appliData's activity for its resources.
                            Drawable d = new BitmapDrawable(appliData.getActivity().getResources(), resizeBitmap);
                            imageView.setImageDrawable(d);
                            LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams)imageView.getLayoutParams();
                            params.width = (int)frameWidth;
                            params.height = (int)frameHeight;
                            // The new size is written back into the image's layout params, so the
                            // row lays it out at the scaled size.
                            imageView.setLayoutParams(params);
                        }
                    }
                }
            }
        };
    }

    /**
     * The scale factors are target size divided by source size: 200x100 to 100x50 gives 0.5 on
     * each axis. Filtering is off.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);


        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Release any control's Memmory Property.
     */
    public void release(){
        // Drops only the theme, the properties and the event manager; the child views and bitmaps
        // stay referenced.
        uiTheme=null;
        controlProperties=null;
        valueChangedEventManager=null;
    }

    /**
     * A Change response at editing a Button's Property has been done.
     */
    public void beginEdition(){

    }
    public void endEdition(){

    }

    /**
     * Update any Button's property referred to display issues
     */
    public void updateDisplay(){

        // Display boolean property of this control in View
        this.setEnabled(controlProperties.isEnabled());
        // Enabled state goes to the row, the text view and the centre image; the side images are
        // left as they are.
        button.setEnabled(controlProperties.isEnabled());
        centerImage.setEnabled(controlProperties.isEnabled());

    }

    /**
     * Update any Button's property referred to the control's View visibility
     * @param activated activation state of the current View
     */
    public void viewActivation(boolean activated){

    }

    /**
     Update value of the Button's Property referred to his frame dimension and location
     */
    public void updateFrame(){

    }

    /**
     * Switches to image mode with the properties' bitmap; setImage writes that bitmap back as the
     * inner image.
     */
    public void updateImage() {
        Bitmap bmp=this.controlProperties.getImage();
        setImage(bmp);

    }
    public void updateValue() {
        // postInvalidate asks for a redraw through the view's message queue.
        this.button.setText(controlProperties.getValue());
        button.postInvalidate();
    }

    public SwingControlProperties getControlProperties(){
        return this.controlProperties;
    }

    public SwingEventManager getValueChangedEventManager(){
        return this.valueChangedEventManager;
    }


    public int getModel() {
        return model;
    }

    public SwingButtonActionType getAction()
    {
        return action;
    }


    // Model Mode
    public void setModel(int model) {
        // Background priority for a positive model: a theme BackgroundColor parameter, then the
        // themed stretchable image, then the library's button drawable. In weavy design the
        // default "00000000" is not empty, so the colour branch wins unless the theme returns an
        // empty string.
        this.model = model;
        if (model > 0) {
            // Pads the model number to two digits: 3 gives "Button03" and 12 gives "Button12".
            String modelName = String.format("Button%02d", model);
            NinePatchDrawable drawable = uiTheme.getStretchableImageWithCode(getContext(), modelName, "SwingButton");

            String backgroundColorStr = uiTheme.getParameterAsString("Button", "BackgroundColor",uiTheme.isDesignWeavy() ? "00000000" : "");

            if (!backgroundColorStr.isEmpty()) {
                backgroundColor = SwingConvert.stringToUIColor(backgroundColorStr);
                button.setBackgroundColor(backgroundColor);
            } else if (drawable != null) {
                button.setBackgroundDrawable(drawable);
            } else {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
            }
        } else {
            // A model of 0 or less uses the stored bitmap, which may still be null if setImage
            // never ran.
            button.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundImage));
        }
    }

    public void setAction(SwingButtonActionType action) {
        this.action = action;
    }

    /**
     * Enters image mode: the text view is hidden and the centre image shows the bitmap. The
     * config's corners and border are then reapplied, so setButtonConfig must have been called
     * first.
     */
    public void setImage(Bitmap imageBitmap) {
        backgroundImage = imageBitmap;
        centerImage.setImageDrawable( new BitmapDrawable(getResources(), backgroundImage));
        centerImage.setVisibility(VISIBLE);
        button.setVisibility(GONE);
        controlProperties.setInnerImage(imageBitmap);
        setCornerRadius(config.getBackgroundColor(),config.getBorderColor(),config.getBorderThickness(),config.getCornerTopLeft(),config.getCornerTopRight(),config.getCornerBottomRight(),config.getCornerBottomLeft());
    }

    /**
     * Null or empty text hides an existing badge and never creates one.
     */
    public void setBadge(String textBadge) {
        if (textBadge != null && textBadge.length() > 0) {
            initBadgeView();
            badgeView.setText(textBadge);
            // A left margin of minus the badge's width makes it take no room in the row and lie on
            // the top-right corner.
            ((LayoutParams) badgeView.getLayoutParams()).leftMargin = -badgeView.getCurrentWidth();
            // Asks for a new layout so the changed margin takes effect.
            badgeView.requestLayout();
            badgeView.setVisibility(View.VISIBLE);
        }
        else {
            if (badgeView != null) {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In weavy design, missing values are filled from the theme first. If all four corners are
     * null, each gets the theme radius (4 by default). A null border colour gets a theme colour,
     * and a null thickness gets a theme value only when there is no background bitmap. If any
     * corner is then non-null, the values are stored and a rounded rectangle is drawn on the outer
     * row; a null corner is drawn as 0. Otherwise nothing is drawn and the stored values are left
     * unchanged.
     */
    public void setCornerRadius(Integer backgroundColor,Integer borderColor,Integer borderThickness,Integer cornerTopLeft, Integer cornerTopRight, Integer cornerBottomRight,Integer cornerBottomLeft) {

        if(uiTheme.isDesignWeavy()) {
            if (cornerTopLeft== null && cornerTopRight == null &&
                    cornerBottomRight == null && cornerBottomLeft == null)
            {
                int radius = uiTheme.getParameterAsInteger("Button", "CornerRadius", "4");
                cornerTopLeft = radius;
                cornerTopRight = radius;
                cornerBottomRight = radius;
                cornerBottomLeft = radius;
            }

            if (borderColor == null) {
                borderColor = uiTheme.getParameterAsUIColor("Button", "BorderColor", "2F3B4626");
            }
            if(borderThickness == null && backgroundImage == null) {
                borderThickness = uiTheme.getParameterAsInteger("Button", "BorderThickness", "1");
            }

        }

        if (cornerTopLeft != null || cornerTopRight != null || cornerBottomRight != null || cornerBottomLeft != null) {
            // A null background colour falls back to the theme's button colour, which is
            // transparent by default.
            int backgroundEffectiveColor = backgroundColor != null ? backgroundColor : uiTheme.getParameterAsUIColor("Button", "BackgroundColor", "00000000");
            this.cornerTopLeft = cornerTopLeft;
            this.cornerTopRight = cornerTopRight;
            this.cornerBottomRight = cornerBottomRight;
            this.cornerBottomLeft = cornerBottomLeft;
            this.borderColor = borderColor;
            this.borderThickness = borderThickness;

            float floatCornerTopLeft = cornerTopLeft != null ? SwingConvert.dpValueOf(cornerTopLeft, getContext()) : 0;
            float floatCornerTopRight = cornerTopRight != null ? SwingConvert.dpValueOf(cornerTopRight, getContext()) : 0;
            float floatCornerBottomRight = cornerBottomRight != null ? SwingConvert.dpValueOf(cornerBottomRight, getContext()) : 0;
            float floatCornerBottomLeft = cornerBottomLeft != null ? SwingConvert.dpValueOf(cornerBottomLeft, getContext()) : 0;

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable takes an x and a y radius for each corner, in the order top-left,
            // top-right, bottom-right, bottom-left, so each value appears twice.
            drawable.setCornerRadii(new float[]{floatCornerTopLeft, floatCornerTopLeft, floatCornerTopRight, floatCornerTopRight, floatCornerBottomRight, floatCornerBottomRight, floatCornerBottomLeft, floatCornerBottomLeft});
            drawable.setColor(backgroundEffectiveColor);
            // The stroke is drawn only for a positive thickness, which is converted from dp like
            // the radii.
            if(borderThickness != null && borderThickness > 0) {

                int borderEffectiveColor = borderColor != null ? borderColor : SwingConvert.stringToUIColor("#00000026");
                drawable.setStroke(SwingConvert.dpValueOf(borderThickness,getContext()),borderEffectiveColor);
            }

            // Set on the outer row, so it sits behind any background setModel gave the text view.
            setBackgroundDrawable(drawable);
        }
    }

    public void setScaleType(SwingImageViewTouchBase.DisplayType scaleType){
    }

    public void setBgColor(int color) {
        // In weavy design init always stores theme corners, so this check is false there and the
        // colour is applied by redrawing the rounded shape.
        if (cornerTopLeft == null &&
            cornerTopRight == null &&
            cornerBottomRight == null &&
            cornerBottomLeft == null)
        {
            setBackgroundColor(color);
        }
        else {

            setCornerRadius(color,borderColor,borderThickness,cornerTopLeft,cornerTopRight,cornerBottomRight,cornerBottomLeft);
        }
    }

    public void setTypeface(Typeface tf) {
        button.setTypeface(tf);
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    public void setTextSize(float fontSize) {
        // Converts with SwingConvert.spFontSize and passes the result to the text view's
        // one-argument setTextSize, which uses sp.
        button.setTextSize(SwingConvert.spFontSize(fontSize));
    }

    public void setTextSize(int unit, float fontSize) {
        button.setTextSize(unit, fontSize);
    }

    public void setTextColor(int color) {
        button.setTextColor(color);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        button.setShadowLayer(radius, dx, dy, color);
    }

    public void setSingleLine(boolean singleLine) {
        button.setSingleLine(singleLine);
    }

    public void setMaxLines(int maxLines) {
        button.setMaxLines(maxLines);
    }

    @Override
    public void setTextAlignment(int textAlignment) {
        // Overridden to align the text view's text rather than the row.
        button.setTextAlignment(textAlignment);
    }

    public void setGravity(int gravity) {
        button.setGravity(gravity);
    }

    public void setLeftImage(String leftImageCode) {
        // The code is kept so the resize listener can reload the original bitmap from the theme.
        this.leftImageCode = leftImageCode;
        leftImage.setImageDrawable(uiTheme.themeImageDrawable(leftImageCode));
        leftImage.setVisibility(VISIBLE);
    }

    public void setRightImage(String rightImageCode) {
        this.rightImageCode = rightImageCode;
        rightImage.setImageDrawable(uiTheme.themeImageDrawable(rightImageCode));
        rightImage.setVisibility(VISIBLE);
    }

    public void setOnClickListener(android.view.View.OnClickListener clickListener) {
        // Only the text view and the centre image get the listener. Whichever is visible in the
        // current mode receives the tap.
        button.setOnClickListener(clickListener);
        centerImage.setOnClickListener(clickListener);
    }

    /**
     * The click listener sits on the text view (see setOnClickListener), so a click on the button clicks it.
     */
    @Override
    public boolean performClick() {
        return button.performClick();
    }

    public void setButtonConfig(SwingButtonConfig buttonConfig) {
        // setImage reads this config for corners and border.
        this.config = buttonConfig;
    }
}
