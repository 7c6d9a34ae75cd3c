/*
 * Inflates its own bar and shows either a progress bar with elapsed and total time or a live
 * label. setMediaPlayer and setLiveStatus set what it shows. Each setProgress call reads the
 * player once, so it must be called again and again to keep the bar moving, and it does nothing
 * without a player or while live.
 */
package com.brarelia.tv.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.EMVideoView;
import com.renravel.msnbc.R;

/**
 * The playback bar over the TV video: the position and length of the player's video, or a live
 * label for live video.
 */
public class EMDPadMediaController extends LinearLayout {
    private EMVideoView player;
    private boolean isLive;
    private final ProgressBar progress;
    private final TextView time;

    public EMDPadMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.media_controller_dpad, this, true);
        progress = (ProgressBar) findViewById(R.id.controller_progress);
        time = (TextView) findViewById(R.id.controller_time);
    }

    public void setMediaPlayer(EMVideoView player) {
        this.player = player;
    }

    public void setLiveStatus(boolean isLive) {
        this.isLive = isLive;
        progress.setVisibility(isLive ? GONE : VISIBLE);
        // Leaving live mode keeps the label until the next setProgress call writes the time.
        if (isLive) time.setText(R.string.live);
    }

    /** Shows the player's current position against its duration. */
    public void setProgress() {
        if (player == null || isLive) return;
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // A negative duration counts as 0; at 30000 of 90500 ms the text reads 00:30 / 01:30.
        progress.setMax((int) Math.max(duration, 0));
        progress.setProgress((int) position);
        time.setText(DateUtils.formatElapsedTime(position / 1000) + " / " + DateUtils.formatElapsedTime(Math.max(duration, 0) / 1000));
    }
}
