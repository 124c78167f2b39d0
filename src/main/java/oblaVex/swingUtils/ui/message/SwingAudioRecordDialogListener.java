/*
 * Callback receiving whether to discard the recorded file and its length in seconds.
 */
package oblaVex.swingUtils.ui.message;

public interface SwingAudioRecordDialogListener {
    void onAudioRecordFinish(boolean destroyAudioFile, int duration);
}
