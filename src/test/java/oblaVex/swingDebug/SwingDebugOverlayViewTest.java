/*
 * Builds a real window with the debug overlay as its child, feeds it memory figures, then draws
 * the window into a bitmap canvas whose drawText is overridden to capture strings. This checks
 * that the overlay draws exactly two text lines, and it checks the format of the first one.
 */
package oblaVex.swingDebug;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwingDebugOverlayViewTest {

    @Test
    public void theOverlayDrawsItsTwoMemoryLines() {
        // Drawn as the renderer draws a window's views: a view that will not draw only has its children drawn
        FrameLayout window = new FrameLayout(RuntimeEnvironment.getApplication());
        SwingDebugOverlayView overlay = new SwingDebugOverlayView(RuntimeEnvironment.getApplication());
        window.addView(overlay);
        // The arguments appear in the first line as allocated 3.00MB, total 8.00MB and 5.00MB
        // free, in that order.
        overlay.updateMemoryDisplay(3, 8, 5);
        // EXACTLY specs give the window a fixed 600 by 100 size, and layout places the overlay
        // inside it before it is drawn.
        window.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 600, 100);

        List<String> drawn = new ArrayList<>();
        window.draw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // Only drawText calls are recorded, so other drawing, such as backgrounds, does not count
        // toward the two lines.
        assertEquals(2, drawn.size());
        assertEquals("debug.heap native: allocated 3.00MB / 8.00MB (5.00MB free)", drawn.get(0));
    }
}
