/*
 * Four flags (showing, playing, buffering, dragging) decide which controls are visible and whether
 * the refresh loop runs, and all timing goes through one main-looper Handler carrying hideRunnable
 * and progressRunnable. The owner supplies a Listener, reports player state through setIsPlaying
 * and setIsBuffering, and calls show or toggleVisibility on taps. The seek bar works on a fixed 0
 * to 1000 scale that is mapped to milliseconds through the Listener's duration. Without a Listener
 * the play button does nothing and progress is not drawn.
 */
package com.cylara.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylara.R;

import java.util.Locale;

/**
 * Playback controls over a video: play/pause (or a spinner while buffering), a seek bar with
 * times (or the live label in live modes) and a back button. Shown controls hide themselves after
 * a timeout; while shown and playing, progress is refreshed every second from the Listener.
 */
public class NBCMediaController extends RelativeLayout {

    /**
     * Any mode other than DEFAULT swaps the duration row for the live label.
     */
    public enum Mode { DEFAULT, LIVE, LIVE_AD_BREAK }

    public interface Listener {
        void onPlay();

        /**
         * The controller's own play/pause button always passes true.
         */
        void onPause(boolean showControls);

        /**
         * A position in milliseconds, worked out from the bar's fraction of the current duration.
         */
        void onSeek(int position);

        void onStartSeek();

        long getCurrentPosition();

        long getCurrentDuration();

        /**
         * A percentage from 0 to 100: setProgress multiplies it by 10 to fit the bar, so 50
         * becomes secondary progress 500.
         */
        int getCurrentBuffering();
    }

    /**
     * Milliseconds before shown controls hide themselves.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private final ImageButton playPause;
    private final View loadingSpinner;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView endTime;
    private final TextView liveText;
    private final View durationLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = () -> hide(true);
    /**
     * The chain of reposts goes on only while playing and showing; a hide removes it, and a pause
     * ends it at the next tick.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override public void run() {
            setProgress();
            if (isPlaying && isShowing) handler.postDelayed(this, 1000);
        }
    };

    @Nullable private Listener listener;
    private boolean isShowing;
    private boolean isPlaying;
    private boolean isBuffering;
    private boolean isDragging;
    private Mode mode = Mode.DEFAULT;

    public NBCMediaController(Context context) {
        this(context, null, 0);
    }

    public NBCMediaController(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NBCMediaController(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.media_controller, this);
        playPause = findViewById(R.id.play_pause);
        loadingSpinner = findViewById(R.id.loading_progress);
        seekBar = findViewById(R.id.mediacontroller_progress);
        currentTime = findViewById(R.id.time_current);
        endTime = findViewById(R.id.time_end);
        liveText = findViewById(R.id.live_text);
        durationLayout = findViewById(R.id.durationLayout);
        // setProgress and onStopTrackingTouch both depend on this 1000-step scale.
        seekBar.setMax(1000);
        playPause.setOnClickListener(v -> doPauseResume());
        // A tap anywhere on the controller's own area hides it.
        setOnClickListener(v -> hide(true));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Moving the thumb does not seek; the seek is sent only when the touch ends.
            @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) { }

            @Override public void onStartTrackingTouch(SeekBar bar) {
                isDragging = true;
                // Keeps the controls from hiding mid-drag, while isDragging stops setProgress from
                // moving the thumb under the finger.
                handler.removeCallbacks(hideRunnable);
                if (listener != null) listener.onStartSeek();
            }

            @Override public void onStopTrackingTouch(SeekBar bar) {
                isDragging = false;
                if (listener != null) {
                    // Multiplying in long before dividing keeps precision: a 120000 ms duration at
                    // progress 250 seeks to 30000 ms.
                    listener.onSeek((int) (listener.getCurrentDuration() * bar.getProgress() / 1000L));
                }
                // Restarts the hide timeout and the refresh loop after the drag.
                show();
            }
        });
        // All flags start false, so the play icon shows and the spinner is hidden.
        updatePausePlay();
    }

    @Nullable public Listener getListener() { return listener; }

    public void setListener(@Nullable Listener listener) { this.listener = listener; }

    public boolean isShowing() { return isShowing; }

    public void show() { show(DEFAULT_TIMEOUT); }

    /** A timeout of 0 keeps the controls shown. */
    public void show(int timeout) {
        isShowing = true;
        setVisibility(View.VISIBLE);
        updatePausePlay();
        // Removing before posting keeps a single refresh chain running, however often show is
        // called.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        // Each call restarts the countdown from the full timeout.
        if (timeout != 0) handler.postDelayed(hideRunnable, timeout);
    }

