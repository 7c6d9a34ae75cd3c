/*
 * Draws custom video playback controls (play/pause, a 0..1000 seek bar, times, title and optional
 * prev/next, share, save, CC and maximize buttons) over an anchor view and keeps them in step with
 * a MediaPlayerControl. Pause, resume and seeks are sent to ChromecastManager as well as to the
 * local player. mHandler drives two loops: SHOW_PROGRESS refreshes the bar and times once a second
 * while playing, and a delayed FADE_OUT calls hide(). Listener and title setters store their value
 * in a field and install it at once if a root view exists; otherwise initControllerView installs
 * it when the widgets are bound. ProxyMediaController forwards the platform MediaController API to
 * this view.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.VideoPlaylistEvent;
import com.brarelia.newsappcommon.chromecast.ChromecastManager;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * A view containing controls for a MediaPlayer. Typically contains the buttons
 * like "Play/Pause" and a progress slider. It takes care of synchronizing the
 * controls with the state of the MediaPlayer.
 * 
 * When not created from xml, the "previous" and "next" buttons are hidden
 * until setPrevNextListeners() has been called. They are visible but disabled
 * if setPrevNextListeners() was called with null listeners.
 */
public class NBCMediaController extends FrameLayout {

  private MediaController.MediaPlayerControl playerControl;
  private Context context;
  private ViewGroup topPane;
  private View bottomPane;
  private ImageButton maximizeButton;
  private ImageButton shareButton;
  private CheckBox saveButton;
  private CompoundButton.OnCheckedChangeListener saveCheckedChangeListener;
  private boolean isSaved;
  private Object buttonTag;
  private View.OnClickListener shareClickListener;
  private boolean isShowing;
  private boolean isDragging;
  private static final int FADE_OUT = 1;
  private static final int SHOW_PROGRESS = 2;
  private MediaControllerVisibilityListener onVisibilityChange;
  private View root;
  private ImageButton pauseButton;
  private TextView currentTime,endTime;
  private TextView slash;
  private ImageView ccButton;
  private TextView titleView;
  private View durationText;
  private String title;
  private View.OnClickListener ccListener;
  private View.OnClickListener minMaxListener;
  private SeekBar progressBar;
  private View.OnClickListener nextListener,prevListener;
  private ImageButton nextButton;
  private ImageButton prevButton;
  StringBuilder formatBuilder;
  Formatter formatter;
  private View anchor;
  /**
   * True for the XML constructor; prev/next buttons then keep the visibility the layout gives
   * them.
   */
  private boolean isFromXml;
  /**
   * -1 means never set; any other value is re-applied each time the widgets are rebound.
   */
  private int topPaneVisibility = -1;
  private MediaController proxyMediaController;
  /**
   * Once true, rebuilt layouts no longer hide the prev/next buttons.
   */
  private boolean isListenersSet;
  /**
   * While true, user seeks are refused, and makeControllerView inflates the simple layout instead
   * of the full one.
   */
  private boolean isPlayingPreRoll;
  /**
   * Duration passed to setEndTime; setCurrentTime moves the bar only when it is above zero.
   */
  private int endDuration;
  /**
   * FADE_OUT hides the controller. SHOW_PROGRESS refreshes and then re-queues itself so the next
   * tick lands on the next whole second of playback, for example position 4300 ms gives a 700 ms
   * delay. The loop stops once the player pauses, the user drags or the controller is hidden.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int pos;
      switch (msg.what) {
        case FADE_OUT:
          hide();
          break;
        case SHOW_PROGRESS:
          pos = setProgress();
          if (playerControl != null && !isDragging && isShowing && playerControl.isPlaying()) {
            msg = obtainMessage(SHOW_PROGRESS);
            sendMessageDelayed(msg, 1000 - (pos % 1000));
          }
          break;
        default:
          break;
      }
    }
  };


  /**
   * Create a new MediaController that is not inflated from xml.
   * 
   * @param context The context to use
   */
  public NBCMediaController(Context context) {
    super(context);
    this.context = context;
    initLayout();
    initProxyMediaController();
  }

  /**
   * Create a MediaController inflated from xml; its controls are set up once
   * inflation finishes.
   */
  public NBCMediaController(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The inflated children of this view are the controls, so onFinishInflate binds them from this
    // view itself.
    root = this;
    this.context = context;
    isFromXml = true;
    initProxyMediaController();
  }

