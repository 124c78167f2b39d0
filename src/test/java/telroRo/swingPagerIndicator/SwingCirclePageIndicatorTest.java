/*
 * Builds a form with two tab pages in the segmented style with a page indicator, then moves
 * between the pages by drag, segment tap and swipe. Touch is simulated with synthetic MotionEvent
 * sequences. The filled dot is found by drawing the indicator to a bitmap and scanning its pixels,
 * so the check covers what is painted rather than any internal index.
 */
package telroRo.swingPagerIndicator;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabButton;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabCollectionView;
import oblaVex.swingStudioPlayer.swingStudioPlayerTab.SwingStudioPlayerTabItemView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

/**
 * Native graphics mode makes draw() put real pixels in the bitmap, which filledDot needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwingCirclePageIndicatorTest {

    private SwingShellFixture app;

    @Before
    public void startShell() {
        app = SwingShellFixture.formShell();
    }

    @Test
    public void aFormWithTwoTabsScrollsItsTabsAndTheDotsFollowThePage() {
        // The model update switches on segments plus dots, and DETAILS is added as the second tab.
        // txtName sits at top 900, which makes the MAIN tab taller than the screen.
        app.execute("UPDATE sw_data_confModel SET tabPageStyle = 'SegmentedWithPageIndicator' WHERE confModel_ID = 20",
                "INSERT INTO sw_data_confTab (confTab_ID, confmodel_ID, label, tabName, orderNumber, screenMode, visible) VALUES (31, 20, 'Details', 'DETAILS', 2, 'portrait', 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, orderNumber) VALUES (40, 30, 'txtCode', 7, 'TextBox', 10, 10, 200, 30, 1)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, orderNumber) VALUES (41, 30, 'txtName', 8, 'TextBox', 10, 900, 200, 30, 2)",
                "INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, metaColumn_ID, component, left, top, width, height, orderNumber) VALUES (42, 31, 'txtCity', 9, 'TextBox', 10, 10, 200, 30, 1)");
        SwingStudioPlayerView form = app.openForm();
        SwingStudioPlayerTabCollectionView tabs = find(form, SwingStudioPlayerTabCollectionView.class);
        SwingCirclePageIndicator dots = find(form, SwingCirclePageIndicator.class);
        // The segment buttons share one parent, so child 1 of that parent is the DETAILS segment.
        ViewGroup segments = (ViewGroup) find(form, SwingStudioPlayerTabButton.class).getParent();
        assertEquals("Details", ((TextView) segments.getChildAt(1)).getText().toString());
        assertEquals(0, filledDot(dots));

        // the first tab is taller than the screen: a drag up scrolls it, and only up and down
        SwingStudioPlayerTabItemView main = tabs.tabAtIndex(0);
        // The drag moves 20 px right and 200 px up; the test expects the page to scroll only
        // vertically.
        drag(main, 150, 300, 170, 100);
        app.play();
        assertEquals(0, main.getScrollX());
        assertTrue(main.getScrollY() > 0);

        segments.getChildAt(1).performClick();
        app.play();
        assertEquals("DETAILS", form.getCurrentTabPageName());
        // Pages lie side by side one view width apart, so page 1 starts at scrollX equal to the
        // collection's width.
        assertEquals(tabs.getWidth(), tabs.getScrollX());
        assertEquals(1, filledDot(dots));

        // a swipe to the right brings the first tab back
        drag(tabs, 40, 200, 300, 200);
        app.play();
        assertEquals("MAIN", form.getCurrentTabPageName());
        assertEquals(0, filledDot(dots));
    }

    /**
     * Sends a down event, ten moves and an up event, spaced 20 ms apart. Each move is linearly
     * interpolated; for example, move 5 lies halfway from the start point to the end point.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Index of the dot drawn filled (opaque white), the others being faint. */
    private static int filledDot(SwingCirclePageIndicator dots) {
        // Renders the indicator at its current size into an ARGB bitmap, so a zero-sized view
        // would fail here.
        Bitmap shown = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(shown));
        int filled = -1;
        // Only the middle row of pixels is scanned, which cuts through every dot.
        int y = dots.getHeight() / 2;
        for (int x = 0, dot = -1; x < shown.getWidth(); x++) {
            boolean inDot = Color.alpha(shown.getPixel(x, y)) > 0;
            // A new dot starts at the first non-transparent pixel after a transparent one, or at x
            // = 0. Dots are therefore numbered from 0 in left-to-right order.
            if (inDot && (x == 0 || Color.alpha(shown.getPixel(x - 1, y)) == 0)) {
                dot++;
            }
            // Only a pixel exactly equal to opaque white marks the filled dot. If no such pixel is
            // found, the result stays -1.
            if (inDot && shown.getPixel(x, y) == Color.WHITE) {
                filled = dot;
            }
        }
        return filled;
    }
}
