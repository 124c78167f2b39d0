/*
 * A ScrollView that forwards every scroll-position change to one optional SwingScrollViewListener,
 * passing itself with the new and old offsets so a listener can compute how far and which way the
 * content moved.
 */
package oblaVex.swingUtils.swingUIComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SwingScrollView extends ScrollView {
    //
    // Interfaces and Delegates
    //
    private SwingScrollViewListener scrollViewListener;

    //
    // Constructors
    //

    public SwingScrollView(Context context) {
        super(context);
    }

    public SwingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //
    // Reception of the events
    //

    public void setScrollViewListener(SwingScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The superclass runs first so the view's own scroll handling is done before the listener
        // hears of it; with no listener set, nothing else happens.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.scrollViewDidScroll(this, x, y, oldX, oldY);
        }
    }
}
