/*
 * Plays a local video file inside an engine control, wrapping a video view that fills a black
 * frame and gets a media controller on its first play. playMedia records the path and opens a file
 * stream whose descriptor is handed to the video view. Attaching to a window reopens that stream,
 * and detaching stops playback and closes it, so contentURL is the state these paths share. A
 * fullscreen request copies the file into the external cache directory and asks another app to
 * view it. release closes the stream and deletes that copy, and completed playback fires the
 * playback-finished event.
 */
package telroRo.swingVideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingActivity;

import oblaVex.swingDebug.outline.SwingOutlineFrameLayout;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.SwingUtility;

public class SwingVideoPlayerView extends SwingOutlineFrameLayout implements SwingControlInterface,
        ViewTreeObserver.OnGlobalLayoutListener, SwingVideoView.OnFullscreenListener
{
    /**
     * Request codes for startActivityForResult when launching the external player; the EXIT_APP
     * code is chosen when the exit-on-reload parameter was set.
     */
    public static int START_FULLSCREEN_PLAYER = 4200;
    public static int START_FULLSCREEN_PLAYER_EXIT_APP = 4201;

    private String TAG = "VideoPlayerView";

    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    /**
     * Fired when playback completes, right after the controller is hidden.
     */
    private SwingEventManager playBackDidFinishEventManager;

    private SwingActivity swingActivity;

    private SwingVideoView videoView;
    private MediaController mediaController;

    /**
     * Stream whose descriptor the video view plays from; opened by openAndHookVideoStreams and
     * closed by closeAndReleaseVideoStreams.
     */
    private FileInputStream videoStream;

    /**
     * Local file path of the current video, set only by playMedia with a non-empty value; while it
     * is null, opening streams does nothing.
     */
    private String contentURL;

    /**
     * Path of the copy in the external cache directory, set by onStartFullScreen; when it is
     * non-null, release deletes that file.
     */
    private String externalFilePath;

    public SwingVideoPlayerView(SwingActivity swingActivity)
    {
        super(swingActivity);

        this.swingActivity = swingActivity;

        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        controlProperties.setFrame(0, 0, 0, 0);

        //Events
        valueChangedEventManager = new SwingEventManager();
        playBackDidFinishEventManager = new SwingEventManager();

        // Passes this view so the video view can call back into it.
        videoView = new SwingVideoView(getContext(), this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // The controller exists only after playMedia, so a completion before any playMedia
                // call fires no event.
                if (mediaController != null)
                {
                    mediaController.hide();
                    playBackDidFinishEventManager.callMethod();
                }
            }
        });
        // The video fills the frame and is centered; the black background shows wherever the video
        // does not cover it.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(videoView, layoutParams);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Hides an open controller when the configuration changes, so it is not left showing after
        // the layout changes.
        if (mediaController != null && mediaController.isShowing())
            mediaController.hide();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Stops playback and frees the file descriptor whenever the view leaves the window.
        closeAndReleaseVideoStreams();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Reopens the stream for a view re-added after a detach; does nothing until playMedia has
        // set contentURL.
        openAndHookVideoStreams();
    }

    public void playMedia(String contentURL)
    {
        // A null or empty path is only logged, and the earlier video and its stream stay as they
        // were.
        if (contentURL != null && contentURL.length() > 0)
        {
            this.contentURL = contentURL;

            if (mediaController == null)
            {
                // Add a MediaController to the UI.
                this.mediaController = new MediaController(getContext());
            }

            // open a file descriptor to give MediaPlayer access to the file
            openAndHookVideoStreams();

            // The same controller is reused across calls, and the new descriptor is set before
            // start so the view plays the new file.
            videoView.setMediaController(mediaController);
            videoView.requestFocus();

            videoView.start();
        } else
        {
            Log.w(TAG, "Bad media path, ignoring\u2026");
        }
    }

    @Override
    public void onGlobalLayout()
    {
        // Removes itself so the callback runs at most once per registration.
        SwingUtility.removeOnGlobalLayoutListener(this, this);
    }


    @Override
    public void onStartFullScreen()
    {
        // Let's make a temporary file copy to the external disk and open it
        // with an external video player.
        if (SwingDeviceInfo.isExternalStorageWritable())
        {
            // Nothing happens when external storage is not writable.
            try
            {
                final File originalFile = new File(contentURL);
                final FileInputStream sourceStream = new FileInputStream(originalFile);

                // The copy keeps the original file name, so /videos/clip.mp4 becomes <cache
                // dir>/clip.mp4, and an earlier copy with the same name is overwritten.
                externalFilePath = swingActivity.getExternalCacheDir().getAbsolutePath() + "/" + originalFile.getName();
                final FileOutputStream destinationStream = new FileOutputStream(new File(externalFilePath));

                SwingFile.copyFile(sourceStream, destinationStream);

                final Activity addFormActivity = (Activity) this.getContext();
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                // Wraps the cached copy in a content URI so the viewer app can open it as video.
                intent.setDataAndType(SwingFile.getFileContentUri(addFormActivity, new File(externalFilePath), intent), "video/*");

                // reuse the activity if it is already on top instead of launching a new one
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                SwingMobileApplication swingMobileApplication = (SwingMobileApplication) this.getContext().getApplicationContext();
                // The parameter is read, then reset to "0" before launching, so only this launch
                // carries it: if it read true the request code is 4201, otherwise 4200.
                boolean exitOnReload = SwingMobileApplication.getBoolParameter("SHELL_EXIT_APP_ON_RELOAD");
                SwingMobileApplication.setParameter("SHELL_EXIT_APP_ON_RELOAD","0");
                if(exitOnReload){
                    addFormActivity.startActivityForResult(intent, START_FULLSCREEN_PLAYER_EXIT_APP);
                }
                else
                {
                    addFormActivity.startActivityForResult(intent, START_FULLSCREEN_PLAYER);
                }
            }
            catch (final FileNotFoundException e)
            {
                // A missing source file aborts before any intent is built; other IO errors from
                // copying are only printed.
                Log.e(TAG, "Could not open the file stream. Aborting intent generation\u2026 ");
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * These interface hooks do nothing for the video player; among the control callbacks, only
     * updateDisplay acts.
     */
    @Override
    public void beginEdition()
    {
    }

    @Override
    public void endEdition()
    {
    }

    @Override
    public void updateFrame()
    {
    }

    @Override
    public void updateImage()
    {
    }

    @Override
    public void updateValue()
    {
    }

    @Override
    public void viewActivation(boolean isActive)
    {
    }

    @Override
    public void updateDisplay()
    {
        // Mirrors the enabled flag from the control properties onto the view.
        setEnabled(controlProperties.isEnabled());
    }

    @Override
    public void release()
    {
        // Acts only when a fullscreen copy was made; otherwise the stream stays open until the
        // view detaches.
        if (externalFilePath != null)
        {
            closeAndReleaseVideoStreams();

            // A failed delete is only logged, and the file stays in the cache directory.
            File fileToDelete = new File(externalFilePath);
            if (fileToDelete.delete())
            {
                Log.i(TAG, "Successfully deleted external video temporary file named " + fileToDelete.getName());
            } else
            {
                Log.w(TAG, "Could not delete external video temporary file named " + fileToDelete.getName());
            }
        }
    }

    @Override
    public SwingControlProperties getControlProperties()
    {
        return controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager()
    {
        return valueChangedEventManager;
    }

    public SwingEventManager getPlayBackDidFinishEventManager()
    {
        return playBackDidFinishEventManager;
    }

    private void closeAndReleaseVideoStreams()
    {
        if (videoView != null)
        {
            // Playback is stopped first, then the view's descriptor is cleared, and only then is
            // the stream behind it closed.
            videoView.stopPlayback();

            // release the file descriptor held by the video view
            videoView.setVideoFD(null);
        }

        if (videoStream != null)
        {
            try
            {
                videoStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void openAndHookVideoStreams()
    {
        // Needs a path from playMedia; each call opens a fresh stream and replaces videoStream,
        // and open failures are only printed.
        if (contentURL != null && videoView != null)
        {
            try
            {
                videoStream = new FileInputStream(new File(contentURL));
                videoView.setVideoFD(videoStream.getFD());
            } catch (final FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
