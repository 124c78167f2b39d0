/*
 * Draws a label as a plain Android TextView, with an optional "required" icon and a tappable
 * "description" icon pinned to the right edge, and reports taps and value changes. setText stores
 * the raw text, shows it through the display mask if one is set, and runs updateComponents. That
 * call rebuilds the icon bitmaps and the description hit box, lays the TextView out in the width
 * the icons leave free, then publishes the value and fires the value-changed listeners.
 * updateComponents also runs once after the first global layout and again on each size change, so
 * the inner TextView has a real size before onMeasure reads it. onDraw paints the text first and
 * then the icons over it, and onTouchEvent splits taps into description popups and click events.
 */
package telroRo.swingLabel.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * ************************************
 * This is the label view
 */
public class SwingLabel extends SwingOutlineView implements SwingControlInterface {

    /**
     * Raw screen position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private Pair<Integer, Integer> touchEventDownTap;
    private SwingAppliData appliData;
    private SwingUITheme uiTheme;
    private SwingControlProperties controlProperties;
    private String linkedControlName;
    private SwingEventManager valueChangedEventManager;
    private SwingEventManager clickEventManager;
    private TextView label;
    private String text;
    private String description;
    private boolean showRequired;
    /**
     * True while the description icon is drawn pressed; a tap on the icon sets it, and a timer 500
     * ms later or a tap elsewhere clears it.
     */
    private boolean isDescClicking;
    /**
     * Mirrors whether the description is non-empty; updateComponents reads it to decide whether to
     * create the icon and hit box.
     */
    private boolean descriptionSpecified;
    /**
     * The corner values last given to setCornerRadius, kept so setBgColor can rebuild the rounded
     * background in a new color; all null means a plain background.
     */
    private Integer cornerTopLeft = null;
    private Integer cornerTopRight = null;
    private Integer cornerBottomRight = null;
    private Integer cornerBottomLeft = null;
    /**
     * Icons scaled to the theme sizes; a null icon is neither drawn nor counted when measuring or
     * laying out the text.
     */
    private Bitmap requiredImageView, descriptionImageView;
    /**
     * Description icon area in view-local coordinates, matched against touch points in
     * onTouchEvent.
     */
    private RectF descIconHitBox;
    private Matrix imageMatrix;
    private Paint imagePaint, onDescClickPaint;
    /**
     * Icon sizes are pixel values converted from theme dp values, 24 when missing; touchThreshold
     * is the system touch slop in pixels.
     */
    private int descriptionImageWidth, descriptionImageHeight, requiredImageWidth, requiredImageHeight, touchThreshold;

