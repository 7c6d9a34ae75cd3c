/*
 * Provides on-screen playback controls. A play/pause button is swapped for a loading spinner while
 * buffering, and a seek bar on a 0 to 1000 scale sits beside current and total times, a title and
 * a live label. The player plugs in through Listener, which supplies position, duration and
 * buffering and receives play, pause and seek requests. setListener must be called before show or
 * any touch on the controls, since the listener is used without a null check.
 * MediaControllerHandler runs the timed work: FADE_OUT hides the controls after the delay passed
 * to show, and SHOW_PROGRESS refreshes progress once per playback second.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class NBCMediaController extends RelativeLayout {

  private final ApplicationVals appVals = D.I().getAppVals();
  private ImageButton pauseButton;
  private View loadingSpinner;
  private boolean isShowing;
  private SeekBar seekBar;
  private TextView endTime, currentTime;
  private TextView titleView;
  /**
   * Shared buffer that formatter writes into; stringForTime clears it before each use.
   */
  StringBuilder formatBuilder;
  Formatter formatter;
  private boolean isDragging;
  /**
   * Holds the controller only through a weak reference, so delayed messages still queued do not
   * keep the view reachable.
   */
  private final Handler mHandler = new MediaControllerHandler(this);
  private Listener listener;
  private boolean isPlaying, isBuffering;
  private TextView liveText;
  private ViewGroup durationLayout;
  /**
   * Milliseconds, cached by setProgress and used on seek release to turn bar progress back into a
   * position.
   */
  private long duration;

  private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
    // Last progress the user dragged to, starting from the bar's value when the drag began.
    private int newProgress;

    public void onStartTrackingTouch(SeekBar bar) {
      // An hour-long timeout keeps the controls up for the whole drag; release calls show() again,
      // which replaces it with the 3-second default.
      show(3600000);
      isDragging = true;
      newProgress = bar.getProgress();
      listener.onStartSeek();
      // Stops the periodic refresh so it cannot move the thumb under the finger.
      mHandler.removeMessages(MediaControllerHandler.SHOW_PROGRESS);
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      // Ignores changes made by setProgress during refreshes.
      if (!fromuser) return;
      newProgress = progress;
    }

    public void onStopTrackingTouch(SeekBar bar) {
      isDragging = false;
      updatePausePlay();
      show();

      // Long arithmetic before the cast: duration 120000 ms at progress 250 gives 120000 * 250 /
      // 1000 = 30000 ms.
      int newposition = (int) (duration * newProgress / 1000L);
      listener.onSeek(newposition);
      currentTime.setText(stringForTime(newposition));
      // Restarts the refresh loop stopped when the drag began.
      mHandler.sendEmptyMessage(MediaControllerHandler.SHOW_PROGRESS);
    }
  };

  public NBCMediaController(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflate(context, R.layout.media_controller, this);
    View.OnClickListener hideListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        hide();
      }
    };
    // A tap on the controls' background hides them.
    setOnClickListener(hideListener);

    titleView = (TextView) findViewById(R.id.title);
    loadingSpinner = findViewById(R.id.loadingProgress);

    pauseButton = (ImageButton) findViewById(R.id.pause);
    pauseButton.requestFocus();
    View.OnClickListener pauseListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        doPauseResume();
      }
    };
    pauseButton.setOnClickListener(pauseListener);

    seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
    seekBar.setOnSeekBarChangeListener(mSeekListener);
    // Progress is measured in thousandths of the duration.
    seekBar.setMax(1000);

    endTime = (TextView) findViewById(R.id.time);
    currentTime = (TextView) findViewById(R.id.time_current);
    liveText = (TextView) findViewById(R.id.live_text);
    durationLayout = (ViewGroup) findViewById(R.id.durationLayout);

    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());
  }

  public NBCMediaController(Context context) {
    this(context, null, 0);
  }

  public NBCMediaController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Shows the view for 3 seconds.
   */
  public void show() {
    show(3000);
  }

  /**
   * A timeout of 0 means the controls stay visible. Any earlier fade-out is removed in every case.
   */
  public void show(int timeout) {
    // Only the first show after hiding fades in; later calls just refresh state and reset the
    // timer.
    if (!isShowing) {
      setProgress();
      pauseButton.requestFocus();
      setVisibility(View.VISIBLE);
      isShowing = true;
      Animation fadeIn = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.quick_fade_in);
      startAnimation(fadeIn);
    }
    updatePausePlay();
    mHandler.sendEmptyMessage(MediaControllerHandler.SHOW_PROGRESS);

    Message msg = mHandler.obtainMessage(MediaControllerHandler.FADE_OUT);
    // The obtained message is not queued yet, so this clears only earlier fade-outs; with timeout
    // 0 none is queued and the controls stay up.
    mHandler.removeMessages(MediaControllerHandler.FADE_OUT);
    if (timeout != 0) {
      mHandler.sendMessageDelayed(msg, timeout);
    }
  }

  public boolean isShowing() {
    return isShowing;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void hide() {
    hide(true);
  }

  public void hide(boolean animate) {
    if (isShowing) {
      try {
        mHandler.removeMessages(MediaControllerHandler.SHOW_PROGRESS);
      } catch (IllegalArgumentException ex) {
        NBCLog.w("DEBUG", "", ex);
      }
      if (animate) {
        Animation fadeOut = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.quick_fade_out);
        startAnimation(fadeOut);
      }
      setVisibility(View.GONE);
      isShowing = false;
    }
  }

  /**
   * Example: 3725000 ms gives 3725 s, shown as "1:02:05"; 65000 ms gives "01:05".
   */
  private String stringForTime(long timeMs) {
    long totalSeconds = timeMs / 1000;
    long seconds = totalSeconds % 60;
    long minutes = (totalSeconds / 60) % 60;
    long hours = totalSeconds / 3600;

    // The formatter appends to formatBuilder, so it must be emptied first.
    formatBuilder.setLength(0);
    return hours > 0 ?
        formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
        formatter.format("%02d:%02d", minutes, seconds).toString();
  }

  /**
   * Updates the progress views from the listener and returns the current position (0 while dragging).
   */
  private long setProgress() {
    long position = 0;
    if (!isDragging) {
      duration = listener.getCurrentDuration();
      position = listener.getCurrentPosition();
      // Thousandths, not percent: position 30000 of 120000 gives 250; a zero duration gives 0
      // instead of dividing by zero.
      long percent = duration == 0 ? 0 : 1000L * position / duration;
      seekBar.setProgress((int) percent);
      int percent2 = listener.getCurrentBuffering();
      // Buffering from 0 to 100 is scaled by 10 onto the 1000 scale, so 40 becomes 400.
      seekBar.setSecondaryProgress(percent2 * 10);

      endTime.setText(stringForTime(duration));
      currentTime.setText(stringForTime(position));
    }
    return position;
  }

  @Override public boolean onTrackballEvent(MotionEvent event) {
    show();
    return false;
  }

  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    boolean handled = true;
    int keyCode = event.getKeyCode();
    // Only the first key-down of these keys toggles, so held keys and key-ups do nothing here yet
    // still count as handled.
    if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
        && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_SPACE)) {
      doPauseResume();
      show();
      pauseButton.requestFocus();
    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
      if (isPlaying) {
        isPlaying = false;
        listener.onPause();
        updatePausePlay();
      }
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      // Volume keys pass through without showing the controls.
      handled = super.dispatchKeyEvent(event);
    } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
      hide();
    } else {
      // Any other key shows the controls and then takes normal dispatch.
      show();
      handled = super.dispatchKeyEvent(event);
    }
    return handled;
  }

  public void setIsPlaying(boolean isPlaying) {
    // A definite play state always ends the buffering display.
    this.isBuffering = false;
    this.isPlaying = isPlaying;
    updatePausePlay();
    if (isPlaying && isShowing) {
      // Removing first keeps a single refresh chain when one is already pending.
      mHandler.removeMessages(MediaControllerHandler.SHOW_PROGRESS);
      mHandler.sendEmptyMessage(MediaControllerHandler.SHOW_PROGRESS);
    }
  }

  public void setIsBuffering(boolean isBuffering) {
    this.isBuffering = isBuffering;
    updatePausePlay();
  }

  private void doPauseResume() {
    // Asks the listener first, then flips the local flag; the button image is updated by callers
    // such as show or setIsPlaying, not here.
    if (isPlaying) {
      listener.onPause();
      isPlaying = false;
    } else {
      listener.onPlay();
      isPlaying = true;
    }
  }

  private void updatePausePlay() {
    pauseButton.setImageResource(isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
    pauseButton.setVisibility(isBuffering ? View.GONE : View.VISIBLE);
    loadingSpinner.setVisibility(isBuffering ? View.VISIBLE : View.GONE);
  }

  public void setSeekable(boolean canSeek) {
    // A null thumb hides the scrubber when seeking is off.
    seekBar.setThumb(canSeek ? ContextCompat.getDrawable(getContext(), R.drawable.btn_scrubber_selector) : null);
    seekBar.setEnabled(canSeek);
  }

  @Override public void setEnabled(boolean enabled) {
    pauseButton.setEnabled(enabled);
    // Disabling also turns off seeking and removes the thumb.
    setSeekable(enabled);
    super.setEnabled(enabled);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  public void setShowSeek(boolean show) {
    seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    endTime.setVisibility(show ? View.VISIBLE : View.GONE);
    currentTime.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public void setLiveStatus(boolean isLive) {
    if (isLive) {
      durationLayout.setVisibility(View.GONE);
      liveText.setVisibility(View.VISIBLE);
    } else {
      durationLayout.setVisibility(View.VISIBLE);
      liveText.setVisibility(View.GONE);
    }
  }

  private static class MediaControllerHandler extends Handler {

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private final WeakReference<NBCMediaController> controllerWeakReference;

    MediaControllerHandler(NBCMediaController outer) {
      controllerWeakReference = new WeakReference<>(outer);
    }

    @Override public void handleMessage(Message msg) {
      NBCMediaController controller = controllerWeakReference.get();
      if (controller != null) {
        switch (msg.what) {
          case FADE_OUT:
            controller.hide();
            break;
          case SHOW_PROGRESS:
            long pos = controller.setProgress();
            // Reschedules only while playing, not dragging and visible; otherwise the loop stops
            // until show, setIsPlaying or a seek release restarts it.
            if (controller.isPlaying && !controller.isDragging && controller.isShowing) {
              msg = obtainMessage(SHOW_PROGRESS);
              // Aligns the next refresh with the next whole second: position 12300 ms gives a 700
              // ms delay.
              sendMessageDelayed(msg, 1000 - (pos % 1000));
            }
            break;
        }
      }
    }
  }

  /**
   * Positions and durations are in milliseconds, as stringForTime and onSeek treat them.
   */
  interface Listener {
    void onSeek(int msec);

    void onStartSeek();

    void onPlay();

    void onPause();

    long getCurrentPosition();

    long getCurrentDuration();

    int getCurrentBuffering();
  }
}
