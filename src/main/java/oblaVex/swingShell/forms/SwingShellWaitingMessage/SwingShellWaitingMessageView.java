/*
 * Shows a full-screen overlay with a message, a spinner and an optional timed progress bar on top
 * of the activity's content view, then removes it again. The delayed show schedules the plain show
 * through a Handler, and hide records in showPending and dontShow that a scheduled show must be
 * skipped. When showBackground is true, the overlay fades in and out over 200 ms and is detached
 * in onAnimationEnd; otherwise it appears and is detached at once. isShowing turns repeated show
 * calls into text updates, and touches go to the listener.
 */
package oblaVex.swingShell.forms.SwingShellWaitingMessage;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Message screen shown over the shell content. The message can have a progress bar that
 * counts up over a given number of seconds.
 */
public class SwingShellWaitingMessageView extends RelativeLayout implements Animation.AnimationListener, View.OnTouchListener
{
    private TextView messageLabel;
    private ProgressBar activityIndicator;
    private ProgressBar progressBar;
    private SwingShellMainView mainView;
    /**
     * True from a show that passes its check until the next hide; while it is true, show only
     * replaces the text.
     */
    private boolean isShowing;
    private boolean showBackground;
    /**
     * Set when a delayed show is scheduled, and cleared when show(message, time) runs.
     */
    private boolean showPending;
    /**
     * Copied from showPending by hide, so a hide that runs between scheduling and firing makes the
     * delayed show skip its display.
     */
    private boolean dontShow;

    private SwingShellWaitingMessageListener listener;

    /**
     * Moves progressBar forward once per second; hide cancels it and sets it to null, so the next
     * show builds a new one.
     */
    private CountDownTimer progressTimer;

    public SwingShellWaitingMessageView(SwingShellMainView mainView)
    {
        super(mainView);

        this.mainView = mainView;

        setBackgroundColor(Color.BLACK);

        // The view starts hidden and not attached to anything; show adds it to the content view
        // when it is needed.
        setVisibility(View.GONE);

        showBackground = true;

        messageLabel = new TextView(mainView);
        messageLabel.setTextColor(Color.WHITE);
        // The text size unit is pixels, so the 16 value goes through dpValueOf first.
        messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, SwingConvert.dpValueOf(16, mainView));
        messageLabel.setTypeface(SwingFontManager.DEFAULT_BOLD);
        messageLabel.setGravity(Gravity.CENTER);
        messageLabel.setSingleLine(false);
        messageLabel.setId(R.id.swingshellwaitingmessageview_label);