    public SwingLabel(Context context, SwingUITheme uiTheme, SwingAppliData appliData) {
        super(context);
        this.appliData = appliData;
        this.uiTheme = uiTheme;
        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        controlProperties.setFrame(0, 0, 0, 0);
        valueChangedEventManager = new SwingEventManager();
        clickEventManager = new SwingEventManager();

        label = new TextView(getContext());
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        label.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        label.setTextColor(uiTheme.getParameterAsUIColor("Label", "ForeColor", "FFFFFFFF"));
        label.setBackgroundColor(uiTheme.getParameterAsUIColor("Label", "BackColor", (uiTheme.isDesignWeavy() ? "TTTTTT" : "00000000")));
        label.setEllipsize(TextUtils.TruncateAt.END);

        imageMatrix = new Matrix();
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onDescClickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        onDescClickPaint.setColorFilter(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY));
        // The additive transfer mode is added to the pressed paint only when the API level equals
        // Honeycomb exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
            onDescClickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        }
        // Clears the skip-draw flag so onDraw is called and can paint the label and icons.
        setWillNotDraw(false);

        SwingUIThemeControl themeLabel = uiTheme.themeControl("Label");
        descriptionImageWidth = SwingConvert.dpValueOf(themeLabel != null ? SwingConvert.stringToInteger(themeLabel.controlParameter("DescriptionImage.Width", "24")) : 24, getContext());
        descriptionImageHeight = SwingConvert.dpValueOf(themeLabel != null ? SwingConvert.stringToInteger(themeLabel.controlParameter("DescriptionImage.Height", "24")) : 24, getContext());
        requiredImageWidth = SwingConvert.dpValueOf(themeLabel != null ? SwingConvert.stringToInteger(themeLabel.controlParameter("RequiredImage.Width", "24")) : 24, getContext());
        requiredImageHeight = SwingConvert.dpValueOf(themeLabel != null ? SwingConvert.stringToInteger(themeLabel.controlParameter("RequiredImage.Height", "24")) : 24, getContext());
        touchThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // The icons and text layout need the real view size, so the first updateComponents runs
        // once the view has been laid out.
        getViewTreeObserver().addOnGlobalLayoutListener(new SwingLabelOnGlobalLayoutListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Width is the TextView's last laid-out width plus each shown icon. With a 204 px label and
     * two 48 px icons this gives 300, before the spec clamps it.
     */
    private int measureWidth(int measureSpec) {
        int result;
        if (descriptionImageView != null && requiredImageView != null)
            result = (label.getWidth() + requiredImageWidth + descriptionImageWidth);
        else if (descriptionImageView != null && requiredImageView == null)
            result = descriptionImageWidth + label.getWidth();
        else if (descriptionImageView == null && requiredImageView != null)
            result = requiredImageWidth + label.getWidth();
        else
            result = label.getWidth();
        return getMeasurement(measureSpec, result);
    }

    /**
     * Height is the tallest of the TextView and the shown icons, so a 24 px text line next to a 48
     * px icon measures 48.
     */
    private int measureHeight(int measureSpec) {
        int result;
        if (label != null) {
            if (descriptionImageView != null && requiredImageView != null)
                result = Math.max(Math.max(descriptionImageHeight, requiredImageHeight), label.getHeight());
            else if (descriptionImageView != null && requiredImageView == null)
                result = Math.max(descriptionImageHeight, label.getHeight());
            else if (descriptionImageView == null && requiredImageView != null)
                result = Math.max(requiredImageHeight, label.getHeight());
            else result = label.getHeight();
        } else result = 0;
        return getMeasurement(measureSpec, result);
    }

    /**
     * AT_MOST caps the result at the spec size, EXACTLY replaces it with the spec size, and
     * UNSPECIFIED keeps it. A result of 300 under AT_MOST 250 gives 250.
     */
    private int getMeasurement(int measureSpec, int result) {
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
        }
        return result;
    }

    @Override
    public void release() {
        appliData = null;
        uiTheme = null;
        controlProperties = null;
        valueChangedEventManager = null;
        clickEventManager = null;
        label = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int evAction = event.getAction();
        if (evAction == MotionEvent.ACTION_DOWN)
            touchEventDownTap = new Pair<Integer, Integer>((int) event.getRawX(), (int) event.getRawY());
        if (evAction == MotionEvent.ACTION_UP && isEnabled()) {
            // With a slop of 16, a down at (100,200) and an up at (110,220) moved 20 px
            // vertically, so the gesture counts as a drag and no click fires.
            if (Math.abs(touchEventDownTap.first - event.getRawX()) > touchThreshold || Math.abs(touchEventDownTap.second - event.getRawY()) > touchThreshold) {
                touchEventDownTap = null;
                return false;
            }
            // The slop test uses raw screen coordinates, but the hit box test uses view-local
            // ones, matching how the hit box was built.
            if (descIconHitBox != null && descIconHitBox.contains(event.getX(), event.getY())) {
                isDescClicking = true;
                handleDescription();
                postInvalidate();
                // Reset the pressed look of the description icon after a short delay
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isDescClicking) {
                            isDescClicking = false;
                            postInvalidate();
                        }
                    }
                }.sendMessageDelayed(new Message(), 500);
            } else {
                // Any tap outside the description icon fires the click listeners and drops a
                // leftover pressed look.
                clickEventManager.callMethod();
                isDescClicking = false;
                postInvalidate();
            }
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Label first, then icons, so the icons are painted over any text that reaches the right
        // edge.
        super.onDraw(canvas);
        drawLabel(canvas);
        drawIconRequired(canvas);
        drawDescriptionIcon(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Redoes the layout only when the size really changes.
        if (w != oldw || h != oldh)
            updateComponents();
    }

    /**
     * Syncs the enabled state, creates or drops the icon bitmaps, sizes the TextView and caps its
     * line count. Any caller that changes the text or an icon must run it before the next measure.
     */
    private void updateComponents() {
        setEnabled(controlProperties.isEnabled());
        // The description bitmap is created once and kept while a description is set; the hit box
        // is rebuilt on each call so it tracks the right edge. For a 300x40 view with a 48 px icon,
        // the box runs from (252, -4) to (300, 44).
        if (descriptionSpecified) {
            if (descriptionImageView == null)
                descriptionImageView = Bitmap.createScaledBitmap(uiTheme.themeImage("LabelDescription"), descriptionImageWidth, descriptionImageHeight, true);
            float left = getWidth() - descriptionImageWidth;
            float top = getHeight() / 2f - descriptionImageHeight / 2f;
            descIconHitBox = new RectF(left, top, left + descriptionImageWidth, top + descriptionImageHeight);
        } else {
            descriptionImageView = null;
            descIconHitBox = null;
        }
        if (showRequired) {
            if (requiredImageView == null)
                requiredImageView = Bitmap.createScaledBitmap(uiTheme.themeImage("LabelRequired"), requiredImageWidth, requiredImageHeight, true);
        } else
            requiredImageView = null;
        if (label != null) {
            int availableHeight = getHeight();
            // For a 300 px view with both 48 px icons, the text gets 204 px.
            int availableWidth = getWidth() - (requiredImageView != null ? requiredImageWidth : 0) - (descriptionImageView != null ? descriptionImageWidth : 0);
            // A zero size becomes UNSPECIFIED, so before layout the text takes its natural size
            // instead of being squeezed to nothing.
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(availableHeight, availableHeight != 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, availableWidth != 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
            label.measure(widthMeasureSpec, heightMeasureSpec);
            label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
            // Fits as many whole lines as the height allows, ellipsizing the rest. A 40 px height
            // with 19 px lines gives round(2.1) = 2, with a floor of 1.
            int lines = Math.round(label.getHeight() / (float) label.getLineHeight());
            label.setMaxLines(lines > 0 ? lines : 1);
        }
    }

    private void drawLabel(Canvas canvas) {
        if (label != null)
            label.draw(canvas);
    }

    private void drawIconRequired(Canvas canvas) {

        if (requiredImageView != null) {
            canvas.save();
            // The required icon sits just left of the description icon, or at the right edge when
            // there is none, and is centred vertically. At width 300 with two 48 px icons, it
            // starts at x = 204.
            canvas.translate(getWidth() - (descriptionImageView != null ? descriptionImageWidth : 0) - requiredImageWidth, getHeight() / 2f - requiredImageHeight / 2f);
            canvas.drawBitmap(requiredImageView, imageMatrix, imagePaint);
            canvas.restore();
        }
    }

    private void drawDescriptionIcon(Canvas canvas) {
        if (descriptionImageView != null) {
            canvas.save();
            canvas.translate(getWidth() - descriptionImageWidth, getHeight() / 2f - descriptionImageHeight / 2f);
            // The pressed paint multiplies the icon colors by dark gray, darkening it while
            // isDescClicking is set.
            canvas.drawBitmap(descriptionImageView, imageMatrix, isDescClicking ? onDescClickPaint : imagePaint);
            canvas.restore();
        }
    }

    @Override
    public void beginEdition() {
    }

    @Override
    public void endEdition() {

    }

    @Override
    public void updateImage() {
    }

    @Override
    public void updateValue() {
        // Pulls the stored value through setText, which also relays out the text and writes the
        // value back with a value-changed event.
        setText(controlProperties.getValue());
        postInvalidate();
    }

    @Override
    public void updateDisplay() {
        setEnabled(controlProperties.isEnabled());
        postInvalidate();
    }

    private void valueDidChange() {
        // An empty text is stored as a null value.
        controlProperties.setInnerValue(text.length() > 0 ? text : null);
        valueChangedEventManager.callMethod();
    }

    @Override
    public void viewActivation(boolean isActive) {

    }

    private void handleDescription() {
        // Shows nothing for an empty description; the popup title is the raw text.
        if (description != null && description.length() > 0)
            SwingMessageBox.showInfoMessage(text, description, appliData.getActivity(), false);
    }

    public SwingEventManager getClickEventManager() {
        return clickEventManager;
    }

    public String getText() {
        return text;
    }

    public TextView getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShowRequired() {
        return showRequired;
    }

    public String getLinkedControlName() {
        return linkedControlName;
    }

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return valueChangedEventManager;
    }

    public int getGravity() {
        return label.getGravity();
    }

    public void setLinkedControlName(String linkedControlName) {
        this.linkedControlName = linkedControlName;
    }

    public void setDescription(String description) {
        // Only redraws when the description turns from empty to non-empty or back. The icon itself
        // appears or goes only at the next updateComponents, from a size change, setText or
        // setShowRequired.
        boolean available = description != null && description.length() > 0;
        boolean oldAvailable = descriptionSpecified;
        descriptionSpecified = available;
        this.description = description;
        if (oldAvailable != available)
            postInvalidate();
    }

    public void setText(String text) {
        // Null is kept as an empty string, so valueDidChange can call length safely.
        this.text = text != null ? text : "";
        if (label == null)
            return;

        // The mask shapes only the displayed string; this.text keeps the raw value that
        // valueDidChange publishes.
        if (controlProperties.getDisplayMask() != null && controlProperties.getDisplayMask().length() > 0)
            label.setText(SwingStringEx.formatString(this.text, controlProperties.getDisplayMask()));
        else label.setText(this.text);
        // Lays out the new text before publishing, so listeners run with the label already sized.
        updateComponents();
        valueDidChange();
        postInvalidate();
    }

    public void setTextSize(float sizeInDp) {
        label.setTextSize(SwingConvert.spFontSize(sizeInDp));
    }

    public void setShowRequired(boolean showRequired) {
        // Does nothing when the flag is unchanged, so the bitmap is not rebuilt needlessly.
        boolean changed = showRequired != this.showRequired;
        this.showRequired = showRequired;
        if (changed) {
            updateComponents();
            postInvalidate();
        }
    }

    public void setShowRequired(String showRequired) {
        // Only the exact string "1" turns the icon on.
        setShowRequired(showRequired.contentEquals("1"));
    }

    public void setTextColor(int textColor) {
        label.setTextColor(textColor);
        postInvalidate();
    }

    public void setGravity(int gravity) {
        label.setGravity(gravity);
        postInvalidate();
    }

    public void setLabelTypeface(Typeface typeface) {
        label.setTypeface(typeface);
    }

    public void setShadow(float offsetX, float offsetY, float radius, int color) {
        // In the weavy design the radius is converted from dp; otherwise the radius is fixed at 1
        // px. The offsets are used as given in both cases.
        if (uiTheme.isDesignWeavy())
            label.setShadowLayer(SwingConvert.dpValueOf(radius, getContext()), offsetX, offsetY, color);
        else
            label.setShadowLayer(1f, offsetX, offsetY, color);
    }

    public void setCornerRadius(Integer fillColorIn, Integer cornerTopLeftDP, Integer cornerTopRightDP, Integer cornerBottomRightDP, Integer cornerBottomLeftDP) {
        // Does nothing when all four corners are null. Only the top-left value picks the drawable:
        // 0 to 9 map to the matching shadow border, and null or any other value uses border 10.
        // The other three corners are only stored for setBgColor.
        if (cornerTopLeftDP != null || cornerTopRightDP != null || cornerBottomRightDP != null || cornerBottomLeftDP != null) {
            int fillColor = fillColorIn != null ? fillColorIn : uiTheme.getParameterAsUIColor("Label", "BackColor", uiTheme.isDesignWeavy() ? "TTTTTT" : "00000000");
            cornerTopLeft = cornerTopLeftDP;
            cornerTopRight = cornerTopRightDP;
            cornerBottomRight = cornerBottomRightDP;
            cornerBottomLeft = cornerBottomLeftDP;
            int resourceInt = R.drawable.shadow_border_10;
            switch (cornerTopLeftDP != null ? cornerTopLeftDP : -1) {
                case 0:
                    resourceInt = R.drawable.shadow_border_0;
                    break;
                case 1:
                    resourceInt = R.drawable.shadow_border_1;
                    break;
                case 2:
                    resourceInt = R.drawable.shadow_border_2;
                    break;
                case 3:
                    resourceInt = R.drawable.shadow_border_3;
                    break;
                case 4:
                    resourceInt = R.drawable.shadow_border_4;
                    break;
                case 5:
                    resourceInt = R.drawable.shadow_border_5;
                    break;
                case 6:
                    resourceInt = R.drawable.shadow_border_6;
                    break;
                case 7:
                    resourceInt = R.drawable.shadow_border_7;
                    break;
                case 8:
                    resourceInt = R.drawable.shadow_border_8;
                    break;
                case 9:
                    resourceInt = R.drawable.shadow_border_9;
            }
            Drawable draw = getResources().getDrawable(resourceInt);
            // White and fully transparent fills keep the drawable's own colors; other colors tint
            // it through the theme.
            if (fillColor != Color.WHITE && fillColor != Color.TRANSPARENT)
                uiTheme.setImageColorFilter(draw, fillColor);
            setBackgroundDrawable(draw);
        }
    }

    public void setBgColor(int color) {
        // With no corners stored it sets a flat color; otherwise it rebuilds the rounded
        // background in the new color.
        if (cornerTopLeft == null && cornerTopRight == null && cornerBottomRight == null && cornerBottomLeft == null) {
            setBackgroundColor(color);
        } else {
            setCornerRadius(color, cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft);
        }
    }

    @Override
    public void updateFrame() {
        // Copies stored sizes above 1 px into the layout params when they differ from the current
        // size. It does not request a new layout itself.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null)
            return;
        if (controlProperties.getWidth() > 1 && controlProperties.getWidth() != getWidth())
            params.width = controlProperties.getWidth();
        if (controlProperties.getHeight() > 1 && controlProperties.getHeight() != getHeight())
            params.height = controlProperties.getHeight();
    }

    private class SwingLabelOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Removes itself on the first callback, so this listener runs updateComponents only
            // once after the first layout.
            SwingUtility.removeOnGlobalLayoutListener(SwingLabel.this, this);
            updateComponents();
        }
    }
}
