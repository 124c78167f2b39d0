package oblaVex.swingUtils;

import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import swingMain.classes.SwingAppliData;

/**
 * Runs the listener's onRunOnUIThread on the UI thread and blocks the calling thread until it has
 * finished. Called from the UI thread, the work runs directly (waiting there would never end).
 * Each instance is meant for one startOnUiAndWait().
 */
public class SwingBlockingOnUIRunnable implements Runnable {
    private SwingAppliData appliData;
    private SwingBlockingOnUIRunnableListener listener;
    private CountDownLatch lockObj;

    public SwingBlockingOnUIRunnable(SwingAppliData appliData, SwingBlockingOnUIRunnableListener listener) {
        this.appliData = appliData;
        this.listener = listener;
        this.lockObj = new CountDownLatch(1);
    }

    /**
     * Runs on the UI thread. The waiter is released even when the listener throws.
     */
    @Override
    public void run() {
        try {
            if (this.listener != null) {
                this.listener.onRunOnUIThread();
            }
        } catch (Exception e) {
            Log.e("SwingMobile", "SwingBlockingOnUIRunnable", e);
        } finally {
            this.lockObj.countDown();
        }
    }

    /**
     * Starts the work on the UI thread and returns once it is done.
     */
    public void startOnUiAndWait() {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            run();
            return;
        }
        appliData.getActivity().runOnUiThread(this);
        try {
            this.lockObj.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
