/*
 * Plays a film through the form's VideoPlayer control and checks how it behaves. The film starts
 * only after its surface is created, and taps toggle the media controls. A double tap pauses and
 * starts the device's video player for a result, and reaching the end runs the PlaybackFinished
 * script, which writes "city". The player is Robolectric's ShadowMediaPlayer, so the length and
 * progress come from the media info provider and the shell's simulated clock, not from the file.
 */
package telroRo.swingVideoPlayer;

import static oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import oblaVex.swingStudioPlayer.ShadowRealViewAnimator;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellFixture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealViewAnimator.class)
public class SwingVideoViewTest {

    private SwingShellFixture app;

    @Before
    public void startShell() {
        app = SwingShellFixture.formShell();
    }

    @Test
    public void theVideoPlaysWithItsControlsGoesFullScreenOnDoubleTapAndItsEndRunsTheFormScript() throws Exception {
        // a one minute film on the device; the device's player knows its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File movie = new File(app.shell.getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(movie)) {
            // The 16 bytes are only there so the file exists; the shadow player never decodes
            // them.
            out.write(new byte[16]);
        }
        // Control 40 is the video player, and script 50, bound to its PlaybackFinished event by
        // row 60, sets "city" to "seen".
        app.execute("INSERT INTO sw_data_confControl (confControl_ID, conftab_ID, label, component, left, top, width, height, orderNumber) "
                        + "VALUES (40, 30, 'vpIntro', 'VideoPlayer', 0, 0, 300, 200, 1)",
                "INSERT INTO sw_data_confScript (confScript_ID, codeConfScript, script) VALUES (50, 'INTRO_END', 'ROW_SETVALUE(\"city\", \"seen\")')",
                "INSERT INTO sw_data_confScriptControl (confScriptControl_ID, confcontrol_ID, event, confscript_ID) VALUES (60, 40, 'PlaybackFinished', 50)");
        SwingStudioPlayerView form = app.openForm();
        SwingVideoView video = find(form, SwingVideoView.class);

        // the script asks for the film; it plays once the surface exists
        assertTrue(form.videoPlayerPlay("vpIntro", movie.getAbsolutePath()));
        app.play();
        // Still not playing, because no surface has been created yet.
        assertFalse(video.isPlaying());
        // Invokes each callback registered on the shadow's fake holder, just as the platform would
        // when the surface appears; this is what lets playback begin.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        app.play();
        assertTrue(video.isPlaying());
        assertEquals(60000, video.getDuration());
        // Reads the private "mediaController" field by reflection, so renaming that field breaks
        // the test.
        MediaController controls = mediaController(video);
        assertTrue(controls.isShowing());

        // a tap hides the media controls, another one shows them again
        tap(video, SystemClock.uptimeMillis());
        app.play();
        assertFalse(controls.isShowing());
        tap(video, SystemClock.uptimeMillis());
        app.play();
        assertTrue(controls.isShowing());

        // a double tap pauses and hands a copy of the film to the device's video player
        long t = SystemClock.uptimeMillis();
        // The second tap starts 150 ms after the first, inside the platform's double-tap timeout,
        // so the pair counts as one double tap.
        tap(video, t);
        tap(video, t + 150);
        app.play();
        assertFalse(video.isPlaying());
        // Pops the most recent activity started for a result from the shadow activity; its request
        // code must be START_FULLSCREEN_PLAYER.
        ShadowActivity.IntentForResult fullScreen = shadowOf(app.shell).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, fullScreen.intent.getAction());
        assertEquals("video/*", fullScreen.intent.getType());
        assertTrue(fullScreen.intent.getData().toString().endsWith("/intro.mp4"));
        assertEquals(SwingVideoPlayerView.START_FULLSCREEN_PLAYER, fullScreen.requestCode);
        assertNull(form.rowGetValue("city"));

        // back in the form, played to the end: the form's PlaybackFinished script runs
        video.start();
        // Seeking to 59000 of 60000 leaves 1000 ms, which the shell's clock plays through until
        // completion fires.
        video.seekTo(59000);
        app.play();
        app.playUntil(() -> form.rowGetValue("city") != null);
        assertEquals("seen", form.rowGetValue("city"));
        assertFalse(controls.isShowing());
    }

    private static MediaController mediaController(SwingVideoView video) throws Exception {
        Field field = SwingVideoView.class.getDeclaredField("mediaController");
        field.setAccessible(true);
        return (MediaController) field.get(video);
    }

    /**
     * One tap is a down and an up 50 ms later at the same point (100, 100), with no move in
     * between.
     */
    private static void tap(SwingVideoView view, long down) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
