/*
 * Runs a background service that lays a small overlay in the top-right corner of the screen
 * showing native-heap and Java-heap figures. onCreate builds a SwingDebugOverlayView, adds it
 * through the WindowManager, and schedules updateMemoryTracking once a second, starting at once.
 * onDestroy shuts the scheduler down and then removes the view. SwingDebug.setActive(false) stops
 * this service.
 */
package oblaVex.swingDebug;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SwingDebugOverlay extends Service {
    private SwingDebugOverlayView overlayView;
    private ScheduledExecutorService worker;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create and add the view to the screen.
        overlayView = new SwingDebugOverlayView(this);

        // Android O and later need TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_SYSTEM_OVERLAY. The flags let touches and focus pass through to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.setTitle("Load Average ");
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(overlayView, params);

        // Update every second, starting immediately
        worker =
                Executors.newScheduledThreadPool(5);
        // The task runs on a pool thread, not the UI thread, so the view only posts a redraw
        // instead of drawing directly.
        worker.scheduleAtFixedRate(new Runnable(){
            @Override
            public void run() {
                //On met à jour le texte à afficher
                updateMemoryTracking();
            }
        }, 0L, 1L, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        //Remove the view from the window
        super.onDestroy();
        if (worker != null) {
            // shutdownNow cancels the repeating task and interrupts a run in progress before the
            // view is detached.
            worker.shutdownNow();
            worker = null;
        }
        if (overlayView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Update the memory values shown in the overlay.
     */
    private void updateMemoryTracking() {
        // The integer division happens before the cast, so this value comes out in whole
        // megabytes: 5,767,168 bytes gives 5, shown as 5.00. The next two lines divide as doubles
        // and keep their fractions.
        Double nativeHeapAllocatedSize = (double) (Debug.getNativeHeapAllocatedSize() / (1024 * 1024));
        Double nativeHeapSize = (double) Debug.getNativeHeapSize() / 1048576.0;
        Double nativeHeapFreeSize = (double) Debug.getNativeHeapFreeSize() / 1048576.0;

        overlayView.updateMemoryDisplay(nativeHeapAllocatedSize, nativeHeapSize, nativeHeapFreeSize);
    }
}
