/*
 * Decides whether a horizontal swipe pages this ViewPager or stays with the child views. On down
 * it records the X position. On a move past the touch slop it asks SwingControlMotionEventMethods
 * whether a child under the event handles it, and claims the drag only if none does.
 * mIsBeingDragged and isMoveMotionEventIntercepted are shared between onInterceptTouchEvent and
 * onTouchEvent. Page-change listeners are kept in a local list and reached only through one
 * internal listener that forwards every callback to them.
 */
package telroRo.swingViewPager;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import telroRo.SwingControlMotionEventMethods;

import swingMain.classes.SwingAppliData;

@SuppressWarnings("deprecation")
public class SwingViewPager extends ViewPager
{
    /**
     * True while this pager claims the current gesture; it is onInterceptTouchEvent's return value
     * and is read again by onTouchEvent.
     */
    private boolean mIsBeingDragged;
    /**
     * Set by every intercepted move and cleared by the next onTouchEvent, so it covers only the
     * move that follows an interception.
     */
    private boolean isMoveMotionEventIntercepted;
    private float mLastMotionX;
    /**
     * Minimum X travel in pixels before a move is treated as a possible swipe; it is read from
     * ViewConfiguration so it scales with screen density.
     */
    private int mTouchSlop;
    private boolean swipeDisabled;
    private SwingAppliData appliData;
    /**
     * Created lazily by addOnPageChangeListener and null until then.
     */
    private ArrayList<ViewPager.OnPageChangeListener> onPageChangelisteners;

    public SwingViewPager(Context context, SwingAppliData appliData)
    {
        super(context);
        this.mIsBeingDragged = false;
        this.isMoveMotionEventIntercepted = false;
        this.appliData = appliData;
        this.init();
    }

    private void init()
    {
        this.mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // addOnPageChangeListener is overridden to store listeners locally, so this internal
        // listener registered with the single-listener setter is their only source of page events.
        setOnPageChangeListener(new SwingViewPagerInternalPageChangeListener());
    }

    public void setAppliData(SwingAppliData appliData)
    {
        this.appliData = appliData;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        // Once disabled, nothing is intercepted, so children receive every event for the rest of
        // the view's life.
        if (this.swipeDisabled)
        {
            return false;
        }

        try
        {
            event.getY();
            final float x = event.getX();

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    mLastMotionX = x;
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    isMoveMotionEventIntercepted = true;

                    // If the slop were 24, a down at x=100 then a move to x=130 gives 30, which
                    // passes the check; a move to x=110 gives 10 and leaves the drag state as it
                    // was.
                    final int xDiff = (int) Math.abs(x - mLastMotionX);

                    if (xDiff > mTouchSlop)
                    {
                        // The drag is claimed only when no child under the event handles it, which
                        // lets scrollable children keep horizontal gestures.
                        mIsBeingDragged = !SwingControlMotionEventMethods.checkIfEventHandledByChildren(this, event, this.appliData.getShell().getShellMainView());
                    }

                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    mIsBeingDragged = false;
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    mIsBeingDragged = false;
                    break;
                }
            }

            // A move without a claimed drag returns before super, so ViewPager's own drag
            // detection never sees that move.
            if (!mIsBeingDragged && event.getAction() == MotionEvent.ACTION_MOVE)
            {
                return false;
            }

            final boolean isDraggedX = super.onInterceptTouchEvent(event);

            // On down the result from super becomes the drag state, and any later false from super
            // clears it.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mIsBeingDragged = isDraggedX;
            }

            if (!isDraggedX)
            {
                mIsBeingDragged = false;
            }
        }
        catch (Exception e)
        {
            Log.e("SwingMobile", "[SwingViewPager]{onInterceptTouchEvent}", e);
        }

        return mIsBeingDragged;
    }

    public void disableSwipe()
    {
        // After the fake drag starts, the flag makes onInterceptTouchEvent return false for every
        // later event, and nothing here clears it.
        this.beginFakeDrag();
        this.swipeDisabled = true;
    }

    @Override
    public void setCurrentItem(final int item, final boolean smoothScroll)
    {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        final boolean eventGotHandled = super.onTouchEvent(event);

        // A move event seen by onInterceptTouchEvent() without starting a
        // drag is reported as not handled.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !this.mIsBeingDragged && this.isMoveMotionEventIntercepted)
        {
            this.isMoveMotionEventIntercepted = false;
            return false;
        }

        // Cleared on every path so a stale flag cannot affect a later move.
        this.isMoveMotionEventIntercepted = false;

        return eventGotHandled;
    }

    @Override
    public void addOnPageChangeListener(final ViewPager.OnPageChangeListener listener)
    {
        // Duplicates are not filtered, so a listener added twice is called twice for each event.
        if (this.onPageChangelisteners == null)
        {
            this.onPageChangelisteners = new ArrayList<>();
        }

        this.onPageChangelisteners.add(listener);
    }

    /**
     * Forwards each callback to the stored listeners in the order they were added; while the list
     * is null, callbacks do nothing.
     */
    private class SwingViewPagerInternalPageChangeListener implements ViewPager.OnPageChangeListener
    {
        public void onPageScrollStateChanged(final int state)
        {
            if (SwingViewPager.this.onPageChangelisteners != null)
            {
                for (final ViewPager.OnPageChangeListener listener : SwingViewPager.this.onPageChangelisteners)
                {
                    listener.onPageScrollStateChanged(state);
                }
            }
        }

        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
        {
            if (SwingViewPager.this.onPageChangelisteners != null)
            {
                for (final ViewPager.OnPageChangeListener listener : SwingViewPager.this.onPageChangelisteners)
                {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        public void onPageSelected(final int position)
        {
            if (SwingViewPager.this.onPageChangelisteners != null)
            {
                for (final ViewPager.OnPageChangeListener listener : SwingViewPager.this.onPageChangelisteners)
                {
                    listener.onPageSelected(position);
                }
            }
        }
    }
}