  @Override
  public void onFinishInflate() {
    // root is null only in the code-built path, where widgets are bound later by setAnchorView.
    if (root != null)
      initControllerView(root);
  }

  private void initLayout() {
    setBackgroundResource(android.R.color.transparent);
    setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  /**
   * Set the player whose playback these controls drive.
   */
  public void setMediaPlayer(MediaController.MediaPlayerControl player) {
    playerControl = player;
    updatePausePlay();
  }

  /**
   * Sets a listener to receive notifications of changes to the visibility of
   * this controller view.
   * 
   * @param l The {@link MediaControllerVisibilityListener} to receive callbacks
   */
  public void setMediaControllerVisibilityListener(MediaControllerVisibilityListener l) {
    onVisibilityChange = l;
  }

  /**
   * Set the view that acts as the anchor for the control view. This can be a
   * video surface. Call this before show() is called.
   * 
   * @param view The view to which to anchor the controller when it is visible.
   */
  public void setAnchorView(View view) {
    // Every call discards the current children and inflates a fresh layout, so all widget fields
    // are rebound and the stored listeners are reinstalled. The layout chosen depends on
    // isPlayingPreRoll at the time of this call.
    anchor = view;
    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    removeAllViews();
    View v = makeControllerView();
    addView(v, frameParams);
  }

  /**
   * Control the action when the seekbar is dragged by the user.
   * 
   */
  private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
    private int originalProgress;
    private int newProgress;
    public void onStartTrackingTouch(SeekBar bar) {

      // Keeps the controller up for an hour while the finger is down; onStopTrackingTouch restores
      // the normal timeout.
      show(3600000);
      isDragging = true;
      originalProgress = bar.getProgress();
      newProgress = originalProgress;
      // Stops the tick loop so it cannot move the thumb under the finger; setProgress also returns
      // early while isDragging is set.
      mHandler.removeMessages(SHOW_PROGRESS);
    }

    public void onProgressChanged(SeekBar bar, int progress,
        boolean fromuser) {
      if (fromuser) {
        // During a pre-roll seeking is refused by snapping the bar back; onStopTrackingTouch then
        // skips the seek.
        if (fromuser && isPlayingPreRoll) {
          // Snapping back triggers this callback again with fromuser false, so newProgress keeps
          // the original value.
          bar.setProgress(originalProgress);
        } else {
          newProgress = progress;
        }
      }
    }

    public void onStopTrackingTouch(SeekBar bar) {
      isDragging = false;
      updatePausePlay();
      show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
      // Seeking is skipped during a pre-roll; only the tick loop is restarted.
      if (isPlayingPreRoll) {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        return;
      }

      long duration = 0;
      if (playerControl != null)
        duration = playerControl.getDuration();
      // Converts the 0..1000 bar value to milliseconds in long arithmetic. Example: duration
      // 120000 and progress 250 give 30000. With no player the duration stays 0, so the position
      // is 0.
      long newposition = (duration * newProgress) / 1000L;

      ChromecastManager.getInstance().seekVideo(newposition);
      if (playerControl != null) {
        playerControl.seekTo((int) newposition);
      }
      if (currentTime != null) {
        currentTime.setText(stringForTime((int) newposition));
      }

      // Ensure that progress is properly updated in the future,
      // the call to show() does not guarantee this because it is a
      // no-op if we are already showing.
      mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }
  };

  /**
   * Create the view that holds the widgets that control playback. Derived
   * classes can override this to create their own.
   * 
   * @return The controller view.
   */
  protected View makeControllerView() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The simple layout is used for pre-roll.
    if (isPlayingPreRoll)
      root = inflater.inflate(R.layout.media_controller_simple, null);
    else
      root = inflater.inflate(R.layout.media_controller, null);

    initControllerView(root);

