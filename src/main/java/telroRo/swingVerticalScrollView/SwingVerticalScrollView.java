/*
 * A vertical ScrollView that forwards each scroll position change to one optional listener after
 * ScrollView's own handling. Only onScrollChanged is forwarded; this class never reports scroll
 * start, end or deceleration.
 */
package telroRo.swingVerticalScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SwingVerticalScrollView extends ScrollView
{
    /**
     * Null until set; while null, scroll changes go through ScrollView alone.
     */
    private SwingScrollViewListener scrollViewListener = null;

    public SwingVerticalScrollView(Context context)
    {
        super(context);
    }

    public SwingVerticalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SwingVerticalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setScrollViewListener(SwingScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null)
        {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
