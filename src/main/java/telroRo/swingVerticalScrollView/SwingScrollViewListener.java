/*
 * Callback contract for scroll events from a view: position changes, scroll start and end, and the
 * start of deceleration.
 */
package telroRo.swingVerticalScrollView;

import android.view.View;

public interface SwingScrollViewListener
{
    void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);

    void onScrollStart(View scrollView, int x, int y);

    void onScrollEnd(View scrollView, int x, int y);

    void scrollViewWillBeginDecelerating();
}