        activityIndicator = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        // The spinner is made visible only when the background is shown.
        activityIndicator.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_animation));
        activityIndicator.setId(R.id.swingshellwaitingmessageview_activityindicator);

        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.id.swingshellwaitingmessageview_progressbar);
        // The bar is determinate, so setMax and setProgress in show decide how full it looks.
        progressBar.setIndeterminate(false);

        // The label is centered, and the other two views are placed by its id, the spinner above
        // it and the progress bar below it, so the label id must be set before these rules are
        // added.
        RelativeLayout.LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_IN_PARENT);
        this.addView(messageLabel, labelParams);

        RelativeLayout.LayoutParams activityIndicatorViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        activityIndicatorViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        activityIndicatorViewParams.addRule(ABOVE, R.id.swingshellwaitingmessageview_label);
        this.addView(activityIndicator, activityIndicatorViewParams);

        // Progress Indicator
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(SwingConvert.dpValueOf(100, getContext()), SwingConvert.dpValueOf(8, getContext()));
        progressParams.addRule(CENTER_HORIZONTAL);
        progressParams.addRule(BELOW, R.id.swingshellwaitingmessageview_label);
        progressParams.topMargin = SwingConvert.dpValueOf(10, getContext());
        addView(progressBar, progressParams);
    }

    /**
     * Schedules show(message, time) after waitBeforeShow milliseconds, on a Handler tied to the
     * calling thread's Looper, so it must be called from a thread that has one, such as the UI
     * thread. Example: show("Loading", 0, 500) displays after half a second unless hide runs
     * first.
     */
    public void show(final String message, final int time, long waitBeforeShow)
    {
        showPending = true;

        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                show(message, time);
            }
        };

        Message msg = new Message();
        handler.sendMessageDelayed(msg, waitBeforeShow);
    }

    /**
     * Shows the overlay at once; time is the progress bar's duration in seconds, and zero or less
     * hides the bar.
     */
    public void show(String message, int time)
    {
        // Make sure that a hide called cancels a pending show
        if (!showPending || !dontShow)
        {
            // The only case that is skipped is showPending and dontShow both being true, which
            // hide sets after a delayed show was scheduled; in that case even an overlay that is
            // already showing keeps its old text.
            messageLabel.setText(message);

            // Layout, timer and animation are set up only on the first show after a hide; later
            // calls only change the text above.
            if(!isShowing)
            {
                // Without the background, the spinner is also hidden and the overlay is
                // transparent, so only the label and progress bar sit over the content.
                if(showBackground)
                {
                    // This solid black is replaced with the semi-transparent color further down
                    // once the view is attached.
                    this.setBackgroundColor(Color.BLACK);
                    activityIndicator.setVisibility(VISIBLE);
                }
                else
                {
                    activityIndicator.setVisibility(GONE);
                    this.setBackgroundColor(Color.TRANSPARENT);
                }

                if (time > 0)
                {
                    progressBar.setProgress(0);
                    // The maximum is the number of seconds, so each one-second tick adds one step.
                    progressBar.setMax(time);
                    progressBar.setVisibility(VISIBLE);

                    if (progressTimer == null)
                    {
                        // Counts down time seconds in 1000 ms steps; onTick turns the time left
                        // into seconds passed.
                        progressTimer = new CountDownTimer(time * 1000, 1000)
                        {
                            public void onTick(long millisUntilFinished)
                            {
                                // Seconds passed are the maximum minus the whole seconds left.
                                // Example: time = 5 with 2600 ms left gives 5 - 2600/1000 = 5 - 2
                                // = 3.
                                long counter  = progressBar.getMax() - (millisUntilFinished / 1000);
                                progressBar.setProgress((int)counter);
                            }

                            public void onFinish() {
                                // Do nothing.
                            }
                        };
                    }
                    else
                    {
                        progressTimer.cancel();
                    }

                    progressTimer.start();
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                }

                setVisibility(VISIBLE);
                // The layout params are set before the view is attached, so it fills its parent
                // using that parent's own params type.
                setCurrentLayoutParams();

                // The view is added to the activity's content view only on its first display, or
                // after a hide has removed it.
                if (getParent() == null)
                {
                    ((ViewGroup)mainView.findViewById(android.R.id.content)).addView(this);
                }

                if(showBackground)
                {
                    // Replaces the solid black with black at 200/255 alpha, so the content
                    // underneath stays faintly visible, then fades the overlay in over 200 ms.
                    this.setBackgroundColor(Color.argb(200, 0, 0, 0));
                    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                    fadeInAnimation.setInterpolator(new LinearInterpolator());
                    fadeInAnimation.setDuration(200);
                    this.startAnimation(fadeInAnimation);
                }
            }

            isShowing = true;
        }

        // Both flags are cleared whether or not the overlay was shown, so a skipped delayed show
        // does not affect later ones.
        showPending = false;
        dontShow = false;
    }

    /**
     * Hides the waiting message.
     */
    public void hide()
    {
        // Cancel a possible active timer that handles the progres bar.
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }

        // If there is a show pending we dont want it to show anymore
        dontShow = showPending;

        // With the background, the view fades out and onAnimationEnd detaches it; without it, the
        // view is detached at once.
        if(showBackground)
        {
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setInterpolator(new LinearInterpolator());
            fadeOutAnimation.setDuration(200);
            fadeOutAnimation.setAnimationListener(this);
            this.startAnimation(fadeOutAnimation);
        }
        else
        {
            if (getParent() != null)
            {
                ((ViewGroup)getParent()).removeView(this);
            }
        }

        // Cleared right away, not when the fade-out ends.
        isShowing = false;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Not used for now
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Only the fade-out animation has this listener, so this runs only after hide; if the view
        // is already detached, nothing is done.
        if(getParent() != null)
        {
            // The view is hidden at once, and its removal is posted so that it runs after this
            // animation callback returns instead of changing the parent during it.
            this.setVisibility(View.INVISIBLE);

            post(new Runnable()
            {
                public void run()
                {
                    ((ViewGroup) getParent()).removeView(SwingShellWaitingMessageView.this);
                }
            });
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // Not used for now
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Both touch paths report every MotionEvent, not just a finished tap, and return true so
        // touches do not reach the views under the overlay.
        if (listener != null)
        {
            listener.waitingMessageTapped();
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (listener != null)
        {
            listener.waitingMessageTapped();
        }

        return true;

    }

    /**
     * Uses the current parent, or the content view if the view is not attached yet, and sets
     * MATCH_PARENT params of that parent's LayoutParams class; any other kind of parent gets plain
     * ViewGroup params.
     */
    private void setCurrentLayoutParams()
    {
        ViewGroup parent;

        if (getParent() == null)
        {
            parent = (ViewGroup) mainView.findViewById(android.R.id.content);
        }
        else
        {
            parent = ((ViewGroup)getParent());
        }

        if(parent instanceof RelativeLayout)
        {
            setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        else if(parent instanceof LinearLayout)
        {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        else if(parent instanceof FrameLayout)
        {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        else
        {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Returns true if the view is currently showing
     */
    public boolean isShowing()
    {
        return isShowing;
    }

    /**
     * Sets the listener for taps on the view while it is showing
     */
    public void setShellWaitingMessageListener(SwingShellWaitingMessageListener listener)
    {
        this.listener = listener;
    }

    /**
     * True by default; when false the message is shown without the dark background
     */
    public void setShowBackground(boolean showBackground)
    {
        // The change takes effect on the next show from a hidden state and on the next hide.
        this.showBackground = showBackground;
    }
}
