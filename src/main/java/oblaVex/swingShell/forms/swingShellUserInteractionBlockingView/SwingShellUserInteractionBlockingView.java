package oblaVex.swingShell.forms.swingShellUserInteractionBlockingView;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;

/**
 * Overlay that swallows touches while work is running. show() and show(int) cover the main view
 * with this view itself. show(Rect) lays out up to four strips (left, top, right, bottom) around
 * the rectangle r. Touch handlers return true, so touches stop here, and the waiting message is
 * shown at most once per hide() cycle.
 */
public class SwingShellUserInteractionBlockingView extends RelativeLayout implements View.OnTouchListener {
    // declarations
    private FrameLayout blockingViewLeft;
    private FrameLayout blockingViewRight;
    private FrameLayout blockingViewTop;
    private FrameLayout blockingViewBottom;
    private boolean isShowing;
    private Rect lastRectHole;
    private SwingShellMainView shellMainView;
    private String message;
    private String defaultMessage;  // default message loaded from the language manager, if no message defined
    private boolean isShowWaitingMessage;
    private boolean uniSearchTableLoading;
    private boolean scriptInProcess;


    /**
     * constructor
     * @param shellMainView SwingShellMainView
     */
    public SwingShellUserInteractionBlockingView(SwingShellMainView shellMainView) {
        // call the parent constructor
        super(shellMainView);
        this.shellMainView = shellMainView;
        // first initializations
        this.init();
    }

    private void init()
    {
        // set the class attributes
        this.isShowing = false;
        // The -1 rectangle makes sure the first real rectangle never compares equal. Later calls
        // skip relayout when the hole is unchanged.
        this.lastRectHole = new Rect(-1, -1, -1, -1);
        // Starts true, so touches on the very first overlay show no message. hide() sets it back
        // to false, and from then on the first touch shows the message.
        this.isShowWaitingMessage = true;
        // scriptInProcess also starts false as a field default. Both flags feed
        // isBlockingInProcess.
        this.uniSearchTableLoading = false;
    }

    /**
     * show
     * @param r Rect
     */
    public void show(Rect r)
    {
        // initializations
        if (!this.isShowing) {
            // When the overlay is already showing, a call with a new rectangle does nothing. Call
            // hide() first to move the hole.
            try {
                // set the showing attribute
                this.isShowing = true;
                int space;
                // blocking view left
                if (r.left > 0 && r.left < this.shellMainView.getFrame_width()) {
                    // initializations
                    space = r.left;
                    int height = Math.abs(r.top - r.bottom);
                    if (this.blockingViewLeft == null) {
                        this.blockingViewLeft = new FrameLayout(this.getContext());
                        this.blockingViewLeft.setOnTouchListener(this);
                        LayoutParams params = new LayoutParams(space, height);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.topMargin = r.top;
                        this.addView(this.blockingViewLeft, params);
                    } else if (!this.lastRectHole.equals(r)) {
                        LayoutParams params = (LayoutParams)this.blockingViewLeft.getLayoutParams();
                        params.width = space;
                        params.height = height;
                        params.topMargin = r.top;
                        this.blockingViewLeft.setLayoutParams(params);
                    }
                } else if (this.blockingViewLeft != null) {
                    this.removeView(this.blockingViewLeft);
                    this.blockingViewLeft = null;
                }

                // blocking view top
                int width;
                // The top strip spans the full width and is r.top tall. It exists only when the
                // hole starts below 0 and inside the frame height.
                if (r.top > 0 && r.top < this.shellMainView.getFrame_height()) {
                    // initializations
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (this.blockingViewTop == null) {
                        this.blockingViewTop = new FrameLayout(this.getContext());
                        this.blockingViewTop.setOnTouchListener(this);
                        LayoutParams params = new LayoutParams(width, r.top);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        this.addView(this.blockingViewTop, params);
                    } else if (!this.lastRectHole.equals(r)) {
                        LayoutParams params = (LayoutParams)this.blockingViewTop.getLayoutParams();
                        params.width = width;
                        params.height = r.top;
                        this.blockingViewTop.setLayoutParams(params);
                    }
                } else if (this.blockingViewTop != null) {
                    this.removeView(this.blockingViewTop);
                    this.blockingViewTop = null;
                }

                // blocking view right
                if (r.right < this.shellMainView.getFrame_width()) {
                    // initializations
                    int height = Math.abs(r.top - r.bottom);
                    // Example: frame width 1080 and r.right 800 give a right strip 280 wide.
                    width = Math.abs(this.shellMainView.getFrame_width() - r.right);
                    if (this.blockingViewRight == null) {
                        this.blockingViewRight = new FrameLayout(this.getContext());
                        this.blockingViewRight.setOnTouchListener(this);
                        LayoutParams params = new LayoutParams(width, height);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.topMargin = r.top;
                        this.addView(this.blockingViewRight, params);
                    } else if (!this.lastRectHole.equals(r)) {
                        LayoutParams params = (LayoutParams)this.blockingViewRight.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        params.topMargin = r.top;
                        this.blockingViewRight.setLayoutParams(params);
                    }
                } else if (this.blockingViewRight != null) {
                    this.removeView(this.blockingViewRight);
                    this.blockingViewRight = null;
                }

                // blocking view bottom
                if (r.top + (r.bottom - r.top) < this.shellMainView.getFrame_height()) {
                    // initializations
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Example: frame height 1920, r.bottom 1500 and status bar 60 give a bottom
                    // strip 360 tall.
                    int height = this.shellMainView.getFrame_height() - r.bottom - this.shellMainView.getStatusBarHeight();
                    if (this.blockingViewBottom == null) {
                        this.blockingViewBottom = new FrameLayout(this.getContext());
                        this.blockingViewBottom.setOnTouchListener(this);
                        LayoutParams params = new LayoutParams(width, height);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        this.addView(this.blockingViewBottom, params);
                    } else if (!this.lastRectHole.equals(r)) {
                        LayoutParams params = (LayoutParams)this.blockingViewBottom.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        this.blockingViewBottom.setLayoutParams(params);
                    }
                } else if (this.blockingViewBottom != null) {
                    this.removeView(this.blockingViewBottom);
                    this.blockingViewBottom = null;
                }

                // set to reference value
                this.lastRectHole.set(r);

                // add this view to the shell main view
                this.addViewToMainView();
            } catch (Exception ex) {
                // isShowing is already true at this point. A failure part-way leaves the overlay
                // marked as shown until hide() runs.
                ex.printStackTrace();
            }
        }
    }

