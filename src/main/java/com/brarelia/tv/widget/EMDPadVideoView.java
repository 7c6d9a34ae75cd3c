package com.brarelia.tv.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.brarelia.newsappcommon.video.NBCExoMediaVideoView;
import com.devbrackets.android.exomedia.builder.RenderBuilder;
import com.devbrackets.android.exomedia.util.MediaUtil;

/**
 * The TV's video view, scrubbed with the remote: each rewind or fast-forward press in the same
 * direction doubles the scrubbing speed (1, 2, 4, 8), a press the other way ends the scrub (speed
 * 0), and so do play and pause. While scrubbing it seeks every 500 ms by speed steps of 1% of the
 * duration, at least 2 seconds.
 */
public class EMDPadVideoView extends NBCExoMediaVideoView {
    private static final int MAX_SPEED = 8;

    private int speed = 0;
    private OnScrubListener scrubListener;

    private final Runnable scrubber = new Runnable() {
        @Override
        public void run() {
            if (speed == 0) return;
            long inc = getDuration() / 100;
            long seekTo = getCurrentPosition() + speed * Math.max(inc, 2 * 1000);
            if (seekTo > 0 && seekTo < getDuration()) {
                seekTo((int) seekTo);
            }
            if (scrubListener != null) scrubListener.onScrub(EMDPadVideoView.this);
            postDelayed(this, 500);
        }
    };

    public EMDPadVideoView(Context context) {
        super(context);
    }

    public EMDPadVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri, MediaUtil.MediaType type, String captionsUri) {
        // The stand-in player picks the renderer from the stream itself.
        setVideoURI(uri, (RenderBuilder) null, captionsUri);
    }

    public void rewind() {
        scrub(-1);
    }

    public void forward() {
        scrub(1);
    }

    private void scrub(int direction) {
        removeCallbacks(scrubber);
        if (speed * direction < 0) {
            speed = 0;
        } else {
            speed = speed == 0 ? direction : Math.max(-MAX_SPEED, Math.min(MAX_SPEED, speed * 2));
            post(scrubber);
        }
    }

    @Override
    public int getScrubbingIncrementSpeed() {
        return speed;
    }

    @Override
    public void setOnScrubListener(OnScrubListener l) {
        super.setOnScrubListener(l);
        scrubListener = l;
    }

    @Override
    public void start() {
        super.start();
        stopScrub();
    }

    @Override
    public void pause() {
        super.pause();
        stopScrub();
    }

    private void stopScrub() {
        speed = 0;
        removeCallbacks(scrubber);
    }
}
