/*
 * Plays a video from an open file descriptor on a SurfaceView and acts as the MediaPlayerControl
 * for an optional MediaController. openVideo creates a MediaPlayer only when both the descriptor
 * and the surface holder exist and prepares it asynchronously; the player is released again when
 * the surface is destroyed or the descriptor is cleared. Two fields drive playback: currentState
 * follows what the player really is, while targetState records what the caller asked for, so
 * start, pause and seekTo called before preparation take effect in the prepared callback.
 * Measurement keeps the video's aspect ratio, and a gesture detector turns a single tap into
 * toggling the controller and a double tap into a full-screen request.
 */
package telroRo.swingVideoPlayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Video surface playing a file given by an open file descriptor (android.widget.VideoView only
 * takes paths and uris). The player is prepared as soon as both the descriptor and the surface
 * exist; start() asked before that plays once prepared. The video keeps its aspect ratio. A tap
 * shows or hides the media controller, a double tap asks the listener for full screen.
 */
public class SwingVideoView extends SurfaceView implements MediaController.MediaPlayerControl
{
    public interface OnFullscreenListener
    {
        void onStartFullScreen();
    }

    private static final String TAG = "SwingVideoView";

    // Player states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    /**
     * PREPARED and every later state count as playable; see isInPlaybackState.
     */
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Kept so openVideo can run again when a new surface is created.
     */
    private FileDescriptor videoFD;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; a player can be opened only while
     * it is set.
     */
    private SurfaceHolder surfaceHolder = null;
    /**
     * Null until openVideo succeeds, and null again after release or stopPlayback.
     */
    private MediaPlayer mediaPlayer = null;
    private int currentState = STATE_IDLE;
    // State asked by the caller, reached once the player is ready
    private int targetState = STATE_IDLE;
    /**
     * Video size in pixels as reported by the player; it stays 0 until known, and onMeasure then
     * falls back to default sizing.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Position in milliseconds to seek to once the player can seek; 0 means no seek is pending.
     */
    private int seekWhenPrepared;
    /**
     * Last buffering percentage from the player, reset to 0 for each new player.
     */
    private int currentBufferPercentage;
    private MediaController mediaController;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private final OnFullscreenListener fullscreenListener;
    private final GestureDetector gestureDetector;