    /**
     * A height of 0 or less means full height.
     */
    private void addViewToMainView(int height)
    {
        // add this view into the main view
        if (height <= 0) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // addView fails if this view already has a parent, which is why both show methods only get
        // here while not showing.
        this.shellMainView.addView(this, params);
    }

    private void addViewToMainView()
    {
        // call the overload method
        this.addViewToMainView(0);
    }

    private void removeViewFromMainView()
    {
        // remove this view from the shell main view
        this.shellMainView.removeView(this);
        // If the view is still attached to a parent after the direct removal, it is detached from
        // that parent later on the main thread.
        if (this.getParent() != null) {
            final ViewGroup parentViewGroup = (ViewGroup) this.getParent();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    parentViewGroup.removeView(SwingShellUserInteractionBlockingView.this);
                }
            });
        }
    }

    /**
     * hide
     */
    public void hide() {
        // initializations
        if (this.isShowing) {
            try {
                // disable the hidden view listener
                this.setOnTouchListener(null);
                // manage the waiting message
                if (this.isShowWaitingMessage) {
                    // hide the waiting message
                    this.shellMainView.hideWaitingMessage();
                    // Reset so that the next touch on a later overlay shows the message again.
                    this.isShowWaitingMessage = false;
                }
                // set 'showing' attribute
                this.isShowing = false;
                // remove this view from the main view
                this.removeViewFromMainView();
            }
            catch (Exception e) {
                Log.e("SwingMobile", "[SwingShellUserInteractionBlockingView]{hide}", e);
            }
        }
    }

    /**
     * show
     */
    public void show()
    {
        // call the overload method
        this.show(0);
    }

    /**
     * show
     * @param height int
     */
    public void show(int height)
    {
        // initializations
        if (!this.isShowing) {
            try {
                // set the showing attribute
                this.isShowing = true;
                // enable listener to intercept touch events on this view
                this.setOnTouchListener(this);
                // add this view to the shell main view
                this.addViewToMainView(height);
            } catch (Exception ex) {
                Log.e("SwingMobile", "[SwingShellUserInteractionBlockingView]{show}", ex);
            }
        }
    }

    // EVENTS

    /**
     * EVENT onTouch
     * @param v View
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // user tried to interact with this view, show the waiting message
        this.showWaitingMessageForBlockingView();
        // return success
        return true;
    }

    /**
     * EVENT On Touch Event
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touches inside the hole go through to the content beneath
        if (this.lastRectHole.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        // user tried to interact with this view, show the waiting message
        this.showWaitingMessageForBlockingView();
        // return success
        return true;
    }

    /**
     * showWaitingMessageForBlockingView
     */
    private void showWaitingMessageForBlockingView()
    {
        // initializations
        if (this.isShowing && !this.isShowWaitingMessage) {
            // user tried to interact with this view, show the waiting message
            this.isShowWaitingMessage = true;

            // manage the message
            if ((this.message == null || this.message.length() == 0) && this.defaultMessage == null) {
                // message is not defined, then load translation for default message
                this.defaultMessage = SwingLanguage.getInstance().getTextWithKey("SwingShellUserInteractionBlockingView_mgDefaultWaitingMessage", SwingLanguageKeys.App_PleaseWait);
            }
            // show the waiting message with the default or custom message
            this.shellMainView.showWaitingMessage((this.message == null ? this.defaultMessage : this.message), 0);
        }
    }

    /**
     * setMessage
     * @param value String
     */
    public void setMessage(String value)
    {
        // A null message falls back to a default text, which is loaded once from the language
        // manager and cached.
        this.message = value;
    }

    /**
     * isShowing
     * @return boolean
     */
    public boolean isShowing()
    {
        return this.isShowing;
    }

    /**
     * isBlockingInProcess
     * @return boolean
     */
    public boolean isBlockingInProcess()
    {
        // Independent of isShowing. It reports only the two work flags set from outside.
        return  (this.scriptInProcess || this.uniSearchTableLoading);
    }

    /**
     * setScriptInProcess
     * @param value boolean
     */
    public void setScriptInProcess(boolean value) {
        this.scriptInProcess = value;
    }

    /**
     * setUniSearchTableLoading
     * @param value boolean
     */
    public void setUniSearchTableLoading(boolean value) {
        this.uniSearchTableLoading = value;
    }
}
