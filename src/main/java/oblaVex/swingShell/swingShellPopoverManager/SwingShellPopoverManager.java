package oblaVex.swingShell.swingShellPopoverManager;

import android.app.Activity;

import java.util.Stack;

import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;

/**
 * Keeps popovers in last-in, first-out order, so only the most recently added popover is returned,
 * removed or closed.
 */
public class SwingShellPopoverManager {
    // Panel stack
    private Stack<SwingStudioPlayerPopoverView> stack = new Stack<>();

    /**
     * Add a popover
     *
     * @param popover popover
     */
    public void addPopover(SwingStudioPlayerPopoverView popover) {
        this.stack.add(popover);
    }

    /**
     * @return last added popover
     */
    public SwingStudioPlayerPopoverView lastPopover() {
        if (this.stack == null) return null;
        if (this.stack.isEmpty()) return null;
        // Peek leaves the popover on the stack. An empty stack gives null instead of throwing
        // EmptyStackException.
        return this.stack.peek();
    }

    /**
     * Remove last popover
     */
    public void removeLastPopover() {
        if (this.stack == null) return;
        if (this.stack.isEmpty()) return;
        this.stack.pop();
    }

    /**
     * Close last popover if its studio player allows it
     */
    public void closeLastPopover() {
        if (this.stack == null) return;
        if (this.stack.isEmpty()) return;
        SwingStudioPlayerPopoverView popoverToClose = this.stack.peek();
        // If the studio player refuses, nothing happens. If it allows, the listener is only
        // notified here, and the popover stays on the stack.
        if (popoverToClose.getStudioPlayer().requestForViewClosingAllowed()) {
            if (popoverToClose.getStudioPlayer().getListener() != null)
                popoverToClose.getStudioPlayer().getListener().exitScriptDidFinish(popoverToClose.getStudioPlayer(), true);
        }
    }

    /**
     * Close all the popovers
     */
    public void closeAllPopover(final boolean animated, Activity activity) {
        if (this.stack == null) return;
        if (this.stack.isEmpty()) return;
        // Closing touches views, so it is posted to the UI thread. This method returns before any
        // popover is closed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeAllPopoverUIThread(animated);
            }
        });
    }

    /**
     * Close all the popovers from UI Thread
     */
    private void closeAllPopoverUIThread(boolean animated) {
        // Animate if necessary
        if (animated) {
            // Only the top popover is animated. The ones under it are removed without animation.
            this.stack.peek().close();
        }
        // Remove
        while (this.stack.size() > 0) {
            // Get last element
            SwingStudioPlayerPopoverView popoverToClose = this.stack.peek();
            // Remove popover
            popoverToClose.remove();
            // Notify Listener
            popoverToClose.getListener().studioPlayerPopoverDidFinish(popoverToClose, SwingStudioPlayerUserActionEnum.Cancel);
        }
    }

    /**
     * @return Stack count
     */
    public int count() {
        return this.stack.size();
    }
}
