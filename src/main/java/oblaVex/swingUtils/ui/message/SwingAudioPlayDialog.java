/*
 * Shows an alert dialog that plays one audio file from a URI, with a Play/Stop toggle, a time
 * label and a Close button. onCreateDialog reads back the arguments packed by newInstance, builds
 * the player and wires what happens when playback completes. A runnable posted on the time label
 * reposts itself each second while playing, so the label counts down the remaining time. The
 * player is shared by the click handlers, the runnable and onDestroy, which releases it.
 */
package oblaVex.swingUtils.ui.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elratix.swingmobilelib.R;

import swingMain.classes.SwingAppliData;
import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;

/**
 * Custom dialog box with Play/Stop and close button with timer
 */
public class SwingAudioPlayDialog extends DialogFragment {

    private LinearLayout customView;
    private Button playStopButton;
    private MediaPlayer player;
    private static String audioFilePath;
    private TextView timer;
    /**
     * Reposts itself on the timer label every second while the player reports playing, so the
     * label counts down; once playback has stopped it no longer reschedules.
     */
    private Runnable updateTimeRunnable = new Runnable () {
        @Override
        public void run() {
            if (player.isPlaying()) {
                updatePlayer();
                timer.postDelayed(this, 1000);
            } else {
                timer.removeCallbacks(updateTimeRunnable);
            }
        }
    };
    /**
     * Filled only when the host activity is one of the two known main views; its activity is the
     * context passed to MediaPlayer.create.
     */
    SwingAppliData appliData;

    /**
     * Packs the arguments into a Bundle set as fragment arguments; onCreateDialog reads them back
     * under the same keys.
     */
    public static SwingAudioPlayDialog newInstance (String title, String audioFilePath, boolean autoPlay, boolean autoClose) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("audioFilePath", audioFilePath);
        bundle.putBoolean("autoPlay", autoPlay);
        bundle.putBoolean("autoClose", autoClose);
        SwingAudioPlayDialog swingAudioPlayDialog = new SwingAudioPlayDialog();
        swingAudioPlayDialog.setArguments(bundle);
        return swingAudioPlayDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        String audioFilePath = bundle.getString("audioFilePath");
        boolean autoPlay = bundle.getBoolean("autoPlay");
        boolean autoClose = bundle.getBoolean("autoClose");
        FragmentActivity activity = getActivity();
        // Only these two host types provide application data; any other host leaves appliData
        // unset.
        if (activity instanceof SwingShellMainView) {
            appliData = ((SwingShellMainView) activity).getApplicationData();
        } else if (activity instanceof SwingMobileMainActivity_v4) {
            appliData = ((SwingMobileMainActivity_v4) activity).getAppliData();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        customView = (LinearLayout) inflater.inflate(R.layout.sw_audioplay_dialog, null);
        timer = customView.findViewById(R.id.lb_audioplay_timer);
        playStopButton = customView.findViewById(R.id.bt_audioplay_playstop);
        // Stop is done by pausing and rewinding to 0, so the next Play starts from the beginning
        // and the label returns to the full length.
        playStopButton.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
                player.seekTo(0);
                timer.setText(milliSecondsToTimer((long) player.getDuration()));
                playStopButton.setText("Play");
            } else {
                player.start();
                playStopButton.setText("Stop");
                // Starts the countdown loop, which keeps running while the player reports playing.
                timer.post(updateTimeRunnable);
            }
        });

        // MediaPlayer.create returns null when the URI cannot be opened or decoded, which the else
        // branch below handles.
        player = MediaPlayer.create(appliData.getActivity(), Uri.parse(audioFilePath));

        if (player != null) {//successfully read file
            // Shows the total length before playback; for example, 65000 ms reads 1:05.
            timer.setText(milliSecondsToTimer((long)player.getDuration()));
            if (autoPlay) {
                player.start();
            }
            // With autoClose, finishing the track stops the countdown, releases the player and
            // closes the dialog; otherwise the dialog stays open and goes back to its idle label
            // and Play caption.
            if (autoClose) {
                player.setOnCompletionListener((player) -> {
                    timer.removeCallbacks(updateTimeRunnable);
                    this.player.release();
                    dismiss();
                });
            } else {
                player.setOnCompletionListener((player) -> {
                    timer.setText(milliSecondsToTimer((long)this.player.getDuration()));
                    playStopButton.setText("Play");
                });
            }

        } else {//unknown format
            // The label carries the error text and the button is disabled, so the click handler
            // never touches the null player.
            timer.setText(SwingLanguage.getInstance().getTextWithKey("App_UnknownAudioFormat", SwingLanguageKeys.App_UnknownAudioFormat));
            playStopButton.setEnabled(false);
        }

        builder.setTitle(title);
        // Clicking Close stops the countdown and releases the player; the null check covers a file
        // that could not be opened.
        builder.setNeutralButton(SwingLanguage.getInstance().getTextWithKey("Gen_Close", SwingLanguageKeys.App_Close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                timer.removeCallbacks(updateTimeRunnable);
                if (player != null) {
                    player.release();
                }
            }
        });
        builder.setView(customView);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Cleanup on destruction: stops the countdown and releases the player, clearing the field so
     * this release runs only once.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.removeCallbacks(updateTimeRunnable);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the remaining time as duration minus current position; for example, a 200000 ms track
     * at position 65000 shows 2:15.
     */
    private void updatePlayer() {
        timer.setText(milliSecondsToTimer((long)player.getDuration() - player.getCurrentPosition()));
    }

    /**
     * Formats milliseconds as [h:]m:ss with only the seconds zero-padded. For example, 3725000 ms
     * gives hours 1, minutes 2 and seconds 5, so "1:2:05", while 65000 ms gives "1:05".
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";
        String hoursString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // Minutes come from the remainder after whole hours, so they stay in 0..59.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            hoursString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        minutesString = minutes + ":";
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;
        }

        finalTimerString = hoursString + minutesString + secondsString;

        // return timer string
        return finalTimerString;
    }
}
