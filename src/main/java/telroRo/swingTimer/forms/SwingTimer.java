package telroRo.swingTimer.forms;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elratix.swingmobilelib.R;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;
import oblaVex.swingUtils.SwingConvert;

/**
 * Cette classe gère une barre de progression tournante et une barre de progression
 */

public class SwingTimer extends SwingOutlineLinearLayout implements SwingControlInterface, View.OnClickListener {
    /**
     * Horizontal layout with a spinning indicator and a bar that drains over interval seconds. At
     * the end of each cycle it fires the tick event and restarts while started.
     */
    private CountDownTimer timer;
    private ProgressBar activityIndicator;
    private ProgressBar progressView;
    private int interval;
    private SwingControlProperties controlProperties;
    private SwingEventManager tickEventManager;
    private boolean isStarted;

    /**
     * Constructeur
     * @param context context Android
     */
    public SwingTimer(Context context) {
        super(context);

        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        controlProperties.setFrame(0, 0, 0, 0);
        tickEventManager = new SwingEventManager();

        // Must run before the listeners below are set, because it creates activityIndicator and
        // progressView.
        initDisplay();

        // Clicks on the layout or on either bar all toggle start and stop.
        setOnClickListener(this);
        activityIndicator.setOnClickListener(this);
        progressView.setOnClickListener(this);
    }

    /**
     * Libération de le mémoire
     */
    @Override
    public void release() {
        // Stopping cancels the countdown and clears isStarted, so onFinish cannot restart the
        // cycle after the fields are cleared.
        if (isStarted) {
            stop();
        }

        timer=null;
        controlProperties=null;
        tickEventManager=null;
    }

    //region getters/setters


    public SwingEventManager getTickEventManager() {
        return tickEventManager;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        // interval is in seconds. 0 becomes 1 so the countdown is never zero-length and
        // progressPercent never divides by zero; negative values are kept as given.
        this.interval = interval==0?1:interval;
    }

    //endregion


    //region implemented methods
    /**
     * Fourni les propriétés du control
     * @return propriétés
     */
    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    /**
     * Construit du viewGroup
     */
    private void initDisplay() {
        setOrientation(LinearLayout.HORIZONTAL);
        int paddingDp = 8;

        int padding = SwingConvert.dpValueOf(paddingDp, getContext());

        // Construction de l'animation
        Log.d("INDICATOR", "SwingTimer");

        activityIndicator = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(0,0, padding, 0);
        activityIndicator.setLayoutParams(lp);
        activityIndicator.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.loading_animation));
        activityIndicator.setIndeterminate(true);

        addView(activityIndicator);


        progressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.gravity= Gravity.CENTER_VERTICAL;
        progressView.setLayoutParams(lp);
        progressView.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_bar_style));
        progressView.setMax(100);
        progressView.setProgress(0);

        addView(progressView);

        // INVISIBLE keeps the indicator's space, so the progress bar does not shift when start()
        // shows it.
        activityIndicator.setVisibility(INVISIBLE);
    }


    /**
     * Click sur le control
     * @param view barre de progression cliquée
     */
    @Override
    public void onClick(View view) {
        // Clicks do nothing while the control is disabled.
        if (controlProperties.isEnabled()) {
            if (isStarted) {
                stop();
            } else {
                start();
            }
        }
    }

    public void start() {
        // A countdown of zero or negative length would finish at once and restart forever.
        if (interval <= 0) {
            stop();
            return;
        }
        activityIndicator.setVisibility(VISIBLE);
        // The bar starts full and drains toward 0 as time runs out.
        progressView.setProgress(100);

        isStarted = true;

        // A new CountDownTimer is built for every cycle, because onFinish calls start() again.
        timer = registerNewTimer();

        timer.start();
    }


    private CountDownTimer registerNewTimer() {
        // Converts remaining milliseconds to a percentage. With interval 5 this gives 100 / 5000 =
        // 0.02, so 2500 ms remaining shows 50.
        double progressPercent = 100.0/((double) (interval * 1000));

        // Ticks every 200 ms. interval must stay below 2,147,484, or interval * 1000 overflows
        // int.
        return new CountDownTimer(interval * 1000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    progressView.setProgress ((int) (progressPercent * millisUntilFinished));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cancelling stops both further ticks and onFinish, while isStarted stays
                    // true.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                try {
                    // The tick event fires before the restart, so a handler that calls stop()
                    // prevents the next cycle.
                    tickEventManager.callMethod();
                    if (isStarted) {
                        start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void stop() {

        activityIndicator.setVisibility(View.INVISIBLE);
        if (timer !=null) timer.cancel();
        progressView.setProgress(0);

        isStarted = false;
    }

    /**
     * Réalisé lorsque l'utilisateur commence la saisie
     */
    @Override
    public void beginEdition() {

    }

    /**
     * Réalisé lorsque l'utilisateur termine la saisie
     */
    @Override
    public void endEdition() {

    }
    //endregion


    //region not implemented methods
    /**
     * Renvoi l'evenement de changement de valeur
     * @return evenement de changement de valeur
     */
    @Override
    public SwingEventManager getValueChangedEventManager() {
        return null;
    }

    /**
     * Active ou désactive l'activité
     *
     * @param isActive
     */
    @Override
    public void viewActivation(boolean isActive) {

    }

    /**
     * Mise à jour de l'affichage
     */
    @Override
    public void updateDisplay() {

    }

    /**
     * Mise à jour de la valeur
     */
    @Override
    public void updateValue() {

    }

    /**
     * Mise à jour du cadre
     */
    @Override
    public void updateFrame() {

    }

    /**
     * Mise à jour de l'image
     */
    @Override
    public void updateImage() {

    }
    //endregion

}
