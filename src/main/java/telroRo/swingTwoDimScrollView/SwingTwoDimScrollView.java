/*
 * Scrolls a single child in both directions by combining vertical and horizontal scroll view
 * behaviour inside a FrameLayout. Measuring lets the child grow without limit on both axes, and
 * optionally stretches it to the viewport. Every offset change goes through the clamping scrollTo,
 * so drags, flings, smooth scrolls and layout passes all stay inside a range derived from the
 * child's laid-out size plus margins. Touches pass from onInterceptTouchEvent, which decides when
 * a move crosses the touch slop, into onTouchEvent, which drags, tracks velocity and starts a
 * fling on release. Flings and smooth scrolls share one OverScroller that a posted frame runnable
 * advances, and scrollInProgress ties drag start, fling and animation end together so the listener
 * gets one onScrollEnd per motion.
 */
package telroRo.swingTwoDimScrollView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import telroRo.swingVerticalScrollView.SwingScrollViewListener;

import swingMain.classes.SwingAppliData;

/**
 * Scroll view in both directions holding one child: the logic of ScrollView and
 * HorizontalScrollView merged in one FrameLayout. Touch and fling scrolling can be turned off per
 * axis, or completely with setEnableUserActions(false); scrollTo and smoothScrollTo always work,
 * on every axis, within the child's extent.
 * The optional SwingScrollViewListener hears every offset change, the start of a drag, the start
 * of a fling, and the end of a motion (drag without fling, fling, or smoothScrollTo).
 */
public class SwingTwoDimScrollView extends FrameLayout
{
    /**
     * Marks that no finger is tracked; it is set on up and cancel, and a move seen while it holds
     * is skipped because no pointer index matches it.
     */
    private static final int INVALID_POINTER = -1;
    /**
     * Duration in milliseconds of every smoothScrollBy animation, whatever the distance.
     */
    private static final int SMOOTH_SCROLL_DURATION = 250;

    private SwingAppliData appliData;
    private String name;
    private SwingScrollViewListener scrollViewListener = null;

    /**
     * Read by onMeasure; the setter requests a new layout when it changes.
     */
    private boolean fillViewport = false;
    /**
     * Checked first in both touch handlers; it has no effect on scrollTo or smoothScrollTo.
     */
    private boolean enableUserActions = true;
    /**
     * Per-axis switch for finger input only: when false, the axis cannot cross the slop, adds no
     * drag delta and gives zero fling velocity.
     */
    private boolean horizontalScrollingEnabled = true;
    private boolean verticalScrollingEnabled = true;

    /**
     * Shared by fling and smoothScrollBy; each of them calls stopAnimation before starting, so
     * only one motion drives it at a time.
     */
    private final OverScroller scroller;
    /**
     * Obtained on a down, or lazily in onTouchEvent, and recycled on up, on cancel or when user
     * actions are turned off, so it is null between gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * Distance in pixels a finger must move on an enabled, overflowing axis before a drag starts.
     */
    private final int touchSlop;
    /**
     * Per-axis release speeds below this, in pixels per second, are dropped to zero instead of
     * flinging.
     */
    private final int minimumVelocity;
    private final int maximumVelocity;

    /**
     * True while the finger owns the scrolling; while it is set, finishScroll does nothing, so
     * onScrollEnd waits for the release.
     */
    private boolean isBeingDragged = false;
    /**
     * True from the start of a drag, fling or smooth scroll until onScrollEnd has been sent.
     */
    private boolean scrollInProgress = false;
    /**
     * True while scrollAnimation is posted or running; a down uses it to tell that it caught a
     * moving scroll.
     */
    private boolean animating = false;
    /**
     * Last finger position already applied to the offset; during a drag it advances only by the
     * whole pixels scrolled, so fractions carry over to the next move.
     */
    private float lastMotionX, lastMotionY;
    private int activePointerId = INVALID_POINTER;