    public SwingVideoView(Context context, OnFullscreenListener fullscreenListener)
    {
        super(context);
        this.fullscreenListener = fullscreenListener;
        // The surface callbacks open and release the player, since it needs a holder to display
        // on.
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // True from onDown makes onTouchEvent return true on the down, so this view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Only confirmed single taps act, so the first tap of a double tap does not toggle
                // the controls; before preparation nothing happens.
                if (isInPlaybackState() && mediaController != null)
                {
                    toggleMediaControlsVisibility();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                if (SwingVideoView.this.fullscreenListener != null)
                {
                    // Playback here is paused before handing over to full screen.
                    if (isPlaying())
                    {
                        pause();
                    }
                    SwingVideoView.this.fullscreenListener.onStartFullScreen();
                }
                return true;
            }
        });
    }

    // Source ------------------------------------------------------------------------------------
    /**
     * Plays the file behind the descriptor; null releases the player and forgets the file.
     */
    public void setVideoFD(FileDescriptor fd)
    {
        videoFD = fd;
        // A new source starts from the beginning.
        seekWhenPrepared = 0;
        if (fd == null)
        {
            // true also clears targetState, so a later descriptor does not start playing on its
            // own.
            release(true);
        }
        else
        {
            // Has no effect until the surface exists; surfaceCreated calls it again.
            openVideo();
        }
        // The video size may change, so layout is requested again.
        requestLayout();
        invalidate();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        onCompletionListener = listener;
    }

    public void setMediaController(MediaController controller)
    {
        if (mediaController != null)
        {
            // The previous controller is hidden so it does not stay on screen once replaced.
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    public void stopPlayback()
    {
        if (mediaPlayer != null)
        {
            // The player is released and both states reset even if stop is not valid in the
            // player's current state.
            try
            {
                mediaPlayer.stop();
            }
            catch (IllegalStateException e)
            {
                Log.w(TAG, "stop in state " + currentState);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    private void openVideo()
    {
        if (videoFD == null || surfaceHolder == null)
        {
            // Done again when the surface is created
            return;
        }
        // Only the earlier player is released; targetState is kept, so a start() asked before the
        // surface existed still applies once this player is prepared.
        release(false);
        try
        {
            mediaPlayer = new MediaPlayer();
            // All listeners are set before prepareAsync so no callback of this player is missed.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            currentBufferPercentage = 0;
            mediaPlayer.setDataSource(videoFD);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs in the background; onPrepared moves the state on and applies
            // targetState.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            // The controller is attached now but stays disabled, since isInPlaybackState is false
            // while PREPARING.
            attachMediaController();
        }
        catch (IOException | IllegalArgumentException | IllegalStateException e)
        {
            Log.w(TAG, "Unable to open the video", e);
            // Both states become ERROR, so a pending start is dropped and the controls stay
            // disabled.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
        }
    }

    /**
     * clearTargetState separates replacing the player for the same request from forgetting the
     * caller's request as well.
     */
    private void release(boolean clearTargetState)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
        }
        if (clearTargetState)
        {
            targetState = STATE_IDLE;
        }
    }

    private void attachMediaController()
    {
        if (mediaPlayer != null && mediaController != null)
        {
            mediaController.setMediaPlayer(this);
            // The controller anchors to the parent when there is one, and to this view otherwise.
            View anchorView = getParent() instanceof View ? (View) getParent() : this;
            mediaController.setAnchorView(anchorView);
            // Disabled until the player is prepared; onPrepared enables it.
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    private boolean isInPlaybackState()
    {
        // Prepared, playing, paused and completed count; error, idle, preparing and no player do
        // not.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    private void toggleMediaControlsVisibility()
    {
        if (mediaController.isShowing())
        {
            mediaController.hide();
        }
        else
        {
            mediaController.show();
        }
    }

    // Player callbacks --------------------------------------------------------------------------
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            currentState = STATE_PREPARED;
            if (mediaController != null)
            {
                mediaController.setEnabled(true);
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // Read before seekTo clears it, so the branch below can still tell that a seek was
            // pending.
            int seekToPosition = seekWhenPrepared;
            if (seekToPosition != 0)
            {
                // The state is PREPARED now, so this seeks at once.
                seekTo(seekToPosition);
            }
            if (videoWidth != 0 && videoHeight != 0)
            {
                // Fixes the surface buffer to the video size; onMeasure then sizes the view by the
                // ratio.
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
            // A start asked for while preparing runs now.
            if (targetState == STATE_PLAYING)
            {
                start();
                if (mediaController != null)
                {
                    mediaController.show();
                }
            }
            else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0) && mediaController != null)
            {
                // Show the frame where playback stopped, with the controls to resume
                mediaController.show(0);
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
            // The size can arrive or change after preparation; zero sizes are ignored so the last
            // good layout is kept.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0)
            {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            currentState = STATE_PLAYBACK_COMPLETED;
            // targetState also moves, so a later surface change does not restart the finished
            // video.
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null)
            {
                mediaController.hide();
            }
            if (onCompletionListener != null)
            {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            Log.w(TAG, "Playback error: " + what + "," + extra);
            // With ERROR set, isInPlaybackState is false, so start, seeks and position queries do
            // nothing.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null)
            {
                mediaController.hide();
            }
            // Returning true marks the error as handled, so the player does not also call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
    {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
            currentBufferPercentage = percent;
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            surfaceHolder = holder;
            // A descriptor set before the surface existed is opened now.
            openVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // Starts only when playback was asked for and the surface already has the video's
            // size, that is, after setFixedSize has taken effect.
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = (videoWidth == width && videoHeight == height);
            if (mediaPlayer != null && isValidState && hasValidSize)
            {
                if (seekWhenPrepared != 0)
                {
                    seekTo(seekWhenPrepared);
                }
                start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Cleared first so openVideo cannot use the old surface; release(true) drops the
            // player and any pending start, so a new surface does not resume on its own.
            surfaceHolder = null;
            if (mediaController != null)
            {
                mediaController.hide();
            }
            release(true);
        }
    };

    // Layout and touch --------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Default sizes apply while the video size is still 0.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0)
        {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY)
            {
                // The largest size with the video's aspect ratio inside the given box
                width = widthSpecSize;
                height = heightSpecSize;
                // Cross-multiplying compares the aspect ratios without division. Example: video
                // 1920x1080 in a 1000x1000 box gives 1920*1000 > 1000*1080, so height =
                // 1000*1080/1920 = 562 and width stays 1000.
                if (videoWidth * height < width * videoHeight)
                {
                    width = height * videoWidth / videoHeight;
                }
                else if (videoWidth * height > width * videoHeight)
                {
                    height = width * videoHeight / videoWidth;
                }
            }
            else if (widthSpecMode == MeasureSpec.EXACTLY)
            {
                width = widthSpecSize;
                // The parent fixes the width and the height follows the ratio; an AT_MOST bound
                // then caps the height without changing the width.
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize)
                {
                    height = heightSpecSize;
                }
            }
            else if (heightSpecMode == MeasureSpec.EXACTLY)
            {
                height = heightSpecSize;
                // The parent fixes the height and the width follows the ratio; an AT_MOST bound
                // then caps the width without changing the height.
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize)
                {
                    width = widthSpecSize;
                }
            }
            else
            {
                // With neither axis exact, the natural size is scaled down to each AT_MOST bound
                // in turn, keeping the ratio. Example: 1920x1080 with at most 800 wide gives
                // 800x450.
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize)
                {
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize)
                {
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The detector consumes what it recognises, and always the down, so super sees an event
        // only when the detector returns false.
        return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    // MediaController.MediaPlayerControl --------------------------------------------------------
    @Override
    public void start()
    {
        // Before preparation only the request is recorded; onPrepared calls start again.
        if (isInPlaybackState())
        {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause()
    {
        if (isInPlaybackState() && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Recorded even when nothing is playing, so onPrepared does not start playback afterwards.
        targetState = STATE_PAUSED;
    }

    @Override
    public int getDuration()
    {
        // -1 tells the controller that the duration is not known yet.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition()
    {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec)
    {
        // If the player cannot seek yet, the position is kept and applied by onPrepared or
        // surfaceChanged.
        if (isInPlaybackState())
        {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        }
        else
        {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying()
    {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage()
    {
        return mediaPlayer != null ? currentBufferPercentage : 0;
    }

    @Override
    public boolean canPause()
    {
        // The controller always offers pause and both seek directions.
        return true;
    }

    @Override
    public boolean canSeekBackward()
    {
        return true;
    }

    @Override
    public boolean canSeekForward()
    {
        return true;
    }

    @Override
    public int getAudioSessionId()
    {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }
}
