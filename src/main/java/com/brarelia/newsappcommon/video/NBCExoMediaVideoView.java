/*
 * Extends the ExoMedia video view to keep the screen awake only while playing, to request audio
 * focus on start and to scrub by repeated seeks. The keep-screen-on flag is changed only when the
 * view's context is an Activity. The constructor installs an internal completion listener that
 * clears the flag and then forwards to any listener given to setOnCompletionListener. setVideoURI
 * stores the render builder and captions URI so that reloadVideo can load the current video again
 * with them.
 */
package com.brarelia.newsappcommon.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.devbrackets.android.exomedia.EMVideoView;
import com.devbrackets.android.exomedia.builder.RenderBuilder;

public class NBCExoMediaVideoView extends EMVideoView {

    public interface OnScrubListener {
        void onScrub(NBCExoMediaVideoView videoView);
    }

    /**
     * Caller's completion listener, called after the keep-screen-on flag is cleared.
     */
    MediaPlayer.OnCompletionListener externalListener;
    private OnScrubListener listener;
    /**
     * Signed count of scrub steps per tick. start and pause reset it to 0, which makes a tick seek
     * to the current position.
     */
    private int incrementSpeed = 0;
    private boolean isScrubbing = false;

    private RenderBuilder renderBuilder;
    private String captionsUri;

    /**
     * Each run seeks by incrementSpeed steps, where a step is 1% of the duration but at least 2000
     * ms. For a 600000 ms video at speed 2 it seeks 12000 ms ahead. A target at or below 0, or at
     * or beyond the duration, is skipped, but the scrub listener is still notified. While
     * isScrubbing is true it posts itself again after 500 ms.
     */
    private Runnable incrementer = new Runnable() {
        @Override
        public void run() {
            long inc = getDuration() / 100;
            long seekTo = getCurrentPosition() + incrementSpeed * Math.max(inc, 2 * 1000);
            if (seekTo > 0 && seekTo < getDuration()) {
                seekTo((int) seekTo);
            }
            if (listener != null) listener.onScrub(NBCExoMediaVideoView.this);

            if (isScrubbing) {
                postDelayed(incrementer, 500);
            }
        }
    };

    public NBCExoMediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls super directly because the overridden setter only stores the listener. Installing
        // it here keeps the internal handling in place.
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyVideoEnd();

                if (externalListener != null)
                    externalListener.onCompletion(mp);
            }
        });
    }

    public NBCExoMediaVideoView(Context context) {
        this(context, null);
    }

    public NBCExoMediaVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnScrubListener(OnScrubListener l) {
        listener = l;
    }

    public int getScrubbingIncrementSpeed() {
        return incrementSpeed;
    }

    @Override
    public void start() {
        super.start();
        // Playback ends scrubbing, so the incrementer stops posting itself.
        isScrubbing = false;
        incrementSpeed = 0;

        // keep the screen on while the video is playing
        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Audio focus is requested each time playback starts.
        VideoUtilsKt.requestAudioFocus(getContext());
    }

    @Override
    public void pause() {
        super.pause();
        isScrubbing = false;
        incrementSpeed = 0;

        // clear screen and let the phone go to sleep if it's not being used
        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();

        // clear screen and let the phone go to sleep if it's not being used
        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Stores rather than installs, so the constructor's listener stays attached and forwards
        // to this one.
        externalListener = listener;
    }

    public void notifyVideoEnd() {
        // clear screen and let the phone go to sleep if it's not being used
        if (getContext() != null && getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void setVideoURI(Uri uri, RenderBuilder builder, String captionsUri) {
        renderBuilder = builder;
        this.captionsUri = captionsUri;
        super.setVideoURI(uri, renderBuilder, captionsUri);
    }

    /**
     * Use this when you need to change context and reload video in background activity
     */
    public void reloadVideo() {
        // Uses the builder and captions URI stored by setVideoURI. Before any such call both are
        // null.
        setVideoURI(getVideoUri(), renderBuilder, captionsUri);
    }
}
