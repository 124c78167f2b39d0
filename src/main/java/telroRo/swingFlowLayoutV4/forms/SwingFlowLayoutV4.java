package telroRo.swingFlowLayoutV4.forms;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import java.util.HashMap;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;

public class SwingFlowLayoutV4 extends LinearLayout implements SwingControlInterface {

    /**
     * Plain views mapped to their flow attributes; adding the same view again replaces its entry.
     */
    private final HashMap<View, SwingFlowAttributes> _views = new HashMap<>();
    /**
     * Nested SwingFlowLayoutV4 instances, kept apart from plain views so they can be resized
     * first.
     */
    private final HashMap<View, SwingFlowAttributes> _viewsContainer = new HashMap<>();
    private LinearLayout scrollLayout;
    /**
     * Becomes true after the first global layout; until then sizing is deferred.
     */
    private boolean viewIsReady = false;
    /**
     * The width is split into this many parts, so weight 12 means full width and weight 6 means
     * half.
     */
    private final int MAX_VIEW_WEIGHT = 12;
    private float flowWeight;
    private SwingUIThemeControl uiThemeControl;
    private SwingControlProperties controlProperties;
    //Value Event Manager
    private SwingEventManager valueChangedEventManager;

    public SwingFlowLayoutV4(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SwingFlowLayoutV4(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public SwingFlowLayoutV4(Context context, SwingUITheme uiTheme) {
        super(context);
        if (uiTheme != null)
            this.uiThemeControl = uiTheme.themeControl("FlowLayout");

        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);

        // Only this constructor sets the default orientation, control properties and event
        // manager; the AttributeSet constructors leave them unset.
        setOrientation(SwingFlowLayoutOrientationType.HORIZONTAL);

        valueChangedEventManager = new SwingEventManager();
    }

    // -------------------- INTERFACE IMPLEMENTATION --------------------

    @Override
    public void beginEdition() {
    }

    @Override
    public void endEdition() {
    }

    @Override
    public void release() {
    }

    @Override
    public void updateImage() {
    }

    @Override
    public void updateValue() {

    }

    @Override
    public void updateFrame() {

    }

    @Override
    public void updateDisplay() {

    }

    @Override
    public void viewActivation(boolean active) {
    }

    // ------------------------- DYNAMIC  PROPERTIES --------------------------

    /**
     * Get current flow weight
     *
     * @return float, flow weight
     */
    public float getFlowWeight() {
        return flowWeight;
    }

    /**
     * Set flow weight manually
     *
     * @param weight float, flow weight
     */
    public void setFlowWeight(float weight) {
        // Called by an outer flow layout's addView with the weight from this view's attributes.
        flowWeight = weight;
    }

    // -------------------------------- INTERFACE IMPLEMENTATION -------------------------------------

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return this.valueChangedEventManager;
    }

    // -------------------- PUBLIC METHODS --------------------------------------------