    public void hide() { hide(true); }

    public void hide(boolean animate) {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        isShowing = false;
        if (animate) {
            // The end action checks isShowing so that a show during the fade wins, and it resets
            // alpha so the next show is opaque.
            animate().alpha(0f).withEndAction(() -> {
                if (!isShowing) setVisibility(View.GONE);
                setAlpha(1f);
            });
        } else {
            setVisibility(View.GONE);
        }
    }

    public void toggleVisibility() {
        if (isShowing) hide(true); else show();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        setLiveStatus(mode != Mode.DEFAULT);
        // No play/pause during a live ad break.
        playPause.setEnabled(mode != Mode.LIVE_AD_BREAK);
    }

    public Mode getMode() { return mode; }

    public void setPlaying(boolean isPlaying) { setIsPlaying(isPlaying); }

    public void setIsPlaying(boolean isPlaying) {
        // A playing report also ends buffering, so the spinner gives way to the button.
        this.isBuffering = false;
        this.isPlaying = isPlaying;
        updatePausePlay();
    }

    public void setBuffering(boolean isBuffering) { setIsBuffering(isBuffering); }

    public void setIsBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
        updatePausePlay();
    }

    public void setShowSeek(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        seekBar.setVisibility(visibility);
        currentTime.setVisibility(visibility);
        endTime.setVisibility(visibility);
    }

    public void setLiveStatus(boolean isLive) {
        durationLayout.setVisibility(isLive ? View.GONE : View.VISIBLE);
        liveText.setVisibility(isLive ? View.VISIBLE : View.GONE);
    }

    public void setBackButtonClick(@Nullable View.OnClickListener click) {
        View back = findViewById(R.id.back_button);
        back.setOnClickListener(click);
        // A null click listener hides the button.
        back.setVisibility(click == null ? View.GONE : View.VISIBLE);
    }

    private void doPauseResume() {
        if (listener == null) return;
        // The flag flips at once instead of waiting for the player's report, so the icon changes
        // on the tap.
        if (isPlaying) {
            listener.onPause(true);
            isPlaying = false;
        } else {
            listener.onPlay();
            isPlaying = true;
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        playPause.setImageResource(isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
        playPause.setVisibility(isBuffering ? View.GONE : View.VISIBLE);
        loadingSpinner.setVisibility(isBuffering ? View.VISIBLE : View.GONE);
        // Restarts the refresh loop when playback resumes while the controls are shown.
        if (isPlaying && isShowing) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    private void setProgress() {
        if (listener == null || isDragging) return;
        long duration = listener.getCurrentDuration();
        long position = listener.getCurrentPosition();
        // For example 30000 ms of 120000 ms gives 250; a zero or negative duration leaves the bar
        // at 0.
        seekBar.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        seekBar.setSecondaryProgress(listener.getCurrentBuffering() * 10);
        currentTime.setText(formatTime(position));
        endTime.setText(formatTime(duration));
    }

    /** 65000 ms gives "01:05", 3725000 ms "1:02:05". */
    static String formatTime(long timeMs) {
        // Integer division truncates, so 65999 ms still shows 01:05; hours are not wrapped, while
        // minutes and seconds are taken modulo 60.
        long totalSeconds = timeMs / 1000;
        long hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, (totalSeconds / 60) % 60, totalSeconds % 60)
                : String.format(Locale.US, "%02d:%02d", (totalSeconds / 60) % 60, totalSeconds % 60);
    }
}
