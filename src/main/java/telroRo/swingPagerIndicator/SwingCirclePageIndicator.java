/*
 * Draws one dot per pager page and a filled dot for the current page, laid out along the long axis
 * and centred on the other. The constructors prepare three paints and a dot radius derived from
 * the requested height. setViewPager binds a pager, optionally registering this view as its
 * listener, and reads the starting page. onMeasure sizes the view from the page count and radius,
 * and onDraw places the dots. The three listener callbacks share currentPage, pageOffset and
 * scrollState, and each repaint reads them.
 */
package telroRo.swingPagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import oblaVex.swingUITheme.SwingUITheme;

/**
 * Row of dots, one per page of a ViewPager, with the current page filled. The filled dot follows
 * the scroll offset while the pager moves. The selectors that forward the pager events themselves
 * bind it with setViewPager(pager, false) and call the OnPageChangeListener methods directly.
 */
public class SwingCirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Inside of every page dot; paintStroke outlines each dot and paintFill paints the
     * current-page dot over them.
     */
    private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private int currentPage;
    /**
     * Fraction of the way from currentPage towards the next page, as reported by onPageScrolled; 0
     * when settled.
     */
    private float pageOffset;
    /**
     * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE, so onPageSelected moves the dot before
     * any scroll state has been reported.
     */
    private int scrollState;
    private int orientation = HORIZONTAL;
    private boolean centered = true;

    /**
     * @param fillColor  colour of the dot of the current page.
     * @param heightPx  height of the indicator: the dots are sized from it.
     */
    public SwingCirclePageIndicator(Context context, int fillColor, int heightPx)
    {
        super(context);
        // Defaults are translucent white: alpha 80 for the page dots, 160 for their outline.
        initPaints(fillColor, Color.argb(80, 255, 255, 255), Color.argb(160, 255, 255, 255));
        initRadius(heightPx);
    }

    /**
     * Same as above, the dot colours coming from the "PagePanel" control of the theme.
     */
    public SwingCirclePageIndicator(Context context, int fillColor, int heightPx, SwingUITheme uiTheme)
    {
        super(context);
        int selectedColor = fillColor;
        int pageColor = Color.argb(80, 255, 255, 255);
        int strokeColor = Color.argb(160, 255, 255, 255);
        // Each theme colour overrides its default only when the theme resolves it; a null theme
        // keeps all three defaults.
        if (uiTheme != null)
        {
            Integer themeColor = uiTheme.getParameterAsUIColor("PagePanel", "PageIndicator.Selected.Color");
            if (themeColor != null) selectedColor = themeColor;
            themeColor = uiTheme.getParameterAsUIColor("PagePanel", "PageIndicator.Color");
            if (themeColor != null) pageColor = themeColor;
            themeColor = uiTheme.getParameterAsUIColor("PagePanel", "PageIndicator.Stroke.Color");
            if (themeColor != null) strokeColor = themeColor;
        }
        initPaints(selectedColor, pageColor, strokeColor);
        initRadius(heightPx);
    }

    private void initPaints(int selectedColor, int pageColor, int strokeColor)
    {
        paintPageFill.setStyle(Paint.Style.FILL);
        paintPageFill.setColor(pageColor);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(strokeColor);
        // The outline is one dp wide, but never thinner than 1 px.
        paintStroke.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(selectedColor);
    }

    private void initRadius(int heightPx)
    {
        // A dot takes a quarter of the height, never less than 3dp.
        float minRadius = 3f * getResources().getDisplayMetrics().density;
        // Example: heightPx 40 gives radius 10; at density 2 the floor is 6 px, so heightPx 16
        // (quarter 4) still gives radius 6.
        radius = Math.max(minRadius, heightPx / 4f);
        // measureShort later honours this through getSuggestedMinimumHeight, so the view is never
        // shorter than heightPx when not sized exactly.
        setMinimumHeight(heightPx);
    }

    public void setOrientation(int orientation)
    {
        // Any value other than VERTICAL falls back to HORIZONTAL.
        this.orientation = (orientation == VERTICAL) ? VERTICAL : HORIZONTAL;
        requestLayout();
    }

    public void setCentered(boolean centered)
    {
        this.centered = centered;
        invalidate();
    }

    public void setViewPager(ViewPager view)
    {
        setViewPager(view, true);
    }

    /**
     * @param registerListener  false when the caller already listens to the pager and forwards
     *                          the page events to this indicator.
     */
    public void setViewPager(ViewPager view, boolean registerListener)
    {
        // Rebinding the same pager returns here, so the listener is not added twice and the page
        // is not re-read.
        if (viewPager == view)
        {
            return;
        }
        if (viewPager != null)
        {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        if (viewPager != null)
        {
            if (registerListener)
            {
                viewPager.addOnPageChangeListener(this);
            }
            // Syncs the dot with the pager immediately instead of waiting for its first page
            // event.
            currentPage = viewPager.getCurrentItem();
        }
        pageOffset = 0;
        invalidate();
    }

    private int getPageCount()
    {
        if (viewPager == null)
        {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // No pager or no adapter counts as zero pages, which makes onDraw draw nothing.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0)
        {
            return;
        }
        // Clamps the page when the adapter now has fewer pages than the last reported position.
        if (currentPage >= count)
        {
            currentPage = count - 1;
        }

        int longSize, longPaddingBefore, longPaddingAfter, shortPaddingBefore;
        if (orientation == HORIZONTAL)
        {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        }
        else
        {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Dots are spaced by three radii, centred on the other axis.
        float threeRadius = radius * 3;
        float shortOffset = (orientation == HORIZONTAL)
                ? (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop()
                : (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
        // Fallback when the view has no usable size yet: the dot centre sits one radius past the
        // leading padding.
        if (shortOffset <= 0)
        {
            shortOffset = shortPaddingBefore + radius;
        }
        float longOffset = longPaddingBefore + radius;
        if (centered)
        {
            // Example: width 200, no padding, radius 5, 4 pages: longOffset = 5 + 100 - 30 = 75,
            // so dot centres fall at 75, 90, 105 and 120.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * threeRadius) / 2.0f);
        }

        float pageFillRadius = radius;
        if (paintStroke.getStrokeWidth() > 0)
        {
            // The fill stops at the inner edge of the centred outline; since initPaints always
            // sets a width of at least 1 px, the outline below is always drawn.
            pageFillRadius -= paintStroke.getStrokeWidth() / 2.0f;
        }

        float dX, dY;
        for (int i = 0; i < count; i++)
        {
            float drawLong = longOffset + (i * threeRadius);
            if (orientation == HORIZONTAL)
            {
                dX = drawLong;
                dY = shortOffset;
            }
            else
            {
                dX = shortOffset;
                dY = drawLong;
            }
            // A fully transparent page colour skips the fill call.
            if (paintPageFill.getAlpha() > 0)
            {
                canvas.drawCircle(dX, dY, pageFillRadius, paintPageFill);
            }
            if (pageFillRadius != radius)
            {
                canvas.drawCircle(dX, dY, radius, paintStroke);
            }
        }

        // The filled dot slides between two pages with the scroll offset
        float cx = (currentPage + pageOffset) * threeRadius;
        // Example: page 1 with offset 0.5 and radius 5 gives cx 22.5, halfway between the dots at
        // 15 and 30 from longOffset.
        if (orientation == HORIZONTAL)
        {
            dX = longOffset + cx;
            dY = shortOffset;
        }
        else
        {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        canvas.drawCircle(dX, dY, radius, paintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (orientation == HORIZONTAL)
        {
            setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
        }
        else
        {
            setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
        }
    }

    private int measureLong(int measureSpec)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Without a pager there is no count to size from, so the spec size is taken as is.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null)
        {
            return specSize;
        }
        int count = getPageCount();
        int padding = (orientation == HORIZONTAL) ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // Count diameters plus count - 1 one-radius gaps, matching the three-radius spacing in
        // onDraw, plus 1 px. Example: 4 pages, radius 5, no padding gives 40 + 15 + 1 = 56.
        int result = (int) (padding + (count * 2 * radius) + (count - 1) * radius + 1);
        if (specMode == MeasureSpec.AT_MOST)
        {
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureShort(int measureSpec)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY)
        {
            return specSize;
        }
        int padding = (orientation == HORIZONTAL) ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        // One diameter plus padding plus 1 px, raised to the suggested minimum set in initRadius.
        int result = Math.max((int) (2 * radius + padding + 1), (orientation == HORIZONTAL) ? getSuggestedMinimumHeight() : getSuggestedMinimumWidth());
        if (specMode == MeasureSpec.AT_MOST)
        {
            result = Math.min(result, specSize);
        }
        return result;
    }

    // ViewPager.OnPageChangeListener -------------------------------------------------------------
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Position is the page on the leading side of the visible pair, so position plus offset
        // moves the filled dot continuously.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position)
    {
        // While the pager is dragged, onPageScrolled already moves the dot.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE)
        {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Read by onPageSelected to decide whether to jump the dot.
        scrollState = state;
    }
}