    /**
     * Set layout orientation
     *
     * @param orientation SwingFlowLayoutOrientationType, vertical adds a scrollable inner layout, otherwise horizontal layout
     */
    public void setOrientation(SwingFlowLayoutOrientationType orientation) {
        if (orientation == SwingFlowLayoutOrientationType.VERTICAL) {
            // Each call with VERTICAL adds another scroll view holding a new inner layout, and
            // later views go into the newest one.
            NestedScrollView sv = new NestedScrollView(getContext());
            sv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollLayout = new LinearLayout(getContext());
            scrollLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollLayout.setOrientation(VERTICAL);
            sv.addView(scrollLayout);
            addView(sv);
        } else {
            // Calls LinearLayout's int overload, not this method.
            this.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Size before the change, compared once the new layout has run.
        final int oldHeight = this.getHeight();
        final int oldWidth = this.getWidth();
        final View view = this;

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Both width and height must differ; until then the listener stays registered and
                // nothing is resized.
                if (view.getWidth() != oldWidth && view.getHeight() != oldHeight) {
                    // Ensure you call it only once :
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Containers and their children are resized before this layout's plain views.
                    refreshLayout(_viewsContainer);
                    refreshLayout(_views);
                }
            }
        });

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Add a view with the given flow attributes.
     *
     * @param view View. Layout element.
     * @param swingFlowAttributes attributes> Keys used to set view dimensions (name and weight)
     */
    public void addView(final View view, SwingFlowAttributes swingFlowAttributes) {

        // In vertical mode views go into the scrollable inner layout, otherwise straight into this
        // one.
        if (scrollLayout != null)
            scrollLayout.addView(view);
        else
            super.addView(view);

        // Nested flow layouts also get the weight as their flow weight and are tracked as
        // containers.
        if (view instanceof SwingFlowLayoutV4) {

            SwingFlowLayoutV4 swingFlowLayout = (SwingFlowLayoutV4) view;
            swingFlowLayout.setFlowWeight(swingFlowAttributes.getWeight());
            _viewsContainer.put(view, swingFlowAttributes);
        } else
            _views.put(view, swingFlowAttributes);

        // Sizing reads this layout's measured width, so before the first layout pass it waits for a
        // global layout. Each add made before then registers its own one-shot listener for its
        // view.
        if (!viewIsReady) {
            this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    refreshView(view);
                    // Removed after the first call so the view is sized only once.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewIsReady = true;
                }
            });
        } else
            refreshView(view);
    }

    /**
     * Refresh view. Apply flow with a weight
     *
     * @param weightedView View, view to be weighted.
     */
    public void refreshView(View weightedView) {
        // Sizes from this layout's width only; a parent's calculated width is not used here.
        calculateViewLayout(weightedView);
    }

    // ---------------------------------------- PRIVATE METHODS ------------------------------------------

    /**
     * Search attribute of a view.
     *
     * @param view View
     * @return swingFlowAttributes SwingFlowAttributes, if any
     */
    private SwingFlowAttributes searchFlowAttribute(View view) {

        SwingFlowAttributes attr = _views.get(view);

        if (attr == null)
            attr = _viewsContainer.get(view);

        return attr;
    }

    /**
     * Refresh view values
     *
     * @param view                 View, item to refresh. It can be a container view group or a normal view
     * @param swingFlowAttributes SwingFlowAttributes, view atributes
     */
    private void refreshInnerView(View view, SwingFlowAttributes swingFlowAttributes) {
        // Width is this layout's width times weight over 12, e.g. width 600 and weight 4
        // give 200. It uses the measured width, not the declared params one, and the product is
        // truncated before the integer division.
        if (swingFlowAttributes != null) {

            // Attributes to get. Element width and weight
            int px = (int) (this.getWidth() * swingFlowAttributes.getWeight()) / MAX_VIEW_WEIGHT;

            // Only nested flow layouts get their width stored below, which their own plain
            // children read back.
            boolean isUIControl = view instanceof SwingFlowLayoutV4;

            // Non container views
            if (!isUIControl) {
                // Use the parent's calculated width when the parent has attributes
                SwingFlowAttributes parentAttrs = searchFlowAttribute((View) view.getParent());
                // A plain view whose parent is registered here takes its share of the parent's
                // calculated width, e.g. 200 with weight 6 gives 100.
                if (parentAttrs != null) {
                    px = (int) (parentAttrs.getCalculatedWidth() * swingFlowAttributes.getWeight()) / MAX_VIEW_WEIGHT;
                }
            }

            // Extract margin control parameters
            String marginLeftStr = "";
            String marginTopStr = "";
            String marginRightStr = "";
            String marginBottomStr = "";

            // Without a theme all margin strings stay empty and every margin resolves to 0.
            if (uiThemeControl != null) {
                marginLeftStr = uiThemeControl.controlParameter("Margin.Left");
                marginTopStr = uiThemeControl.controlParameter("Margin.Top");
                marginRightStr = uiThemeControl.controlParameter("Margin.Right");
                marginBottomStr = uiThemeControl.controlParameter("Margin.Bottom");
            }

            int marginLeft = ((!TextUtils.isEmpty(marginLeftStr)) ? SwingConvert.stringToInteger(marginLeftStr) : 0);
            int marginTop = ((!TextUtils.isEmpty(marginTopStr)) ? SwingConvert.stringToInteger(marginTopStr) : 0);
            int marginRight = ((!TextUtils.isEmpty(marginRightStr)) ? SwingConvert.stringToInteger(marginRightStr) : 0);
            int marginBottom = ((!TextUtils.isEmpty(marginBottomStr)) ? SwingConvert.stringToInteger(marginBottomStr) : 0);

            // Apply margin if any
            if (marginRight > 0)
                px -= marginRight;

            // Theme left and right margins come off the width, e.g. 200 minus 8 and 8 gives 184.
            if (marginLeft > 0)
                px -= marginLeft;

            // Keep the view's current margins when they differ from the theme ones.
            LayoutParams dimensions = (LayoutParams) view.getLayoutParams();

            // A nonzero margin already on the view that differs from the theme wins; otherwise the
            // theme value is used, or 0 when the theme has none. The same rule applies to each
            // side.
            if (dimensions.leftMargin != 0 && dimensions.leftMargin != marginLeft)
                marginLeft = dimensions.leftMargin;
            else if (TextUtils.isEmpty(marginLeftStr))
                marginLeft = 0;

            if (dimensions.topMargin != 0 && dimensions.topMargin != marginTop)
                marginTop = dimensions.topMargin;
            else if (TextUtils.isEmpty(marginTopStr))
                marginTop = 0;

            if (dimensions.rightMargin != 0 && dimensions.rightMargin != marginRight)
                marginRight = dimensions.rightMargin;
            else if (TextUtils.isEmpty(marginRightStr))
                marginRight = 0;

            if (dimensions.bottomMargin != 0 && dimensions.bottomMargin != marginBottom)
                marginBottom = dimensions.bottomMargin;
            else if (TextUtils.isEmpty(marginBottomStr))
                marginBottom = 0;

            // Keep set view height
            int viewHeight = ((dimensions.height == ViewGroup.LayoutParams.MATCH_PARENT || dimensions.height == ViewGroup.LayoutParams.WRAP_CONTENT) ? ViewGroup.LayoutParams.MATCH_PARENT : dimensions.height);

            // Create new layout parameters
            dimensions = new LayoutParams(px, viewHeight);
            // A fixed height is kept, while MATCH_PARENT or WRAP_CONTENT become MATCH_PARENT. The
            // margins are the resolved ones, but only the theme's left and right were taken off
            // the width.
            dimensions.setMargins(marginLeft, marginTop, marginRight, marginBottom);

            // Update calculated width
            if (isUIControl)
                swingFlowAttributes.setCalculatedWidth(px);

            // Update view
            view.setLayoutParams(dimensions);
        }
    }

    /**
     * Refresh view layout
     *
     * @param views Hashmap<view, swingFlowAttributes>, views to be resized
     */
    private void refreshLayout(HashMap<View, SwingFlowAttributes> views) {

        // Containers
        for (View view : views.keySet()) {
            // Nested layouts' own views are refreshed through this instance, so the parent lookup
            // finds the nested layout in this layout's container map.
            if (view instanceof SwingFlowLayoutV4) {
                refreshLayout(((SwingFlowLayoutV4) view)._views);
            }
        }

        // Update inner containers
        for (View cView : _viewsContainer.keySet()) {
            // Every container of this layout is resized on each call, whatever map was passed.
            refreshInnerView(cView, _viewsContainer.get(cView));
        }

        // Finally update the given views
        for (View cView : views.keySet()) {
            refreshInnerView(cView, views.get(cView));
        }
    }

    /**
     * Calculates view layer width.
     * <p>
     * The control horizontal size is split into MAX_VIEW_WEIGHT parts.
     * Each view has a given number of parts, the weight, so that its width is calculated
     * accordingly, minus the theme's left and right margins.
     * Views without flow attributes take the control width.
     * </p>
     *
     * @param view    View, view to set up the layout
     */
    private void calculateViewLayout(View view) {

        // Attributes to get. Element width and weight
        SwingFlowAttributes swingFlowAttributes = searchFlowAttribute(view);
        if (swingFlowAttributes != null) {

            // Same share as in refreshInnerView, but with no parent lookup, and the calculated
            // width is never stored here.
            int px = (int) (this.getWidth() * swingFlowAttributes.getWeight()) / MAX_VIEW_WEIGHT;

            // Extract margin control parameters
            String marginLeftStr = "";
            String marginTopStr = "";
            String marginRightStr = "";
            String marginBottomStr = "";
            if (uiThemeControl != null) {
                marginLeftStr = uiThemeControl.controlParameter("Margin.Left");
                marginTopStr = uiThemeControl.controlParameter("Margin.Top");
                marginRightStr = uiThemeControl.controlParameter("Margin.Right");
                marginBottomStr = uiThemeControl.controlParameter("Margin.Bottom");
            }

            int marginRight = ((!TextUtils.isEmpty(marginRightStr)) ? SwingConvert.stringToInteger(marginRightStr) : 0);
            // Unlike refreshInnerView, margins already on the view are replaced by the theme
            // values, and the height is always MATCH_PARENT.
            int marginLeft = ((TextUtils.isEmpty(marginLeftStr)) ? 0 : SwingConvert.stringToInteger(marginLeftStr));

            if (marginRight > 0)
                px -= marginRight;

            if (marginLeft > 0)
                px -= marginLeft;

            // Update view size
            LayoutParams dimensions = new LayoutParams(px, LayoutParams.MATCH_PARENT);

            // Apply margins if any
            dimensions.setMargins(((TextUtils.isEmpty(marginLeftStr)) ? 0 : SwingConvert.stringToInteger(marginLeftStr)),
                    ((TextUtils.isEmpty(marginTopStr)) ? 0 : SwingConvert.stringToInteger(marginTopStr)),
                    ((TextUtils.isEmpty(marginRightStr)) ? 0 : SwingConvert.stringToInteger(marginRightStr)),
                    ((TextUtils.isEmpty(marginBottomStr)) ? 0 : SwingConvert.stringToInteger(marginBottomStr)));

            // Update view
            view.setLayoutParams(dimensions);
        } else {
            // Views without attributes take this layout's full params width and wrap their height.
            int px = this.getLayoutParams().width;
            LayoutParams dimensions = new LayoutParams(px, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(dimensions);
        }
    }
}