    return root;
  }

  private void initControllerView(View v) {
    // A tap anywhere on the controller's background hides it.
    if (root != null)
      root.setOnClickListener(hideListener);
    pauseButton = (ImageButton) v.findViewById(R.id.pause);
    if (pauseButton != null) {
      pauseButton.requestFocus();
      pauseButton.setOnClickListener(pauseListener);
    }

    // Optional widgets are looked up only when NBCResourceUtils reports the id name. Otherwise the
    // field keeps its earlier value, which is null on the first bind.
    if (NBCResourceUtils.idExists("next"))
      nextButton = (ImageButton) v.findViewById(R.id.next);
    // A code-built controller hides prev/next until setPrevNextListeners has been called.
    if (nextButton != null && !isFromXml && !isListenersSet)
      nextButton.setVisibility(View.GONE);

    if (NBCResourceUtils.idExists("prev"))
      prevButton = (ImageButton) v.findViewById(R.id.prev);
    if (prevButton != null && !isFromXml && !isListenersSet)
      prevButton.setVisibility(View.GONE);

    bottomPane = v.findViewById(R.id.bottomPane);

    if (NBCResourceUtils.idExists("share"))
      shareButton = (ImageButton) v.findViewById(R.id.share);

    if (NBCResourceUtils.idExists("save"))
      saveButton = (CheckBox) v.findViewById(R.id.save);

    durationText = v.findViewById(R.id.durationText);

    if (NBCResourceUtils.idExists("maximize"))
      maximizeButton = (ImageButton) v.findViewById(R.id.maximize);

    progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
    if (progressBar != null) {
      if (progressBar instanceof SeekBar) {
        SeekBar seeker = progressBar;
        seeker.setOnSeekBarChangeListener(mSeekListener);
      }
      // Fixed 0..1000 scale shared with setProgress() and the seek listener. setCurrentTime() maps
      // its position onto it using the duration given to setEndTime().
      progressBar.setMax(1000);
    }

    if (NBCResourceUtils.idExists("ccButton"))
      ccButton = (ImageView) v.findViewById(R.id.ccButton);

    if (NBCResourceUtils.idExists("slash"))
      slash = (TextView) v.findViewById(R.id.slash);
    endTime = (TextView) v.findViewById(R.id.time);
    currentTime = (TextView) v.findViewById(R.id.time_current);
    // formatter appends into formatBuilder; stringForTime clears the builder before each use.
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());

    titleView = (TextView) v.findViewById(R.id.title);
    topPane = (ViewGroup) v.findViewById(R.id.topPane);
    // Re-applies a visibility that was set before this layout existed.
    if (topPaneVisibility > -1 && topPane != null)
      topPane.setVisibility(topPaneVisibility);
    // The CC button is hidden below Jelly Bean whether or not a listener is set.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && ccButton != null)
      ccButton.setVisibility(View.GONE);
    // Installs listeners and the title from the stored fields, so setters called before the
    // widgets existed still take effect.
    installPrevNextListeners();
    installSaveListener();
    installShareListener();
    installCCButtonListener();
    installMinMaxListener();
    installTitle();
  }

  /**
   * Show the controller on screen. It will go away automatically after the
   * configured timeout of inactivity.
   */
  public void show() {
    show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
  }

  /**
   * Show the controller on screen. It will go away automatically after
   * 'timeout' milliseconds of inactivity.
   * 
   * @param timeout The timeout in milliseconds. Use 0 to show the controller
   *          until hide() is called.
   */
  public void show(int timeout) {
    // Only a transition from hidden with an anchor refreshes progress, makes the view visible,
    // fades it in and notifies listeners and the event bus. Later calls only refresh the pause
    // icon, restart the tick loop and reset the fade timer.
    if (!isShowing && anchor != null) {
      setProgress();
      if (pauseButton != null)
        pauseButton.requestFocus();

      int[] anchorpos = new int[2];
      anchor.getLocationOnScreen(anchorpos);

      WindowManager.LayoutParams p = new WindowManager.LayoutParams();
      p.gravity = Gravity.TOP;
      p.width = anchor.getWidth();
      p.height = LayoutParams.WRAP_CONTENT;
      p.x = 0;
      p.y = anchorpos[1] + anchor.getHeight() - p.height;
      p.format = PixelFormat.TRANSLUCENT;
      p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
      p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
      p.token = null;
      p.windowAnimations = 0;

      setVisibility(View.VISIBLE);
      isShowing = true;
      if (onVisibilityChange != null)
        onVisibilityChange.onShow();

      Animation inAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.quick_fade_in);
      startAnimation(inAnimation);
      NBCApplication.getEventBus().post(new VideoPlaylistEvent(true, false, true));
    }
    updatePausePlay();
    // Starts the once-a-second progress loop in every case.
    mHandler.sendEmptyMessage(SHOW_PROGRESS);

    Message msg = mHandler.obtainMessage(FADE_OUT);
    // A zero timeout keeps the controller up; any FADE_OUT already queued is removed in every
    // case.
    mHandler.removeMessages(FADE_OUT);
    if (timeout != 0) {
      mHandler.sendMessageDelayed(msg, timeout);
    }
  }

  public boolean isShowing() {
    return isShowing;
  }

  /**
   * Remove the controller from the screen.
   */
  public void hide() {
    // Without an anchor, hide() does nothing, even if isShowing is set.
    if (anchor == null) {
      return;
    }

    if (isShowing) {
      try {
        // Stops the tick loop; the SHOW_PROGRESS handler also stops re-queuing once isShowing is
        // false.
        mHandler.removeMessages(SHOW_PROGRESS);
      } catch (IllegalArgumentException ex) {
        Log.w("MediaController", "already removed");
      }
      Animation outAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.quick_fade_out);
      startAnimation(outAnimation);
      setVisibility(View.GONE);
      isShowing = false;
      if (onVisibilityChange != null)
        onVisibilityChange.onHide();
      NBCApplication.getEventBus().post(new VideoPlaylistEvent(false, false, false));
    }
  }

  /**
   * Expects the seek bar's layout params to be RelativeLayout params. Both margins are rewritten
   * only when the left margin differs from the requested padding.
   */
  public void setProgressBarPadding(int padding) {
    if (progressBar != null) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
      if (params.leftMargin != padding) {
        params.leftMargin = padding;
        params.rightMargin = padding;
        progressBar.setLayoutParams(params);

      }
    }
  }

  public void setDurationTextVisibility(int vis) {
    if (durationText != null) {
      if (durationText.getVisibility() != vis) {
        durationText.setVisibility(vis);
      }
    }
  }

  /**
   * Formats milliseconds as H:MM:SS when at least an hour, otherwise as MM:SS. Example: 3725000 ms
   * gives 1:02:05, and 65000 ms gives 01:05.
   */
  private String stringForTime(int timeMs) {
    int totalSeconds = timeMs / 1000;

    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;

    // The shared formatter appends, so the builder must be emptied before each format call.
    formatBuilder.setLength(0);
    if (hours > 0) {
      return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
    } else {
      return formatter.format("%02d:%02d", minutes, seconds).toString();
    }
  }

  /**
   * Maps the player position onto the 0..1000 bar and updates the time labels. Example: position
   * 45000 with duration 180000 gives 250. Returns the position so mHandler can align its next
   * tick, or 0 when there is no player or a drag is in progress.
   */
  private int setProgress() {
    if (playerControl == null || isDragging) {
      return 0;
    }

    int position = playerControl.getCurrentPosition();
    int duration = playerControl.getDuration();
    if (progressBar != null) {
      // A zero or unknown duration leaves the primary progress where it was, which also avoids
      // dividing by zero.
      if (duration > 0) {
        // use long to avoid overflow
        long pos = 1000L * position / duration;
        progressBar.setProgress((int) pos);
      }
      int percent = playerControl.getBufferPercentage();
      // Buffer percent 0..100 is scaled onto the 0..1000 bar, so 40% gives 400.
      progressBar.setSecondaryProgress(percent * 10);
    }

    if (endTime != null)
      endTime.setText(stringForTime(duration));
    if (currentTime != null)
      currentTime.setText(stringForTime(position));
    if (slash != null)
      slash.setVisibility(View.VISIBLE);

    return position;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Every touch re-shows the controller and resets its timeout, and the event is consumed.
    show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
    return true;
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
    // The trackball event is not consumed, so it still reaches other views after the controller is
    // re-shown.
    return false;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    // Only the first key-down of a press toggles playback. Key-ups and repeats of these keys fall
    // through to the last branch.
    if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
      doPauseResume();
      show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
      if (pauseButton != null)
        pauseButton.requestFocus();
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
      if (playerControl != null) {
        if (playerControl.isPlaying()) {
          playerControl.pause();
          updatePausePlay();
        }
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      return super.dispatchKeyEvent(event);
    } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
      hide();
      return true;
    } else {
      show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
      return super.dispatchKeyEvent(event);
    }
  }

  private View.OnClickListener pauseListener = new View.OnClickListener() {
    public void onClick(View v) {
      doPauseResume();
      show(NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
    }
  };

  private void updatePausePlay() {
    // The icon can only be set once widgets are bound and a player is attached.
    if (root == null || pauseButton == null || playerControl == null)
      return;

    if (playerControl.isPlaying())
      pauseButton.setImageResource(R.drawable.btn_pause);
    else
      pauseButton.setImageResource(R.drawable.btn_play);
  }

  /**
   * The choice comes from the local player's state, and the same toggle is then sent to
   * Chromecast.
   */
  private void doPauseResume() {
    if (playerControl != null) {
      if (playerControl.isPlaying()) {
        playerControl.pause();
        ChromecastManager.getInstance().pauseVideo();
      } else {
        playerControl.start();
        ChromecastManager.getInstance().resumeVideo();
      }
    }
    updatePausePlay();
  }

  /**
   * Update the play/pause button image
   * 
   * @param isChromecastPlaying - true if chromecast is playing / false if
   *          chromecast is paused
   */
  public void updatePausePlay(boolean isChromecastPlaying) {

    // Sets the icon from the cast state the caller passes in, not from the local player.
    if (isChromecastPlaying)
      pauseButton.setImageResource(R.drawable.btn_pause);
    else
      pauseButton.setImageResource(R.drawable.btn_play);
  }

  public void setPlayPauseListener(View.OnClickListener l) {
    // Replacing the field also makes later layout rebuilds install this listener in place of the
    // default toggle.
    pauseListener = l;
    if (pauseButton != null)
      pauseButton.setOnClickListener(pauseListener);
  }

  public void setCurrentTime(int position) {
    if (currentTime != null)
      currentTime.setText(stringForTime(position));
    // Uses the duration from setEndTime. Example: endDuration 60000 and position 15000 give 250.
    if (progressBar != null && endDuration > 0)
      progressBar.setProgress((int) (1000L * position / endDuration));
  }

  public void setEndTime(int duration) {
    if (endTime != null)
      endTime.setText(stringForTime(duration));
    endDuration = duration;
  }

  public void setProgressBarEnabled(boolean enabled) {
    if (progressBar != null)
      progressBar.setEnabled(enabled);
  }

  public void notifyIsPreRoll(boolean isPreRoll) {
    // Seeking is blocked or allowed at once; the layout changes only on the next setAnchorView.
    isPlayingPreRoll = isPreRoll;
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (pauseButton != null)
      pauseButton.setEnabled(enabled);

    // Prev/next are enabled only when a listener exists, even if enabled is true.
    if (nextButton != null)
      nextButton.setEnabled(enabled && nextListener != null);
    if (prevButton != null)
      prevButton.setEnabled(enabled && prevListener != null);
    if (progressBar != null)
      progressBar.setEnabled(enabled);

    super.setEnabled(enabled);
  }

  public void notifyUpdateMinMaxButton(boolean isMaximize) {
    if (maximizeButton != null) {
      if (isMaximize)
        maximizeButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_minimize));
      else
        maximizeButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_maximize));
    }
  }

  public void setMinimizeMaximizeListener() {
    // A click posts a MinMaxClickEvent on the event bus.
    minMaxListener = new View.OnClickListener() {
      public void onClick(View v) {
        NBCApplication.getEventBus().post(new MinMaxClickEvent());
      }
    };
    if (root != null)
      installMinMaxListener();
  }

  private void installMinMaxListener() {
    if (maximizeButton != null) {
      maximizeButton.setOnClickListener(minMaxListener);
    }
  }

  private View.OnClickListener hideListener = new View.OnClickListener() {
    public void onClick(View v) {
      hide();
    }
  };

  private void installPrevNextListeners() {
    if (nextButton != null) {
      // A null listener leaves the button disabled but still in place.
      nextButton.setOnClickListener(nextListener);
      nextButton.setEnabled(nextListener != null);
    }

    if (prevButton != null) {
      prevButton.setOnClickListener(prevListener);
      prevButton.setEnabled(prevListener != null);
    }
  }

  /**
   * Show the next and previous buttons; clicking these will call the specified
   * listeners. If a listener is null, the button remains visible but disabled.
   * 
   * @param next The listener to call when the next button is clicked.
   * @param prev The listener to call when the previous button is clicked.
   */
  public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
    nextListener = next;
    prevListener = prev;
    // Recorded so that later rebuilds from setAnchorView keep the buttons visible.
    isListenersSet = true;

    if (root != null) {
      installPrevNextListeners();

      if (nextButton != null && !isFromXml) {
        nextButton.setVisibility(View.VISIBLE);
      }

      if (prevButton != null && !isFromXml) {
        prevButton.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Set a listener that will be used to handle presses to the CC Button
   * 
   * @param l - The listener that will be called when clicked
   */
  public void setCCButtonListener(View.OnClickListener l) {

    ccListener = l;
    if (root != null) {
      installCCButtonListener();
    }
  }

  public void setTitle(String title) {
    this.title = title;

    if (root != null) {
      installTitle();
    }
  }

  public void toggleCCButton(boolean enable) {

    if (ccButton != null) {

      if (enable)
        ccButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_cc));
      else
        ccButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_cc_down));
    }
  }

  private void installTitle() {
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  private void installCCButtonListener() {
    if (ccButton != null) {

      ccButton.setOnClickListener(ccListener);

    }
  }

  private void installSaveListener() {
    if (saveButton != null) {

      // The listener is detached before restoring the checked state so that setChecked does not
      // fire the caller's callback.
      saveButton.setOnCheckedChangeListener(null);
      saveButton.setChecked(isSaved);
      saveButton.setTag(buttonTag);
      saveButton.setOnCheckedChangeListener(saveCheckedChangeListener);
    }
  }

  public void setSaveListener(boolean isSaved, Object tag, CompoundButton.OnCheckedChangeListener listener) {

    this.isSaved = isSaved;
    this.buttonTag = tag;
    this.saveCheckedChangeListener = listener;
    if (root != null) {
      installSaveListener();
    }
  }

  public void setTopPaneVisibility(int visibility) {
    // Stored so that the next layout rebuild keeps it.
    topPaneVisibility = visibility;
    if (topPane != null) {
      topPane.setVisibility(visibility);
    }
  }

  private void installShareListener() {
    if (shareButton != null)
      shareButton.setOnClickListener(shareClickListener);
  }

  public void setShareListener(View.OnClickListener listener) {
    shareClickListener = listener;
    if (root != null) {
      installShareListener();
    }
  }

  public interface MediaControllerVisibilityListener {
    public void onShow();

    public void onHide();
  }

  public class MinMaxClickEvent {

  }

  public MediaController getProxyMediaController() {
    return proxyMediaController;
  }

  private void initProxyMediaController() {
    // Only one proxy is created per controller, in either constructor.
    if (proxyMediaController == null) {
      proxyMediaController = new ProxyMediaController(context);
    }
  }

  /**
   * Stands in wherever a platform MediaController is expected. Each override calls the outer
   * controller, so both objects share one visible view and one state.
   */
  public class ProxyMediaController extends MediaController {

    public ProxyMediaController(Context context) {
      super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      return NBCMediaController.this.dispatchKeyEvent(event);
    }

    @Override
    public void hide() {
      NBCMediaController.this.hide();
    }

    @Override
    public boolean isShowing() {
      return NBCMediaController.this.isShowing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      return NBCMediaController.this.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
      return NBCMediaController.this.onTrackballEvent(ev);
    }

    @Override
    public void setAnchorView(View view) {
      NBCMediaController.this.setAnchorView(view);
    }

    @Override
    public void setEnabled(boolean enabled) {
      NBCMediaController.this.setEnabled(enabled);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
      NBCMediaController.this.setMediaPlayer(player);
    }

    @Override
    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
      NBCMediaController.this.setPrevNextListeners(next, prev);
    }

    @Override
    public void show() {
      // Override with nothing so we don't see the MediaController's contents.
    }

    @Override
    public void show(int timeout) {
      NBCMediaController.this.show(timeout);
    }
  }

  public void showError() {
    // The reload icon stays until the next updatePausePlay call replaces it.
    if (pauseButton != null)
      pauseButton.setImageResource(R.drawable.btn_reload_ninety);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    super.onConfigurationChanged(newConfig);

    // On non-large layouts, the bottom pane wraps its content in landscape and fills its parent in
    // portrait.
    if (!GlobalVals.isLargeLayout && bottomPane != null) {
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        bottomPane.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
      else
        bottomPane.getLayoutParams().height = LayoutParams.MATCH_PARENT;

    }
  }
}
