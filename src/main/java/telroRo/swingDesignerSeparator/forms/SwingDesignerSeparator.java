/*
 * Draws a separator as a custom view: a TextView built in the constructor is not added as a child
 * in this class but is measured, laid out and drawn by hand onto this view's canvas. A one-shot
 * global layout listener and onSizeChanged both call updateComponents, which sizes the TextView to
 * this view's current width and height and places it at the origin; onDraw then paints it. The
 * class also fills SwingControlInterface, exposing control properties and an event manager, and
 * release drops every reference.
 */
package telroRo.swingDesignerSeparator.forms;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.outline.SwingOutlineView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingUtility;

public class SwingDesignerSeparator extends SwingOutlineView implements SwingControlInterface {

    // - - - - - - - - - - data - - - - - - - - - - - - - -

    private SwingAppliData appliData;
    private SwingUITheme uiTheme;

    // - - - - - - - - - - Subviews - - - - - - - - - - - - - -
    private TextView separator;

    // - - - - - - - - - - SwingControl - - - - - - - - - - - - - -
    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;

    // - - - - - - - - - - Constructors - - - - - - - - - - - - - -
    public SwingDesignerSeparator(Context context, SwingUITheme theme, SwingAppliData appliData) {
        super(context);

        this.appliData = appliData;
        this.uiTheme = theme;

        // Control properties
        controlProperties = new SwingControlProperties();
        // The properties point back at this view and start with an empty frame.
        controlProperties.setSwControl(this);
        controlProperties.setFrame(0, 0, 0, 0);

        valueChangedEventManager = new SwingEventManager();

        // Separator
        separator = new TextView(getContext());
        // These params are not what sizes the TextView; updateComponents measures it with explicit
        // specs.
        separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The theme's Separator/Color parameter gives the visible color, with the last argument as
        // its fallback string.
        separator.setBackgroundColor(uiTheme.getParameterAsUIColor("Separator", "Color", "00000000"));
        separator.setEllipsize(TextUtils.TruncateAt.END);

        // Make sure onDraw is called
        setWillNotDraw(false);

        // Add global layout listener (get correct dimensions)
        ViewTreeObserver vto = getViewTreeObserver();
        // Registered here so the first layout pass, once width and height are known, sizes the
        // TextView.
        vto.addOnGlobalLayoutListener(new SwingDesignerSeparatorOnGlobalLayoutListener());
    }

    // - - - - - - - - - - Measurement - - - - - - - - - - - - -
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    // ----
    private int measureWidth(int measureSpec) {
        // The TextView's last laid-out size serves as the natural size, and it is 0 until
        // updateComponents has run once.
        int minWidth = separator.getWidth();
        return getMeasurement(measureSpec, minWidth);
    }
    private int measureHeight(int measureSpec) {
        int minHeight = separator.getHeight();
        return getMeasurement(measureSpec, minHeight);
    }
    /**
     * EXACTLY takes the parent's size, AT_MOST caps the natural size at the parent's limit, and
     * UNSPECIFIED or any other mode returns the natural size; for example AT_MOST 300 with a
     * 120-pixel TextView gives 120, while before the first layout the same spec gives 0.
     */
    private int getMeasurement(int measureSpec, int minSize) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.AT_MOST:
                return Math.min(minSize, specSize);
            case MeasureSpec.UNSPECIFIED:
            default:
                return minSize;
        }
    }

    // - - - - - - - - - - Release - - - - - - - - - - - - - -
    public void release() {

        // Clears every reference; updateComponents and drawSeparator check separator for null, but
        // updateComponents and updateDisplay also read controlProperties, so neither may be called
        // after this.
        appliData = null;
        uiTheme = null;

        controlProperties = null;
        valueChangedEventManager = null;
        separator = null;
    }

    // - - - - - - - - - - Drawing - - - - - - - - - - - - - -
    // Drawing process
    public void onDraw(Canvas canvas) {
        // The base class draws first, so the TextView is painted on top of it.
        super.onDraw(canvas);
        drawSeparator(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Only a real size change lays the TextView out again, keeping it matched to this view.
        if ((w != ow) || (h != oh)) {
            updateComponents();
        }
    }

    // This class allows us update separator components after it was printed in the UI.
    // To get the correct values of with and height
    private class SwingDesignerSeparatorOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself before working, so this path runs once; later resizes go
            // through onSizeChanged.
            SwingUtility.removeOnGlobalLayoutListener(SwingDesignerSeparator.this, this);
            updateComponents();
        }
    }

    private void updateComponents() {
        // The enabled state is copied from controlProperties on each refresh.
        setEnabled(controlProperties.isEnabled());

        if (separator != null) {
            int verticalPadding = getHeight();
            int horizontalPadding = getWidth();

            // Measure and layout the separator
            int ms_height = MeasureSpec.makeMeasureSpec(verticalPadding, verticalPadding == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
            // A zero dimension becomes UNSPECIFIED so the TextView picks its own size, otherwise
            // it is forced to match; a 400 by 2 view measures the TextView to exactly 400 by 2 and
            // lays it out over (0,0)-(400,2).
            int ms_width = MeasureSpec.makeMeasureSpec(horizontalPadding, horizontalPadding == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);

            separator.measure(ms_width, ms_height);
            // Layout must follow measure so the TextView has bounds before it is drawn; it sits at
            // this view's top-left corner.
            separator.layout(0, 0, separator.getMeasuredWidth(), separator.getMeasuredHeight());
        }
    }

    // Draw the separator view
    private void drawSeparator(Canvas canvas) {
        // Separator
        if (separator != null) {
            // The TextView paints straight into this view's canvas at the bounds set in
            // updateComponents.
            separator.draw(canvas);
        }
    }

    // - - - - - - - - - - Swing control - - - - - - - - - - - - - -
    public void updateDisplay() {

        setEnabled(controlProperties.isEnabled());

        // postInvalidate queues a redraw and may be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * The separator has no value, image, frame or edit handling, so these interface callbacks are
     * empty.
     */
    public void updateValue() {

    }

    public void updateImage() {

    }

    public void updateFrame() {

    }

    public void beginEdition() {

    }

    public void endEdition() {

    }

    public void viewActivation(boolean active)
    {

    }

    // Get the control properties
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    // Get the value changed event manager
    public SwingEventManager getValueChangedEventManager() {
        // Returns the manager made in the constructor, or null after release.
        return valueChangedEventManager;
    }

}
