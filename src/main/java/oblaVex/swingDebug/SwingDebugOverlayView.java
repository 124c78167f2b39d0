/*
 * Draws two red text lines inside the overlay window, one for native-heap use and one for
 * Java-runtime memory. updateMemoryDisplay is called from a background thread each second. It
 * formats the numbers into the two string fields and requests a redraw, and onDraw then paints
 * those strings at fixed offsets. The group holds no children, so layout does nothing.
 */
package oblaVex.swingDebug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

import java.text.DecimalFormat;

import oblaVex.swingUtils.SwingConvert;

@SuppressLint("ViewConstructor")
public class SwingDebugOverlayView extends ViewGroup {
    private Paint textPaint;
    // Empty until the first update, which may come after the first draw.
    private String heapAlloc = "";
    private String memAlloc = "";

    public SwingDebugOverlayView(Context context) {
        super(context);
        // A ViewGroup skips onDraw unless this is set, and the text is drawn there.
        setWillNotDraw(false);

        // Set up the paintbrush
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(SwingConvert.dpValueOf(15, getContext()));
        // Fully opaque red.
        textPaint.setARGB(0xff, 0xff, 0x00, 0x00);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Draw the text.
        Integer totalTextHeight = (int) (textPaint.descent() - textPaint.ascent());
        canvas.drawText(heapAlloc, 5, 15, textPaint);
        canvas.drawText(memAlloc, 5, 15+totalTextHeight, textPaint);

    }

    public void updateMemoryDisplay(double nativeHeapAllocatedSize, double nativeHeapSize, double nativeHeapFreeSize) {
        DecimalFormat doubleFormatter = new DecimalFormat();
        doubleFormatter.setMaximumFractionDigits(2);
        doubleFormatter.setMinimumFractionDigits(2);

        heapAlloc = "debug.heap native: allocated " + doubleFormatter.format(nativeHeapAllocatedSize) + "MB / " + doubleFormatter.format(nativeHeapSize) + "MB (" + doubleFormatter.format(nativeHeapFreeSize) + "MB free)";

        // Runtime figures are also reduced to whole megabytes before formatting: a
        // 268,435,456-byte maximum becomes 256, shown as 256.00.
        double totalMemory = (double) (Runtime.getRuntime().totalMemory() / (1024 * 1024));
        double maxMemory = (double) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
        double freeMemory = (double) (Runtime.getRuntime().freeMemory() / (1024 * 1024));

        memAlloc = "debug.memory: allocated: " + doubleFormatter.format(totalMemory) + "MB / " + doubleFormatter.format(maxMemory) + "MB (" + doubleFormatter.format(freeMemory) + "MB free)";

        // postInvalidate may be called off the UI thread and schedules onDraw on the UI thread.
        postInvalidate();
    }
}
