package oblaVex.swingUtils.swingUIComponents.swingPopupWindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the small popups shown next to a view (ask dialog, grid header menu). Subclasses build
 * their content in onCreate, which create() calls at the end of their configuration, and show it
 * with showLikePopDownMenu. A touch outside dismisses the popup; the OnDismissListener hears every
 * dismissal.
 */
public abstract class SwingPopupWindow extends PopupWindow {

    private View anchor;

    public SwingPopupWindow(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content draws its own shape, so the window itself stays transparent. A background
        // is also what lets an outside touch dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Builds the content: subclasses call setContentView here.
     */
    protected abstract void onCreate();

    /**
     * Called by subclasses once their configuration is complete.
     */
    protected void create() {
        onCreate();
    }

    public View getAnchor() {
        return anchor;
    }

    /**
     * Shows the popup below the anchor, moved by the offsets (pixels).
     */
    public void showLikePopDownMenu(int xOffset, int yOffset) {
        showLikePopDownMenu(xOffset, yOffset, false);
    }

    /**
     * @param overAnchor  false: below the anchor, like a drop-down menu. true: over the top-left
     *                    corner of the anchor, for an anchor that fills the screen (the form
     *                    itself) and leaves no room below it.
     */
    public void showLikePopDownMenu(int xOffset, int yOffset, boolean overAnchor) {
        if (getContentView() == null || anchor == null) {
            return;
        }
        if (overAnchor) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, location[0] + xOffset, location[1] + yOffset);
        } else {
            showAsDropDown(anchor, xOffset, yOffset);
        }
    }
}