    // Drives the scroller of a fling or a smooth scroll, one step per animation frame.
    private final Runnable scrollAnimation = new Runnable()
    {
        @Override
        public void run()
        {
            // Returns false when the scroller has already finished, in which case the motion is
            // closed right away.
            if (scroller.computeScrollOffset())
            {
                // scrollTo clamps, so a range that shrank during the animation cannot push the
                // offset outside the child.
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                if (!scroller.isFinished())
                {
                    // Reposting itself gives one step per frame until the scroller reports that it
                    // is finished.
                    postOnAnimation(this);
                    return;
                }
            }
            // Cleared before finishScroll because a scroll the listener starts from onScrollEnd
            // sets it back to true, and clearing it afterwards would lose that.
            animating = false;
            finishScroll();
        }
    };


    // Constructors ----------------------------------------------------------------------------------------------------
    public SwingTwoDimScrollView(Context context, SwingAppliData appliData)
    {
        super(context);
        this.appliData = appliData;
        this.scroller = new OverScroller(context);
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // Drawing stays enabled so the view's own draw pass runs, which is where scroll bars and
        // fading edges are drawn.
        setWillNotDraw(false);
        // The slop and fling limits come from the platform, scaled to the screen density.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }


    // Properties ------------------------------------------------------------------------------------------------------
    /**
     * Name used only to tell the scroll views apart while debugging.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Only one listener is kept, so a later call replaces it. Passing null stops the reports.
     */
    public void setScrollViewListener(SwingScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * When true, a child smaller than the viewport is stretched to the viewport in both axes.
     */
    public void setFillViewport(boolean fillViewport)
    {
        // Layout is requested only on a real change, since onMeasure is where the flag takes
        // effect.
        if (this.fillViewport != fillViewport)
        {
            this.fillViewport = fillViewport;
            requestLayout();
        }
    }

    public boolean isFillViewport()
    {
        return fillViewport;
    }

    /**
     * When false the view takes no touch at all (its children still get them). Programmatic
     * scrolling keeps working.
     */
    public void setEnableUserActions(boolean enableUserActions)
    {
        this.enableUserActions = enableUserActions;
        if (!enableUserActions)
        {
            // The next gesture starts fresh; finishScroll is not called, so this call itself sends
            // no onScrollEnd.
            isBeingDragged = false;
            recycleVelocityTracker();
        }
    }

    public void enableHorizontalScrolling()
    {
        horizontalScrollingEnabled = true;
    }

    /**
     * Only finger drags and flings on this axis stop; scrollTo and smoothScrollTo still move it.
     */
    public void disableHorizontalScrolling()
    {
        horizontalScrollingEnabled = false;
    }

    public void enableVerticalScrolling()
    {
        verticalScrollingEnabled = true;
    }

    public void disableVerticalScrolling()
    {
        verticalScrollingEnabled = false;
    }


    // Measure and layout ----------------------------------------------------------------------------------------------
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec)
    {
        // The child may be as big as it wants in both directions. The viewport size goes along as
        // a hint for MATCH_PARENT children.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentWidthMeasureSpec) - getPaddingLeft() - getPaddingRight()), MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - getPaddingTop() - getPaddingBottom()), MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
    {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // As in measureChild, the hint is the viewport minus padding, here also minus the child's
        // margins and the space the caller reports as used, floored at 0.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentWidthMeasureSpec) - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin - widthUsed), MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(parentHeightMeasureSpec) - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin - heightUsed), MeasureSpec.UNSPECIFIED);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // FrameLayout measures this view and the child first, through the overridden
        // measureChildWithMargins, so the child takes its natural size; the code below can only
        // enlarge it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without fillViewport, the child keeps its natural size even when it is smaller than the
        // viewport.
        if (!fillViewport || getChildCount() == 0)
        {
            return;
        }

        View child = getChildAt(0);
        // A GONE child takes no space, so there is nothing to stretch.
        if (child.getVisibility() == GONE)
        {
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        ViewGroup.LayoutParams params = child.getLayoutParams();
        int marginH = 0, marginV = 0;
        if (params instanceof MarginLayoutParams)
        {
            MarginLayoutParams lp = (MarginLayoutParams) params;
            marginH = lp.leftMargin + lp.rightMargin;
            marginV = lp.topMargin + lp.bottomMargin;
        }
        // The space the child could fill is the measured size minus padding and the child's own
        // margins. Example: width 400, padding 10+10 and margins 5+5 give 370.
        int viewportWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - marginH;
        int viewportHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - marginV;

        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        boolean remeasure = false;
        // With an UNSPECIFIED spec the measured size is no real bound, so that axis is not
        // stretched. Each axis only grows: a child 300 wide in a 370 viewport becomes 370, while
        // one 500 wide stays 500.
        if (widthMode != MeasureSpec.UNSPECIFIED && childWidth < viewportWidth)
        {
            childWidth = viewportWidth;
            remeasure = true;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && childHeight < viewportHeight)
        {
            childHeight = viewportHeight;
            remeasure = true;
        }
        if (remeasure)
        {
            // Both axes are remeasured EXACTLY, so the axis that was not stretched keeps its own
            // measured size.
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // FrameLayout positions the child first; the clamp below needs the child's new width and
        // height, which are only known after that.
        super.onLayout(changed, left, top, right, bottom);
        // Keep the offset inside the (possibly new) extent of the child
        scrollTo(getScrollX(), getScrollY());
    }


    // Scrolling -------------------------------------------------------------------------------------------------------
    private int getScrollRangeX()
    {
        if (getChildCount() == 0)
        {
            return 0;
        }
        // The largest X offset is the child width plus horizontal margins minus the inner width,
        // never negative. Example: a child 800 wide with no margins in a view 400 wide with
        // padding 10+10 gives 800 - 380 = 420.
        return Math.max(0, getChildExtentX() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int getScrollRangeY()
    {
        if (getChildCount() == 0)
        {
            return 0;
        }
        // The same rule applies vertically; a child no taller than the inner height gives 0, which
        // turns off dragging and flinging on that axis.
        return Math.max(0, getChildExtentY() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private int getChildExtentX()
    {
        View child = getChildAt(0);
        // Uses the laid-out width rather than the measured one, so ranges follow the last layout
        // pass.
        int extent = child.getWidth();
        if (child.getLayoutParams() instanceof MarginLayoutParams)
        {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            extent += lp.leftMargin + lp.rightMargin;
        }
        return extent;
    }

    private int getChildExtentY()
    {
        View child = getChildAt(0);
        int extent = child.getHeight();
        if (child.getLayoutParams() instanceof MarginLayoutParams)
        {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            extent += lp.topMargin + lp.bottomMargin;
        }
        return extent;
    }

    private static int clamp(int value, int max)
    {
        // Pins the value into 0..max, and a max of 0 or less always gives 0. Example: clamp(-5,
        // 420) = 0, clamp(500, 420) = 420, clamp(500, 0) = 0.
        if (value < 0 || max <= 0)
        {
            return 0;
        }
        return Math.min(value, max);
    }

    /**
     * Moves to the offset, clamped to the child's extent. It works whether or not scrolling is
     * enabled for the axis.
     */
    @Override
    public void scrollTo(int x, int y)
    {
        // Without a child the call is ignored and the offset stays where it is.
        if (getChildCount() > 0)
        {
            x = clamp(x, getScrollRangeX());
            y = clamp(y, getScrollRangeY());
            if (x != getScrollX() || y != getScrollY())
            {
                super.scrollTo(x, y);
            }
        }
    }

    /**
     * Scrolls with an animation to the offset (clamped). onScrollEnd is sent when it arrives.
     */
    public final void smoothScrollTo(int x, int y)
    {
        // Passes the distance from the current offset, so the target is clamped in smoothScrollBy.
        smoothScrollBy(x - getScrollX(), y - getScrollY());
    }

    public final void smoothScrollBy(int dx, int dy)
    {
        if (getChildCount() == 0)
        {
            return;
        }
        // The target is clamped first so the animation ends exactly at a reachable offset.
        // Example: offset 100, dy 500 and range 420 give target 420 and a scroll of 320.
        int targetX = clamp(getScrollX() + dx, getScrollRangeX());
        int targetY = clamp(getScrollY() + dy, getScrollRangeY());
        // Any running fling or smooth scroll is aborted without finishScroll and scrollInProgress
        // stays true, so the listener gets one onScrollEnd for the combined motion.
        stopAnimation();
        scrollInProgress = true;
        // Even a zero distance animates for the full duration and then sends onScrollEnd.
        scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY(), SMOOTH_SCROLL_DURATION);
        startAnimation();
    }

    private void fling(int velocityX, int velocityY)
    {
        if (getChildCount() == 0)
        {
            return;
        }
        stopAnimation();
        scrollInProgress = true;
        // Velocities are in pixels per second and the caller has already flipped their sign; the
        // bounds 0..range stop the fling at the edges with no overscroll.
        scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getScrollRangeX(), 0, getScrollRangeY());
        startAnimation();
    }

    private void startAnimation()
    {
        animating = true;
        // Removing first keeps at most one pending copy of the runnable, whatever was posted
        // before.
        removeCallbacks(scrollAnimation);
        postOnAnimation(scrollAnimation);
    }

    private void stopAnimation()
    {
        if (!scroller.isFinished())
        {
            scroller.abortAnimation();
        }
        // The view keeps its current offset, because the runnable that would copy the scroller's
        // position into it is removed here.
        if (animating)
        {
            animating = false;
            removeCallbacks(scrollAnimation);
        }
    }

    /**
     * Closes the current motion: the listener hears onScrollEnd once.
     */
    private void finishScroll()
    {
        // Skipped while a finger is still dragging; once the flag is cleared, repeated calls do
        // nothing.
        if (scrollInProgress && !isBeingDragged)
        {
            scrollInProgress = false;
            if (scrollViewListener != null)
            {
                scrollViewListener.onScrollEnd(this, getScrollX(), getScrollY());
            }
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        super.onScrollChanged(x, y, oldx, oldy);
        // Every offset change reaches the listener, whether it comes from a drag, an animation, a
        // layout clamp or a direct scrollTo call.
        if (scrollViewListener != null)
        {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removes the posted frame callback so no animation step runs while detached; no
        // onScrollEnd is sent.
        stopAnimation();
    }


    // Touch -----------------------------------------------------------------------------------------------------------
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false lets the children receive every event of the gesture.
        if (!enableUserActions)
        {
            return false;
        }

        final int action = ev.getActionMasked();
        // Once a drag has started, moves are taken without further checks, so the child no longer
        // sees them.
        if (action == MotionEvent.ACTION_MOVE && isBeingDragged)
        {
            return true;
        }

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                // The tracker starts on the down, so a drag detected later here already has the
                // history a fling needs.
                initOrResetVelocityTracker();
                velocityTracker.addMovement(ev);
                // A touch during a fling catches the content
                isBeingDragged = animating;
                if (animating)
                {
                    stopAnimation();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // A move with no tracked pointer is ignored.
                if (activePointerId == INVALID_POINTER)
                {
                    break;
                }
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1)
                {
                    break;
                }
                float x = ev.getX(pointerIndex);
                float y = ev.getY(pointerIndex);
                // startDrag stores this position, so the drag deltas in onTouchEvent start where
                // the slop was crossed, not at the down point.
                if (crossesTouchSlop(x, y))
                {
                    startDrag(x, y);
                }
                if (velocityTracker != null)
                {
                    velocityTracker.addMovement(ev);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER;
                // A drag that ends on this path closes the motion here, without a fling.
                if (isBeingDragged)
                {
                    isBeingDragged = false;
                    finishScroll();
                }
                recycleVelocityTracker();
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent, and the children then
        // receive a cancel.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false on a down also means no later events of that gesture arrive here.
        if (!enableUserActions || getChildCount() == 0)
        {
            return false;
        }

        // Created here when the intercept path left none, so every event of the gesture is
        // tracked.
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (animating)
                {
                    // Catch the content: the drag that may follow continues the same motion
                    stopAnimation();
                }
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // INVALID_POINTER also yields -1 here, so the move is skipped.
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1)
                {
                    break;
                }
                float x = ev.getX(pointerIndex);
                float y = ev.getY(pointerIndex);
                if (!isBeingDragged && crossesTouchSlop(x, y))
                {
                    startDrag(x, y);
                }
                if (isBeingDragged)
                {
                    // A disabled axis contributes 0, so a diagonal drag moves only the enabled
                    // axis. The delta is the old position minus the new one, so a finger moving
                    // left by 30 pixels scrolls the content right by 30.
                    int deltaX = horizontalScrollingEnabled ? (int) (lastMotionX - x) : 0;
                    int deltaY = verticalScrollingEnabled ? (int) (lastMotionY - y) : 0;
                    if (deltaX != 0)
                    {
                        // Only the whole pixels applied are consumed: with lastMotionX 100 and x
                        // 89.6, deltaX is (int) 10.4 = 10 and lastMotionX becomes 90, keeping 0.4
                        // for the next move.
                        lastMotionX -= deltaX;
                    }
                    if (deltaY != 0)
                    {
                        lastMotionY -= deltaY;
                    }
                    // scrollTo clamps, so pushing past an edge leaves the offset there while the
                    // last position still advances.
                    scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if (isBeingDragged)
                {
                    // Units of 1000 give pixels per second, capped at maximumVelocity in
                    // magnitude.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocityX = horizontalScrollingEnabled ? (int) velocityTracker.getXVelocity(activePointerId) : 0;
                    int velocityY = verticalScrollingEnabled ? (int) velocityTracker.getYVelocity(activePointerId) : 0;
                    // Each axis is judged on its own: if the minimum were 50, a speed of 30 would
                    // become 0 while the other axis could still fling.
                    if (Math.abs(velocityX) < minimumVelocity)
                    {
                        velocityX = 0;
                    }
                    if (Math.abs(velocityY) < minimumVelocity)
                    {
                        velocityY = 0;
                    }
                    // Cleared before fling or finishScroll, since finishScroll sends nothing while
                    // a drag is flagged.
                    isBeingDragged = false;
                    // A fling starts only if an axis that has velocity can actually scroll;
                    // otherwise the drag ends here with onScrollEnd.
                    if ((velocityX != 0 && getScrollRangeX() > 0) || (velocityY != 0 && getScrollRangeY() > 0))
                    {
                        if (scrollViewListener != null)
                        {
                            scrollViewListener.scrollViewWillBeginDecelerating();
                        }
                        // The listener may already have started a smooth scroll: it is posted,
                        // so it replaces the fling when it runs.
                        fling(-velocityX, -velocityY);
                    }
                    else
                    {
                        finishScroll();
                    }
                }
                else if (scrollInProgress && !animating)
                {
                    // A fling was caught by the finger and released without dragging
                    finishScroll();
                }
                // Reset only after the velocities are read, because getXVelocity and getYVelocity
                // need the active pointer id.
                activePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                isBeingDragged = false;
                // If an animation is still running, it sends onScrollEnd itself when it finishes.
                if (!animating)
                {
                    finishScroll();
                }
                activePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // The new finger takes over, and its position becomes the reference so the content
                // does not jump toward it.
                int index = ev.getActionIndex();
                lastMotionX = ev.getX(index);
                lastMotionY = ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return true;
    }

    private boolean crossesTouchSlop(float x, float y)
    {
        // An axis counts only if touch scrolling is on for it and the child overflows it, so a
        // move along an axis that cannot scroll leaves the touch to the children.
        boolean horizontal = horizontalScrollingEnabled && getScrollRangeX() > 0 && Math.abs(x - lastMotionX) > touchSlop;
        boolean vertical = verticalScrollingEnabled && getScrollRangeY() > 0 && Math.abs(y - lastMotionY) > touchSlop;
        return horizontal || vertical;
    }

    private void startDrag(float x, float y)
    {
        // A second call in the same gesture does nothing, so onScrollStart is sent once per drag.
        if (isBeingDragged)
        {
            return;
        }
        isBeingDragged = true;
        lastMotionX = x;
        lastMotionY = y;
        ViewParent parent = getParent();
        if (parent != null)
        {
            // Stops ancestors, such as an outer scroll container, from taking the gesture away now
            // that this view is scrolling.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        scrollInProgress = true;
        if (scrollViewListener != null)
        {
            scrollViewListener.onScrollStart(this, getScrollX(), getScrollY());
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev)
    {
        // Nothing changes unless the lifted pointer is the active one.
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId)
        {
            // The other finger becomes the active one
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = ev.getX(newPointerIndex);
            lastMotionY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null)
            {
                // Clearing keeps the two fingers' paths from being mixed into one velocity.
                velocityTracker.clear();
            }
        }
    }

    private void initOrResetVelocityTracker()
    {
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        else
        {
            // Reused within a gesture instead of being obtained again.
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker()
    {
        if (velocityTracker != null)
        {
            // recycle hands the tracker back to the platform, so the field is nulled and the next
            // gesture obtains a new one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    // Scroll bars -----------------------------------------------------------------------------------------------------
    @Override
    protected int computeHorizontalScrollRange()
    {
        int viewportWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (getChildCount() == 0)
        {
            return viewportWidth;
        }
        // The bar range is the larger of the inner width and the child's extent, so a child that
        // fits gives extent equal to range and a bar with no room to move. Example: range 800,
        // extent 380.
        return Math.max(viewportWidth, getChildExtentX());
    }

    @Override
    protected int computeHorizontalScrollOffset()
    {
        return Math.max(0, getScrollX());
    }

    @Override
    protected int computeHorizontalScrollExtent()
    {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected int computeVerticalScrollRange()
    {
        int viewportHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (getChildCount() == 0)
        {
            return viewportHeight;
        }
        return Math.max(viewportHeight, getChildExtentY());
    }

    @Override
    protected int computeVerticalScrollOffset()
    {
        return Math.max(0, getScrollY());
    }

    @Override
    protected int computeVerticalScrollExtent()
    {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected float getLeftFadingEdgeStrength()
    {
        if (getChildCount() == 0)
        {
            return 0.0f;
        }
        int length = getHorizontalFadingEdgeLength();
        // Strength rises linearly over the fading-edge length: scrolled 20 with a length of 40
        // gives 0.5, and at 40 or more it is 1.
        return getScrollX() < length ? getScrollX() / (float) length : 1.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength()
    {
        if (getChildCount() == 0)
        {
            return 0.0f;
        }
        int length = getHorizontalFadingEdgeLength();
        // span is the distance still scrollable to the right; at the end of the range it is 0 and
        // the edge fades out.
        int span = getScrollRangeX() - getScrollX();
        return span < length ? Math.max(0, span) / (float) length : 1.0f;
    }

    @Override
    protected float getTopFadingEdgeStrength()
    {
        if (getChildCount() == 0)
        {
            return 0.0f;
        }
        int length = getVerticalFadingEdgeLength();
        // The same linear rule applies to the top edge, based on the vertical offset.
        return getScrollY() < length ? getScrollY() / (float) length : 1.0f;
    }

    @Override
    protected float getBottomFadingEdgeStrength()
    {
        if (getChildCount() == 0)
        {
            return 0.0f;
        }
        int length = getVerticalFadingEdgeLength();
        int span = getScrollRangeY() - getScrollY();
        // Math.max keeps the strength at 0 if the range has shrunk below the current offset before
        // the next clamp.
        return span < length ? Math.max(0, span) / (float) length : 1.0f;
    }
}
