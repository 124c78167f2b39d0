/*
 * Shows an alert dialog that records microphone audio into a given file path as 3GPP with AMR-NB,
 * with a Record/Pause toggle, an elapsed-time label and Validate/Cancel buttons. onCreateDialog
 * configures and prepares the recorder. startRecording, pauseRecording and a 100 ms runnable share
 * the recording flags and add up the elapsed time. Either button ends the session through
 * stopRecording, which releases the recorder and tells the listener whether to discard the file
 * and how many seconds were recorded.
 */
package oblaVex.swingUtils.ui.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elratix.swingmobilelib.R;

import java.io.IOException;

import org.apache.commons.lang3.time.DurationFormatUtils;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;

/**
 * Custom dialog box with Record/Pause, validate and cancel buttons with timer
 */
public class SwingAudioRecordDialog extends DialogFragment {

    private SwingAudioRecordDialogListener listener;
    private LinearLayout customView;
    private ImageButton recordStopButton;
    private MediaRecorder recorder;
    /**
     * Set on the first start; later starts must call resume instead of start, and Validate uses it
     * to discard a file that was never recorded into.
     */
    private boolean hasStarted = false;
    private TextView timer;
    /**
     * Timestamp of the current recording segment, or 0 while paused so that no time is added.
     */
    private long startRecordingTime = 0;
    /**
     * Total elapsed recording time in ms, summed over all segments.
     */
    private long durationRecordingTime = 0;
    private boolean autoClose;
    private boolean isRecording;
    /**
     * Limit in seconds; 0 means no limit is set on the recorder.
     */
    private int maxDuration;

    /**
     * Every 100 ms while recording, adds the time since the last tick and moves the mark forward.
     * For example, a start at 1000 and a tick at 1100 add 100 ms and set the mark to 1100.
     */
    private Runnable updateTimeRunnable = new Runnable () {
        @Override
        public void run() {
            if (isRecording) {
                if (startRecordingTime != 0) {
                    long now = System.currentTimeMillis();
                    durationRecordingTime = durationRecordingTime + (now - startRecordingTime);
                    startRecordingTime = now;
                }
                setTimerText();
                timer.postDelayed(this, 100);
            } else {
                timer.removeCallbacks(updateTimeRunnable);
            }
        }
    };

    /**
     * audioFilePath is where the recorder writes; autoPlay starts recording at once, and autoClose
     * ends the session on the first pause.
     */
    public static SwingAudioRecordDialog newInstance (String title, String audioFilePath, boolean autoPlay, boolean autoClose, int maxDuration) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("audioFilePath", audioFilePath);
        bundle.putBoolean("autoPlay", autoPlay);
        bundle.putBoolean("autoClose", autoClose);
        bundle.putInt("maxDuration", maxDuration);
        SwingAudioRecordDialog swingAudioRecordDialog = new SwingAudioRecordDialog();
        swingAudioRecordDialog.setArguments(bundle);
        return swingAudioRecordDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        String audioFilePath = bundle.getString("audioFilePath");
        boolean autoPlay = bundle.getBoolean("autoPlay");
        autoClose = bundle.getBoolean("autoClose");
        maxDuration = bundle.getInt("maxDuration");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        customView = (LinearLayout) inflater.inflate(R.layout.sw_audiorecord_dialog, null);
        timer = customView.findViewById(R.id.lb_audiorecord_timer);
        recordStopButton = customView.findViewById(R.id.bt_audiorecord_recordstop);
        // Toggles on isRecording, so a click after a pause resumes recording into the same file.
        recordStopButton.setOnClickListener(v -> {
            if (isRecording) {
                pauseRecording();
            } else {
                startRecording();
            }
        });
        // The setters follow MediaRecorder's required order: source, output format, encoder and
        // output file, then prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioFilePath);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // On reaching the limit, the elapsed time is pinned to exactly the limit (30 s
                // gives 30000 ms) and the segment mark is cleared, so the pause adds nothing. The
                // click then pauses recording, and the button is disabled so recording cannot
                // resume.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    durationRecordingTime = maxDuration * 1000;
                    startRecordingTime = 0;
                    recordStopButton.performClick();
                    recordStopButton.setEnabled(false);
                }
            }
        });
        if (maxDuration != 0) {
            recorder.setMaxDuration(maxDuration * 1000);
        }
        // If prepare fails, the disabled button blocks both manual and automatic starts, because
        // autoPlay below checks isEnabled.
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recordStopButton.setEnabled(false);
        }
        // Shows 0:00:00 before anything has been recorded.
        setTimerText();
        if (autoPlay && recordStopButton.isEnabled()) {
            startRecording();
        }

        builder.setTitle(title);
        builder.setPositiveButton(SwingLanguage.getInstance().getTextWithKey("Gen_Validate", SwingLanguageKeys.App_Validate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Validate keeps the file unless recording never started.
                stopRecording(!hasStarted);
            }
        });
        builder.setNegativeButton(SwingLanguage.getInstance().getTextWithKey("Gen_Cancel", SwingLanguageKeys.App_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel always asks the listener to discard the file.
                stopRecording(true);
            }
        });
        builder.setView(customView);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Marks the segment start so the runnable's first tick measures from here; the first call
     * starts the recorder and later calls resume it.
     */
    private void startRecording() {
        startRecordingTime = System.currentTimeMillis();
        if (hasStarted) {
            recorder.resume();
        } else {
            recorder.start();
            hasStarted = true;
        }
        recordStopButton.setImageResource(R.drawable.rounded_pause_button);
        timer.post(updateTimeRunnable); //start timer
        isRecording = true;
    }

    /**
     * Closes the current segment by adding its length to the total and clearing the mark, so the
     * runnable, which stops once isRecording is false, adds nothing more.
     */
    private void pauseRecording() {
        //Save duration time
        if (startRecordingTime != 0) {
            long now = System.currentTimeMillis();
            durationRecordingTime = durationRecordingTime + (now - startRecordingTime);
            startRecordingTime = 0;
        }
        //Pause Record
        recorder.pause();
        //Update display values
        setTimerText();
        recordStopButton.setImageResource(R.drawable.rounded_record_button);
        isRecording = false;

        // With autoClose, the first pause ends the session, keeping the file, and closes the
        // dialog.
        if (autoClose) {
            stopRecording(false);
            dismiss();
        }
    }

    /**
     * Ends the session by stopping the timer loop, calling stop only while recording, then
     * resetting and releasing the recorder. The listener gets whole seconds, truncated, so 2999 ms
     * reports 2.
     */
    private void stopRecording(boolean destroyFile) {
        timer.removeCallbacks(updateTimeRunnable);
        if (isRecording) {
            recorder.stop();
        }
        recorder.reset();
        recorder.release();
        if (listener != null) {
            listener.onAudioRecordFinish(destroyFile, (int)(durationRecordingTime/1000));
        }
    }

    /**
     * Formats the elapsed time with zero padding; for example, 65000 ms shows 0:01:05.
     */
    private void setTimerText() {
        timer.setText(DurationFormatUtils.formatDuration(durationRecordingTime, "H:mm:ss", true));
    }

    /**
     * Must be set before a button ends the session; otherwise no result is reported.
     */
    public void setListener(SwingAudioRecordDialogListener listener) {
        this.listener = listener;
    }
}
