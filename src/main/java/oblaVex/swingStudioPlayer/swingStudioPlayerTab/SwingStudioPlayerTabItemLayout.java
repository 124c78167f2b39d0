/*
 * Positions each visible child at the pixel offset x, y from its own LayoutParams and sizes itself
 * to the padded bounding box of those children. onMeasure gets that size from
 * getWidthHeightMeasured, copies it into the view's own FrameLayout params when it differs from
 * the previous pass, measures the children at that full size and records it. onLayout then places
 * every visible child at its offset: wrap or match children get the container's measured size, and
 * the others get their fixed width and height.
 */
package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Random;

import oblaVex.swingDebug.SwingDebug;

public class SwingStudioPlayerTabItemLayout extends ViewGroup {

    private final String TAG_MODULE = "StudioPlayer";
    private final String TAG_CALLER = "StudioPlayerTabItemLayout";

    /**
     * Hold the width and height computed by the previous measure pass, not raw MeasureSpecs; both
     * stay null until the first pass.
     */
    private Integer lastWidthMeasureSpec;
    private Integer lastHeightMeasureSpec;

    private int countMeasure = 0;
    private int rand = new Random().nextInt(10000);

    private boolean forceMeasureChildren = false;

    public SwingStudioPlayerTabItemLayout(Context context) {
        super(context);
    }

    public SwingStudioPlayerTabItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwingStudioPlayerTabItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void forceLayout() {
        forceMeasureChildren = true;
        super.forceLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        countMeasure++;

        Point widthHeightMeasured = getWidthHeightMeasured(widthMeasureSpec, heightMeasureSpec);

        // The Integer fields are unboxed against the ints, so the comparison is by value; both
        // fields are assigned together, so checking only the width for null covers the first pass.
        boolean sizeHasChanged = lastWidthMeasureSpec == null || lastWidthMeasureSpec != widthHeightMeasured.x || lastHeightMeasureSpec != widthHeightMeasured.y;

        lastWidthMeasureSpec = widthHeightMeasured.x;
        lastHeightMeasureSpec = widthHeightMeasured.y;

        // Adjust layout
        if (sizeHasChanged) {
            // setLayoutParams requests another layout, so copying the size only when it changed
            // lets the following pass find equal values and stop there.
            if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getLayoutParams();
                layout.width = widthHeightMeasured.x;
                layout.height = widthHeightMeasured.y;

                setLayoutParams(layout);
            } else {
                Log.e(TAG_MODULE, TAG_CALLER + " - onMeasure() - Layout is not FrameLayout.");
            }
        }

        // Redo measure with changes, we need to call this otherwise child are not measured
        forceMeasureChildren = false;

        try {
            // Each visible child is measured EXACTLY at the whole computed size, whatever its own
            // width and height; measureChildren skips GONE children.
            measureChildren(MeasureSpec.makeMeasureSpec(widthHeightMeasured.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(widthHeightMeasured.y, MeasureSpec.EXACTLY));
        } catch (Exception ex) {
            Log.e(TAG_MODULE, TAG_CALLER + " - onMeasure" + " - " + SwingDebug.getExceptionShortMsg(ex));
        }

        // Set the global Dimension
        setMeasuredDimension(widthHeightMeasured.x, widthHeightMeasured.y);
    }

    /**
     * Returns the padded bounding box of the visible children: fixed-size children at x 10 with
     * width 100 and at x 50 with width 80 give maxWidth 130, and left and right padding of 8 make
     * 146, which is then raised to the suggested minimum if smaller.
     */
    private Point getWidthHeightMeasured(int widthMeasureSpec, int heightMeasureSpec) {

        int maxWidth = 0;
        int maxHeight = 0;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {

            try {

                View child = getChildAt(i);

                if (child.getVisibility() != GONE) {

                    LayoutParams lp = (LayoutParams) child.getLayoutParams();

                    // Compute the maximum size

                    int childRight;
                    int childBottom;

                    // One wrap or match dimension is enough for the child to count with the size
                    // part of both incoming specs, whatever their mode, instead of its own offset
                    // plus size.
                    if ((lp.width == LayoutParams.WRAP_CONTENT) || (lp.width == LayoutParams.MATCH_PARENT) || (lp.height == LayoutParams.WRAP_CONTENT) || (lp.height == LayoutParams.MATCH_PARENT)) {

                        childRight = MeasureSpec.getSize(widthMeasureSpec);
                        childBottom = MeasureSpec.getSize(heightMeasureSpec);

                    } else {

                        childRight = lp.x + lp.width;
                        childBottom = lp.y + lp.height;
                    }

                    maxWidth = Math.max(maxWidth, childRight);
                    maxHeight = Math.max(maxHeight, childBottom);
                }

            } catch (Exception ex) {
                Log.e(TAG_MODULE, TAG_CALLER + " - onMeasure" + " - " + SwingDebug.getExceptionShortMsg(ex));
                // A child whose params fail the cast stops the scan, so children after it are not
                // counted.
                break;
            }
        }

        // Account for padding
        int width = maxWidth + getPaddingLeft() + getPaddingRight();
        int height = maxHeight + getPaddingTop() + getPaddingBottom();

        // Check against our minimum height and width

        height = Math.max(height, getSuggestedMinimumHeight());
        width = Math.max(width, getSuggestedMinimumWidth());

        return new Point(width, height);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params sit at 0, 0 with wrap sizes, so measurement counts them at
        // the full spec size and layout gives them the container's measured size.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                try {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();

                    int childLeft = getPaddingLeft() + lp.x;
                    int childTop = getPaddingTop() + lp.y;

                    // Offsets are pixels from the padded top-left corner; unlike measurement, only
                    // lp.width decides here, so a wrap or match width gets the full measured size
                    // and any other gets exactly lp.width by lp.height.
                    if ((lp.width == LayoutParams.WRAP_CONTENT) || (lp.width == LayoutParams.MATCH_PARENT)) {
                        child.layout(childLeft, childTop, childLeft + getMeasuredWidth(), childTop + getMeasuredHeight());
                    } else {
                        child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
                    }
                } catch (Exception ex) {
                    Log.e(TAG_MODULE, TAG_CALLER + " - onLayout" + " - " + SwingDebug.getExceptionShortMsg(ex));
                }
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SwingStudioPlayerTabItemLayout.LayoutParams;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false lets children show their pressed state at once, without the delay that
        // ViewGroup's default of true asks for.
        return false;
    }

    /**
     * Child params carrying the x and y offset used by both measurement and layout;
     * checkLayoutParams accepts only this type.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int w, int h, int x1, int y1) {
            super(w, h);
            x = x1;
            y = y1;
        }
    }
}
