/*
 * Turns the asynchronous ask popup into a blocking call: show() posts the popup's construction to
 * the UI thread, then parks the calling thread on a one-count latch. The latch is released when
 * this object, registered as the popup's listener, records the chosen answer and counts it down.
 * The chosen code is then replayed to the optional outer listener on the calling thread and
 * returned.
 */
package oblaVex.swingUtils.swingUIComponents.swingAskDialog;

import android.view.View;

import java.util.concurrent.CountDownLatch;

import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

import swingMain.classes.SwingAppliData;

public class SwingAskBlockingDialog implements SwingAskDialogListener {
    public static final int ID_CANCEL = 3;
    public static final int ID_NO = 1;
    public static final int ID_YES = 2;
    /**
     * Stays 0 until a callback sets it, so if the wait ends by interruption show() returns 0 and
     * no outer callback runs.
     */
    private int idReturn;
    private SwingAskDialogListener listener;
    private SwingAppliData appliData;
    private View anchor;
    private CountDownLatch lockObj;

    public SwingAskBlockingDialog(SwingAppliData appliData, View anchor) {
        this.appliData = appliData;
        this.anchor = anchor;
        this.lockObj = new CountDownLatch(1);
    }

    public void setListener(SwingAskDialogListener listener) {
        this.listener = listener;
    }

    public int show(String title, boolean buttonYes, boolean buttonNo, boolean buttonCancel, int offsetX, int offsetY) {
        appliData.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInUiThread(title, buttonYes, buttonNo, buttonCancel, offsetX, offsetY);
            }
        });
        try {
            this.lockObj.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IllegalMonitorStateException e) {
            e.printStackTrace();
        }
        // Outer callbacks run on the thread that called show(), not the UI thread, and receive
        // null instead of the clicked button.
        if (this.listener != null) {
            if (this.idReturn == ID_NO) {
                this.listener.onNoButtonClick(null);
            } else if (this.idReturn == ID_YES) {
                this.listener.onYesButtonClick(null);
            } else if (this.idReturn == ID_CANCEL) {
                this.listener.onCancel();
            }
        }
        return this.idReturn;
    }

    /**
     * Must run on the UI thread; the popup calls back into this object, and each of its three
     * handlers records an answer and releases the latch.
     */
    private void showInUiThread(String title, boolean buttonYes, boolean buttonNo, boolean buttonCancel, int offsetX, int offsetY) {
        SwingAskDialog dialog = new SwingAskDialog(appliData, anchor);
        dialog.setListener(this);
        dialog.setAskDialogDisplayConfig(title, buttonYes, buttonNo, buttonCancel);
        dialog.showLikePopDownMenu(offsetX, offsetY);
    }

    @Override
    public void onYesButtonClick(SwingButtonAutoBg autoBg) {
        this.idReturn = ID_YES;
        this.lockObj.countDown();
    }

    @Override
    public void onNoButtonClick(SwingButtonAutoBg autoBg) {
        this.idReturn = ID_NO;
        this.lockObj.countDown();
    }

    @Override
    public void onCancel() {
        this.idReturn = ID_CANCEL;
        this.lockObj.countDown();
    }
}
