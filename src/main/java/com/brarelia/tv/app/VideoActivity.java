/*
 * Plays full-screen video on a TV and layers navigation over it as fragments: a browse selector, a
 * heads-up row for the current playlist, and a stack of settings screens. When the window first
 * gains focus an intro animation plays, and a delayed runnable then auto-plays the
 * highest-priority feed unless the user has already picked a video. The shared state is the
 * current PlaylistState. Remote keys, EventBus events from fragments and the feed service, and
 * end-of-playback callbacks all move it and then call loadVideo, which swaps in a new
 * VideoFragment. Receivers and the bus registration follow onStart/onStop and onResume/onPause,
 * and the shared media session carries the current title and thumbnail.
 */
package com.brarelia.tv.app;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.HeadsUpRowsFragment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.DeviceStorageLowReceiver;
import com.brarelia.newsappcommon.image.AIMSDataModel;
import com.brarelia.newsappcommon.image.ImageUtilsKt;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.LegacyModelStore;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.newsappcommon.rx.LogAndReturnNull;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.tv.push.AlexaDirectiveEvent;
import com.brarelia.tv.util.CollectionIdPlaylistState;
import com.brarelia.tv.util.IdleTimer;
import com.brarelia.tv.util.PlaylistState;
import com.brarelia.tv.util.TVChangeReceiver;
import com.brarelia.tv.widget.HeadsUpRowsAdapter;
import com.renravel.msnbc.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * Owns every overlay fragment itself and decides, from which of them are visible, whether key
 * presses go to the video or to the overlay.
 */
public class VideoActivity extends TVActivity {
    private static final String TAG = "VideoActivity";
    /**
     * Added to the intro animation's total length to give the auto-play delay; for example, an
     * intro lasting 3000 ms schedules autoPlayTop at 13000 ms.
     */
    private static final long AUTOPLAY_TIMEOUT_MS = 10000L;

    /**
     * Fragments are added under these tags so they can be found again with findFragmentByTag.
     * onBackPressed and clearBackStack use this to re-read the settings fields after the back
     * stack pops.
     */
    private static final String BROWSE_FRAGMENT_TAG = "com.brarelia.tv.tag.fragment.browse";
    private static final String HUD_FRAGMENT_TAG = "com.brarelia.tv.tag.fragment.hud";
    private static final String MAIN_SETTINGS_FRAGMENT_TAG = "com.brarelia.tv.tag.fragment.settings";
    private static final String CAPTION_SETTINGS_FRAGMENT_TAG = "com.brarelia.tv.tag.fragment.captionsettings";
    private static final String DEV_SETTINGS_FRAGMENT_TAG = "com.brarelia.tv.tag.fragment.devsettings";
    private static final String FEEDBACK_SETTINGS_FRAGMENT_TAG = "com.brarelia.tv.tag.fragment.feedbacksettings";
    private static final String EULA_SETTINGS_FRAGMENT_TAG = "com.brarelia.tv.tag.fragment.eulasettings";

    /**
     * showHeadsUpDisplay compares these against a feed's banner key to choose the header drawable.
     * Any other key, including the default used when a feed has none, falls through to the general
     * header.
     */
    private static final String NIGHTLY_BANNER_KEY = "nightly-news";
    private static final String TODAY_BANNER_KEY = "today";
    private static final String MEET_THE_PRESS_KEY = "meet-the-press";
    private static final String DATELINE_BANNER_KEY = "dateline";

    private final DeviceStorageLowReceiver deviceStorageLowReceiver = new DeviceStorageLowReceiver();
    private final TVChangeReceiver tvChangeReceiver = new TVChangeReceiver();
    private AudioManager audioManager;
    /**
     * True only between onStart and onStop. showHeadsUpDisplay returns early while it is false, so
     * no HUD transaction is started while the activity is stopped.
     */
    private boolean isActive = false;
    private ViewGroup containerView;
    private ViewGroup hudView;
    private View hudTitleView;
    private ImageView hudTitleLogo;
    private TextView hudTitle;
    private View hudButtonHint;
    private HeadsUpRowsFragment hudRow;
    private View hintsLayout;
    /**
     * While true, onKeyUp swallows every key release. It is set for short windows after resume and
     * around selector fades, so presses made during those transitions are ignored.
     */
    private boolean lockRemoteButtons = false;
    /**
     * Runs only while the selector or HUD is on screen. Its ticks come back as IdleTickEvent
     * through EventBus, and the tick handler hides the HUD after 7000 ms without interaction.
     */
    private IdleTimer idleNavTimer;

    /**
     * For each overlay field, null means it was never created (or, for mainSettingsFragment, was
     * removed). Non-null with isHidden true means it is added but hidden. isVideoInForeground and
     * onBackPressed rely on this distinction.
     */
    private TranslucentBrowseFragment browseFragment;
    private CaptionsSettingsFragment captionsFragment;
    private MainSettingsFragment mainSettingsFragment;
    private DevSettingsFragment devSettingsFragment;
    private FeedbackSettingsFragment feedbackFragment;
    private EULASettingsFragment eulaFragment;
    /**
     * Replaced with a new instance on every loadVideo, never reused. Whether it is already
     * non-null also decides whether a preroll may play.
     */
    private VideoFragment videoFragment = null;

    /**
     * autoPlayTop adds its feed query here and checks hasSubscriptions before starting another, so
     * at most one such query runs at a time.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Posted after the intro animation and removed when a VideoSelectedEvent arrives, so a manual
     * pick cancels the pending auto-play.
     */
    private Runnable autoplayRunnable = new Runnable() {
        @Override
        public void run() {
            autoPlayTop();
        }
    };

    /**
     * The playlist being played. It is null until autoPlayTop or a VideoSelectedEvent sets it, and
     * every navigation path moves this object before calling loadVideo.
     */
    private PlaylistState playlist;
    /**
     * Dependencies come from the D injector when the activity object is constructed, before
     * onCreate runs.
     */
    private final EventBus eventBus = D.I().getEventBus();
    private final LegacyModelStore modelStore = D.I().getLegacyModelStore();
    private final ApplicationVals appVals = D.I().getAppVals();
    private final SharedPreferences prefs = D.I().getSharedPreferences();
    private final ApplicationConfiguration appConfig = D.I().getAppConfig();
    /**
     * Filled in by setNowPlaying from onCreate, then activated in onResume and deactivated in
     * onStop.
     */
    private MediaSessionCompat nowPlayingSession;
    /**
     * Stays false until autoPlayTop starts a video. Until then onKeyUp swallows all key releases,
     * so the remote does nothing during the intro.
     */
    private boolean isAutoPlayStarted = false;


    /**
     * setContentView must come before the findViewById calls. setNowPlaying must run here because
     * onResume calls setActive on the session it stores.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        containerView = (ViewGroup) findViewById(R.id.fullscreen_container);
        hudView = (ViewGroup) findViewById(R.id.hud_view);

        hudTitle = (TextView) findViewById(R.id.hud_title);
        hudTitleView = findViewById(R.id.hud_title_view);
        hudTitleLogo = (ImageView) findViewById(R.id.hud_title_logo);

        hudButtonHint = findViewById(R.id.hud_button_hint);
        hintsLayout = findViewById(R.id.hintsLayout);
        // Clicking the hint strip opens the selector. Clicking anywhere else on the video
        // container only brings the hint strip back.
        hintsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectorUI();
            }
        });

        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintsLayout.setVisibility(View.VISIBLE);
            }
        });

        // The Handler is created on the main thread here, so the timer's callbacks run on the UI
        // thread.
        idleNavTimer = new IdleTimer(new Handler());
        idleNavTimer.setEnabled(true);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setNowPlaying();

        // A NullPointerException from loading sound effects is logged and ignored, so startup
        // continues.
        try {
            audioManager.loadSoundEffects();
        } catch (NullPointerException e) {
            NBCLog.d(TAG, "NPE initializing sound");
        }

    }

    /**
     * Emits the intro drawable after looking up the first feed whose banner key is "dateline". If
     * that feed exists the full intro is used, otherwise the variant without it. The drawable is
     * set on the intro ImageView on the main thread because it touches views.
     */
    private Observable<AnimationDrawable> makeIntroAnimation() {
        return modelStore.firstFeedByBannerKey("dateline")
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Feed, AnimationDrawable>() {
                    @Override
                    public AnimationDrawable call(Feed feed) {
                        int res = feed != null ? R.drawable.intro_anim : R.drawable.intro_anim_no_dateline;
                        AnimationDrawable introAnimation =
                                (AnimationDrawable) getResources().getDrawable(res);
                        if (introAnimation != null) {
                            ImageView imageView = (ImageView) findViewById(R.id.intro_anim);
                            imageView.setImageDrawable(introAnimation);
                        }
                        return introAnimation;
                    }
                });
    }

    /**
     * Runs on every focus gain, not only the first, so each gain posts another auto-play run.
     * autoPlayTop does nothing once a video fragment exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            makeIntroAnimation()
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new LogAndReturnNull<AnimationDrawable>("VideoActivity:onWindowFocusChanged"))
                    .subscribe(new Action1<AnimationDrawable>() {
                        @Override
                        public void call(AnimationDrawable introAnimation) {
                            // The intro length is the sum of every frame's duration; for example,
                            // 30 frames of 100 ms give 3000 ms. That value sets both when the
                            // intro layout is hidden and when auto-play fires.
                            int duration = 0;
                            for (int i = 0; introAnimation != null && i < introAnimation.getNumberOfFrames(); i++) {
                                duration += introAnimation.getDuration(i);
                            }

                            containerView.postDelayed(autoplayRunnable, AUTOPLAY_TIMEOUT_MS + duration);

                            if (introAnimation != null) {
                                introAnimation.start();
                            }

                            // Hides the intro layout once the animation's summed duration has
                            // passed, uncovering the video container beneath it.
                            containerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.intro_anim_layout).setVisibility(View.GONE);
                                }
                            }, duration);
                        }
                    });
        }
    }

    /**
     * Listens for HDMI audio plug changes. registerSticky delivers sticky events posted before
     * registration right away; it is undone in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter audioChange = new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        registerReceiver(tvChangeReceiver, audioChange);

        eventBus.registerSticky(this);
        isActive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver handles both the model-data-changed action named by ApplicationVals and low
        // device storage; onPause unregisters it.
        IntentFilter dbModelChange = new IntentFilter(appVals.getModelDataChangeMessage());
        dbModelChange.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        registerReceiver(deviceStorageLowReceiver, dbModelChange);

        // Restarts the idle timer only if the selector was left open, because the timer is meant
        // to run only while an overlay shows.
        if (browseFragment != null && !browseFragment.isHidden()) {
            idleNavTimer.start();
        }

        // For 1000 ms after resuming, onKeyUp ignores releases, so a key released as the activity
        // returns does not act on it.
        lockRemoteButtons = true;
        containerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockRemoteButtons = false;
            }
        }, 1000);

        nowPlayingSession.setActive(true);
    }

    /**
     * Called when activity is no longer in foreground. Does not always indicate activity is shutting
     * down.
     */
    @Override
    protected void onPause() {
        // Undoes exactly what onResume registered, keeping registration and unregistration
        // balanced across pause/resume cycles.
        super.onPause();
        unregisterReceiver(deviceStorageLowReceiver);
        idleNavTimer.stop();
    }

    /**
     * Called when activity is no longer visible.
     */
    @Override
    protected void onStop() {
        // Mirrors onStart by dropping the bus registration and the HDMI receiver. It also pauses
        // playback in the background and deactivates the media session.
        super.onStop();
        eventBus.unregister(this);

        unregisterReceiver(tvChangeReceiver);
        isActive = false;
        nowPlayingSession.setActive(false);

        if (videoFragment != null) {
            videoFragment.pauseVideoBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Records the size in bytes of the model database file.
        eventTracker.trackCurrentDBSize(getDatabasePath(appVals.getNewsItemsDatabaseName()).length());
    }

    /**
     * Neither writes anything nor calls super, so the activity's fragment and view state is not
     * put into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Pauses the video before letting the platform finish cancelling visible-behind mode.
     */
    @Override
    public void onVisibleBehindCanceled() {
        if (videoFragment != null) {
            videoFragment.pauseVideoBackground();
        }

        super.onVisibleBehindCanceled();
    }

    /**
     * Back closes the topmost layer first: feedback, captions, EULA, dev settings, main settings,
     * selector, HUD, then an exit prompt. After each pop the field is re-read by tag and becomes
     * null once the fragment is gone, so the next press moves to the next layer. dismissSubMenu
     * returning true means only an inner menu closed.
     */
    @Override
    public void onBackPressed() {
        if (feedbackFragment != null && !feedbackFragment.isHidden()) {
            getFragmentManager().popBackStackImmediate();
            feedbackFragment = (FeedbackSettingsFragment) getFragmentManager().findFragmentByTag(FEEDBACK_SETTINGS_FRAGMENT_TAG);
        } else if (captionsFragment != null && !captionsFragment.isHidden()) {
            if (!captionsFragment.dismissSubMenu()) {
                getFragmentManager().popBackStackImmediate();
                captionsFragment = (CaptionsSettingsFragment) getFragmentManager().findFragmentByTag(CAPTION_SETTINGS_FRAGMENT_TAG);
            }
        } else if (eulaFragment != null && !eulaFragment.isHidden()) {
            getFragmentManager().popBackStackImmediate();
            eulaFragment = (EULASettingsFragment) getFragmentManager().findFragmentByTag(EULA_SETTINGS_FRAGMENT_TAG);
        } else if (devSettingsFragment != null && !devSettingsFragment.isHidden()) {
            if (!devSettingsFragment.dismissSubMenu()) {
                getFragmentManager().popBackStackImmediate();
                devSettingsFragment = (DevSettingsFragment) getFragmentManager().findFragmentByTag(DEV_SETTINGS_FRAGMENT_TAG);
            }
        } else if (mainSettingsFragment != null) {
            // Main settings is not on the back stack (showSettings adds it without
            // addToBackStack), so it is removed directly and the selector is shown again.
            removeFragment(mainSettingsFragment);
            showSelectorUI();
        } else if (browseFragment != null && !browseFragment.isHidden()) {
            // doBackPress returns false when the selector has nothing of its own to go back from,
            // and only then is the selector hidden.
            if (!browseFragment.doBackPress()) {
                hideSelectorUI();
            }
        } else if (hudView.getVisibility() == View.VISIBLE) {
            hideHeadsUpDisplay();
        } else {
            showExitConfirmationDialog();
        }
    }

    /**
     * Confirming calls the platform's onBackPressed directly, bypassing this class's override, so
     * the default back behaviour runs instead of reopening the prompt.
     */
    private void showExitConfirmationDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(R.string.confirm_quit_message);
        b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoActivity.super.onBackPressed();
            }
        });
        b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For rewind and fast-forward, startTracking on the down event is what makes a held key
        // reach onKeyLongPress. Play/pause is consumed on down and acted on in onKeyUp.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                event.startTracking();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return true;
            default:
                // The click volume is the system stream volume plus 10; for example, a stream
                // volume of 5 gives 15.0f. The key still falls through to super so normal focus
                // movement happens.
                float v = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + 10;

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_LEFT, v);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT, v);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP, v);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN, v);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, v);
                }

                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles remote buttons once they are released.
     *
     * @param keyCode - android keycode
     * @param event   - event info
     * @return Whether this event was handled
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Nothing reaches the player or overlays until auto-play has started and any transition
        // lock has cleared.
        if (lockRemoteButtons || !isAutoPlayStarted) {
            return true;
        }

        // The release after a handled long press carries FLAG_CANCELED_LONG_PRESS. Swallowing it
        // stops a held rewind or fast-forward from also doing a short seek after changing videos.
        if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == KeyEvent.FLAG_CANCELED_LONG_PRESS) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_M) {
            toggleOverlaidUI();
            return true;
        }

        // Media transport keys act on the player whether or not an overlay is showing.
        if (videoFragment != null) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                videoFragment.togglePlayPause();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                videoFragment.rewind();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                videoFragment.fastForward();
                return true;
            }
        }

        // The D-pad controls playback only when no overlay hides the video. Otherwise it falls
        // through to super and moves focus inside the overlay.
        if (isVideoInForeground()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // The first Up shows the HUD with focus moved into the row. If the HUD is already
                // up showing the focus hint, Up removes the hint, unblocks focus, refreshes the
                // row and focuses it after the next layout.
                if (hudView.getVisibility() != View.VISIBLE) {
                    showHeadsUpDisplay(false);
                } else {
                    if (hudButtonHint.getVisibility() == View.VISIBLE) {
                        hudButtonHint.setVisibility(View.GONE);
                        hudView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        ((HeadsUpRowsAdapter) hudRow.getAdapter()).refresh();
                        hudRow.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                hudRow.getView().requestFocus();
                                // The listener removes itself so focus is requested once, not on
                                // every later layout pass.
                                hudRow.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                    }
                }
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                showSelectorUI();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left and Right seek only while the HUD is hidden or unfocused. When the HUD row
                // has focus they fall through so focus moves between items.
                if (hudView.getVisibility() != View.VISIBLE ||
                        (hudView.getVisibility() == View.VISIBLE && !hudView.hasFocus())) {
                    videoFragment.rewind();
                    return true;
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (hudView.getVisibility() != View.VISIBLE ||
                        (hudView.getVisibility() == View.VISIBLE && !hudView.hasFocus())) {
                    videoFragment.fastForward();
                    return true;
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (videoFragment != null) {
                    videoFragment.togglePlayPause();
                }
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Goes to the previous/next video if a rewind/fast forward button is held
     *
     * @param keyCode - android keycode
     * @param event   - event info
     * @return Whether this event was handled
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Reached only because onKeyDown called startTracking. Holding rewind or fast-forward
        // changes the video instead of seeking.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            goToPreviousVideo();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            goToNextVideo();
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Moves the playlist back one item and plays it. A hidden selector's selection is synced so it
     * matches the new item when shown again; a visible selector is left alone.
     */
    private void goToPreviousVideo() {
        if (playlist != null) {
            playlist.back();

            if (browseFragment != null && browseFragment.isHidden()) {
                browseFragment.setPlaylistItemSelectionFromPlaylist(playlist);
            }

            loadVideo(VideoInitiate.MANUAL);
        }
    }

    /**
     * Same as goToPreviousVideo but advances the playlist one item forward.
     */
    private void goToNextVideo() {
        if (playlist != null) {
            playlist.forward();

            if (browseFragment != null && browseFragment.isHidden()) {
                browseFragment.setPlaylistItemSelectionFromPlaylist(playlist);
            }

            loadVideo(VideoInitiate.MANUAL);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any interaction resets the idle countdown, but only while the selector or HUD is
        // visible, because the timer is idle otherwise.
        if ((browseFragment != null && !browseFragment.isHidden())
                || (hudView != null && hudView.getVisibility() == View.VISIBLE)) {
            idleNavTimer.restart();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Stops the idle timer when the user leaves the activity.
        idleNavTimer.stop();
    }

    /** UI management ********************************************************/

    /**
     * Toggle navigation UI.
     */
    private void toggleOverlaidUI() {
        // A selector that was never created counts as not visible, so the first toggle shows it.
        if (browseFragment != null && !browseFragment.isHidden()) {
            hideSelectorUI();
        } else {
            showSelectorUI();
        }
    }

    /**
     * Does nothing once a video fragment exists. It is called by the delayed runnable and by
     * feed-service events, so whichever comes first after startup starts playback.
     */
    private void autoPlayTop() {
        if (videoFragment == null) {
            if (playlist == null) {
                // With no playlist yet, starts one query chain: highest-priority feed, then its
                // stories, wrapped as a CollectionIdPlaylistState. The hasSubscriptions check
                // stops repeat calls from starting parallel queries.
                if (!subscriptions.hasSubscriptions()) {
                    subscriptions.add(modelStore.firstHighestFeedPriority()
                            .flatMap(new Func1<Feed, Observable<PlaylistState>>() {
                                @Override
                                public Observable<PlaylistState> call(final Feed feed) {
                                    if (feed != null) {
                                        return modelStore.storiesForSectionid(feed.getId()).map(
                                                new Func1<List<? extends NewsItem>, PlaylistState>() {
                                                    @Override
                                                    public PlaylistState call(List<? extends NewsItem> newsItems) {
                                                        return new CollectionIdPlaylistState(feed, newsItems);
                                                    }
                                                }
                                        );
                                    } else {
                                        return Observable.<PlaylistState>just(null);
                                    }
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ReportErrorObserver<PlaylistState>("autoPlayTop") {
                                @Override
                                public void onNext(PlaylistState playlistState) {
                                    // Playback starts only when a playlist arrived with a
                                    // non-empty current id. An empty feed clears the finished
                                    // query, so a later call can try again.
                                    if (playlistState != null &&
                                            !TextUtils.isEmpty(playlistState.getCurrentId())) {

                                        isAutoPlayStarted = true;

                                        playlist = playlistState;
                                        loadVideo(VideoInitiate.AUTO);

                                        hintsLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        subscriptions.clear();
                                    }
                                }
                            })
                    );
                }
            }
            else
            {
                // A playlist set earlier, for example by a VideoSelectedEvent, is played directly
                // without querying.
                isAutoPlayStarted = true;
                loadVideo(VideoInitiate.AUTO);
                hintsLayout.setVisibility(View.VISIBLE);
            }

            // The hint strip is hidden after 7000 ms. This timer is posted even when the query has
            // not returned yet.
            containerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hintsLayout.setVisibility(View.GONE);
                }
            }, 7000);
        }

    }

    private void hideOverlaidUI(Fragment fragment) {
        hideOverlaidUI(fragment, true);
    }

    /**
     * Does nothing for a null or already hidden fragment. executePendingTransactions makes
     * isHidden read true right after the call. The idle timer stops only for the selector and HUD,
     * the overlays it watches.
     */
    private void hideOverlaidUI(Fragment fragment, boolean animate) {
        if (fragment != null && !fragment.isHidden()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            }
            transaction.hide(fragment).commit();
            getFragmentManager().executePendingTransactions();
            if (fragment == browseFragment || fragment == hudRow) {
                idleNavTimer.stop();
            }
        }
    }

    /**
     * The remove is committed asynchronously, but mainSettingsFragment is nulled at once. This
     * makes onBackPressed and isVideoInForeground treat settings as closed straight away.
     */
    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();

            if (fragment == mainSettingsFragment) {
                mainSettingsFragment = null;
            }
        }
    }

    /**
     * Before showing the selector, hides the HUD, pops any settings back stack and removes main
     * settings, so only one overlay is on screen.
     */
    private void showSelectorUI() {
        if (browseFragment == null) {
            browseFragment = TranslucentBrowseFragment.newInstance();
        }

        hideHeadsUpDisplay();
        clearBackStack();
        removeFragment(mainSettingsFragment);

        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        // A newly created fragment is not hidden, so it takes the add branch and is seeded with
        // the playlist's now-playing ids. A previously hidden one is just shown again.
        if (browseFragment.isHidden()) {
            transaction.show(browseFragment);
        } else {
            transaction.add(R.id.fullscreen_container, browseFragment, BROWSE_FRAGMENT_TAG);
            if (playlist != null) {
                browseFragment.setNowPlaying(playlist.getPlaylistId(), playlist.getCurrentId(), 0);
            }
        }

        transaction.commit();
        idleNavTimer.start();
        hintsLayout.setVisibility(View.GONE);

        final Runnable setPlaylistSelection = new Runnable() {
            @Override
            public void run() {
                browseFragment.setPlaylistItemSelectionFromPlaylist(playlist);
            }
        };

        // Key releases are ignored for one medium animation time while the fade-in runs.
        lockRemoteButtons = true;
        containerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockRemoteButtons = false;
            }
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // Posted rather than called, so the selection is applied after the queued commit has
        // attached the fragment.
        containerView.post(setPlaylistSelection);
    }

    /**
     * After 50 ms, once the selector has started hiding, the HUD is shown with its focus hint.
     * This is skipped if an overlay is still in front, the HUD is already up, or the current video
     * has loaded a preroll.
     */
    private void hideSelectorUI() {
        hideOverlaidUI(browseFragment);

        containerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean shouldShowHiddenHint = videoFragment != null && videoFragment.getHasLoadedPreroll();

                if (isVideoInForeground() && hudView.getVisibility() != View.VISIBLE && !shouldShowHiddenHint) {
                    showHeadsUpDisplay(true);
                }
            }
        }, 50);

        // Keys stay locked for half a medium animation time; the selector is then synced to the
        // playlist before keys unlock.
        lockRemoteButtons = true;
        containerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (browseFragment != null) {
                    browseFragment.syncToPlaylist(playlist);
                }

                lockRemoteButtons = false;
            }
        }, getResources().getInteger(android.R.integer.config_mediumAnimTime) / 2);
    }

    /**
     * Pushes the playlist's current items into an existing HUD row's adapter; it does nothing
     * before the row is first created.
     */
    private void updateHudRow() {
        if (hudRow != null) {
            ((HeadsUpRowsAdapter)hudRow.getAdapter()).setPlaylistItems(playlist.getPlaylistItems());
        }
    }

    /**
     * Returns without change when there is no playlist or the activity is stopped. Otherwise it
     * fades the HUD in, fills the title and logo, and creates or refreshes the row. The caller's
     * flag decides whether focus goes to the row or a hint is shown.
     */
    private void showHeadsUpDisplay(final boolean canShowFocusHint) {
        if (playlist == null || !isActive) {
            return;
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (hudView != null && hudView.getVisibility() != View.VISIBLE) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(hudView, "alpha", 0.0f, 1.0f);
            anim.setDuration(getResources().getInteger(R.integer.anim_duration_med));
            anim.start();
            hudView.setVisibility(View.VISIBLE);
        }

        if (hudTitleView != null) {
            hudTitle.setText(playlist.getPlaylistTitle());
            // The logo loads asynchronously. The feed's banner key, or "news" when the feed or key
            // is missing, both picks the local fallback drawable and looks up a remote logo URL in
            // the configured header map.
            modelStore.feedById(playlist.getPlaylistId())
                    .onErrorReturn(new LogAndReturnNull<Feed>("showHeadsUpDisplay"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Feed>() {
                        @Override
                        public void call(Feed feed) {
                            int resId;

                            String bannerKey = (feed != null && feed.getBannerKey() != null) ?
                                    feed.getBannerKey() : "news";

                            if (NIGHTLY_BANNER_KEY.equals(bannerKey)) {
                                resId = R.drawable.header_nightly;
                            } else if (TODAY_BANNER_KEY.equals(bannerKey)) {
                                resId = R.drawable.header_today;
                            } else if (MEET_THE_PRESS_KEY.equals(bannerKey)) {
                                resId = R.drawable.header_mtp;
                            } else if (DATELINE_BANNER_KEY.equals(bannerKey)) {
                                resId = R.drawable.header_dateline;
                            } else {
                                resId = R.drawable.header_brarelia;
                            }

                            String logoUrl = appConfig.getConfig().getHeaderAssetURLs().get(bannerKey);
                            try {
                                // Glide shows the local drawable while loading and also when the
                                // URL is null. Any exception while loading is reported as
                                // nonfatal, so the HUD still shows.
                                Glide.with(VideoActivity.this)
                                        .load(logoUrl)
                                        .placeholder(getResources().getDrawable(resId))
                                        .fallback(getResources().getDrawable(resId))
                                        .into(hudTitleLogo);
                            } catch (Exception e) {
                                D.I().getCrashManager().reportNonfatal(e, "showHeadsUpDisplay");
                            }
                        }
                    });
        }

        // The row fragment is created once and later only updated and re-shown, so its adapter
        // instance lives for the activity's lifetime.
        if (hudRow == null) {
            hudRow = HeadsUpRowsFragment.newInstance();
            HeadsUpRowsAdapter hudAdapter = new HeadsUpRowsAdapter(playlist.getPlaylistItems());
            hudRow.setAdapter(hudAdapter);
            transaction.add(R.id.hud_anchor, hudRow, HUD_FRAGMENT_TAG);
        } else {
            updateHudRow();
            if (hudRow.isHidden()) {
                transaction.show(hudRow);
            }
        }

        idleNavTimer.start();
        // Allowing state loss lets the HUD show even after state saving. Executing at once makes
        // hudRow.getView() non-null for the focus code below.
        transaction.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();

        // With the hint, descendant focus is blocked so Left and Right keep seeking the video.
        // Without it, the row takes focus after its next layout.
        if (canShowFocusHint && !hudRow.getView().hasFocus()) {
            hudButtonHint.setVisibility(View.VISIBLE);
            hudView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            hudButtonHint.setVisibility(View.GONE);
            hudView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            hudRow.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    hudRow.getView().requestFocus();
                    hudRow.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        // After the next layout the row highlights the playlist's current index and marks the
        // current id as playing; the listener then removes itself.
        hudRow.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                hudRow.setRowItemSelection(playlist.getCurrentIndex());
                hudRow.setNowPlaying(playlist.getCurrentId());
                hudRow.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Hides without animation, so the HUD is gone at once. A hideOverlaidUI call with a null row
     * does nothing.
     */
    private void hideHeadsUpDisplay() {
        if (hudView != null) {

            hideOverlaidUI(hudRow, false);
            hudView.setVisibility(View.GONE);
        }
    }

    /**
     * When main settings is open, captions replace it in the same anchor, and because the
     * transaction is on the back stack, Back restores main settings. Without it, captions fade in
     * on their own.
     */
    private void showCaptionSettings() {
        captionsFragment = CaptionsSettingsFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (mainSettingsFragment != null) {
            transaction.replace(R.id.settingsAnchor, captionsFragment, CAPTION_SETTINGS_FRAGMENT_TAG);
        } else {
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .add(R.id.settingsAnchor, captionsFragment, CAPTION_SETTINGS_FRAGMENT_TAG);
        }

        transaction.addToBackStack(null).commit();
    }

    /**
     * Same placement rules as showCaptionSettings, for the dev settings screen.
     */
    private void showDevSettings() {
        devSettingsFragment = DevSettingsFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (mainSettingsFragment != null) {
            transaction.replace(R.id.settingsAnchor, devSettingsFragment, DEV_SETTINGS_FRAGMENT_TAG);
        } else {
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .add(R.id.settingsAnchor, devSettingsFragment, DEV_SETTINGS_FRAGMENT_TAG);
        }

        transaction.addToBackStack(null).commit();
    }

    /**
     * Same placement rules as showCaptionSettings, for the feedback screen.
     */
    private void showFeedbackSettings() {
        feedbackFragment = FeedbackSettingsFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (mainSettingsFragment != null) {
            transaction.replace(R.id.settingsAnchor, feedbackFragment, FEEDBACK_SETTINGS_FRAGMENT_TAG);
        } else {
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .add(R.id.settingsAnchor, feedbackFragment, FEEDBACK_SETTINGS_FRAGMENT_TAG);
        }

        transaction.addToBackStack(null).commit();
    }

    /**
     * Same placement rules as showCaptionSettings, for the EULA screen.
     */
    private void showEULASettings() {
        eulaFragment = EULASettingsFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (mainSettingsFragment != null) {
            transaction.replace(R.id.settingsAnchor, eulaFragment, EULA_SETTINGS_FRAGMENT_TAG);
        } else {
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .add(R.id.settingsAnchor, eulaFragment, EULA_SETTINGS_FRAGMENT_TAG);
        }

        transaction.addToBackStack(null).commit();
    }

    /**
     * The selector is hidden first. Main settings is added without the back stack, which is why
     * onBackPressed removes it explicitly.
     */
    private void showSettings() {
        hideSelectorUI();
        mainSettingsFragment = MainSettingsFragment.newInstance();

        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        transaction.add(R.id.settingsAnchor, mainSettingsFragment, MAIN_SETTINGS_FRAGMENT_TAG);
        transaction.commit();
    }

    /**
     * After popping, the caption and dev fields are re-read by tag so they become null for any
     * fragment no longer attached.
     */
    private void clearBackStack() {
        FragmentManager fm = getFragmentManager();
        for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
            fm.popBackStackImmediate();
        }

        // Only the caption and dev fields are refreshed here.
        captionsFragment = (CaptionsSettingsFragment) getFragmentManager().findFragmentByTag(CAPTION_SETTINGS_FRAGMENT_TAG);
        devSettingsFragment = (DevSettingsFragment) getFragmentManager().findFragmentByTag(DEV_SETTINGS_FRAGMENT_TAG);
    }

    private void loadVideo(VideoInitiate initiate) {
        // Needs a playlist that can still play. Preroll needs a video fragment to already exist,
        // the dev preference (default true) and the configured ad switch. So the very first video
        // never gets a preroll, while the next one does when ads are enabled.
        if (playlist != null && playlist.canPlayNext()) {
            boolean canPlayPreroll = videoFragment != null &&
                    prefs.getBoolean("prerollEnabledDev", true) &&
                    appConfig.getConfig().getAdConfig().getVideoPreroll().getEnabled();

            // A new fragment is built for every load and replaces the old one in the container,
            // which removes the previous player.
            videoFragment = new VideoFragment(playlist.getCurrentId(), playlist.getPlaylistId(), canPlayPreroll, initiate);
            // The new player takes focus only when no overlay is covering the video.
            if (isVideoInForeground()) {
                videoFragment.setRequestFocusOnStart(true);
            }

            NBCLog.d(TAG, "LOAD VIDEO FRAGMENT");
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.video_container, videoFragment)
                    .commit();

            // Keeps the selector's now-playing marker on the item just loaded.
            if (browseFragment != null) {
                browseFragment.setNowPlaying(playlist.getPlaylistId(), playlist.getCurrentId(), 0);
            }
        }
    }

    /**
     * Shows the HUD with its focus hint if nothing covers the video, then publishes the new
     * video's metadata to the media session.
     */
    @SuppressWarnings("unused")
    public void onPlaybackStarted() {
        if (isVideoInForeground()) {
            showHeadsUpDisplay(true);
        }

        updateMetadata(videoFragment);
    }

    /**
     * Advances the playlist and loads the next item as continuous play. loadVideo does nothing
     * once canPlayNext is false.
     */
    @SuppressWarnings("unused")
    public void onPlaybackEnded() {
        if (playlist != null) {
            playlist.forward();

            if (browseFragment != null && browseFragment.isHidden()) {
                browseFragment.setPlaylistItemSelectionFromPlaylist(playlist);
            }

            loadVideo(VideoInitiate.CONTINUOUS);
        }
    }

    /**
     * True when none of the selector, captions, main settings or dev settings is visible; feedback
     * and EULA screens are not part of this check.
     */
    private boolean isVideoInForeground() {
        return (browseFragment == null || browseFragment.isHidden())
                && (captionsFragment == null || captionsFragment.isHidden())
                && (mainSettingsFragment == null || mainSettingsFragment.isHidden())
                && (devSettingsFragment == null || devSettingsFragment.isHidden());
    }

    /**
     * Preloads images at the browse card size for one section and reports failures through
     * ReportErrorObserver.
     */
    private void preloadImages(String sectionid) {
        int cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);
        int cardHeight = getResources().getDimensionPixelSize(R.dimen.card_height);
        ImageUtilsKt.preloadImagesForSection(this, modelStore, cardWidth, cardHeight, sectionid).subscribe(new ReportErrorObserver("preloadImages"));
    }

    /**
     * Obtains the shared {@link MediaSessionCompat} and lets it handle transport controls.
     */
    public void setNowPlaying() {
        // Uses the injected session shared across the app rather than creating one, and marks it
        // as handling transport controls.
        nowPlayingSession = D.I().getMediaSession();
        nowPlayingSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    /**
     * Updates {@link MediaSessionCompat} with data and metadata details from the current playing video. This is required to allow metadata to show up on
     * other system devices like device sets via the Android TV remote.
     */
    public void updateMetadata(VideoFragment videoFragment) {
        // The builder is kept so the later bitmap callback adds album art to the same title and
        // publishes both together.
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        int cardWidth = getResources().getDimensionPixelSize(R.dimen.now_playing_card_width);
        int cardHeight = getResources().getDimensionPixelSize(R.dimen.now_playing_card_height);

        String title = null;
        String thumb = null;

        if(videoFragment != null && videoFragment.getCurrentVideoInfo() != null){
            title = videoFragment.getCurrentVideoInfo().getVideoItem().getTitle();
            thumb = videoFragment.getCurrentVideoInfo().getVideoItem().getCoverArtUrl();
        }


        // Make sure we always have a title
        title = TextUtils.isEmpty(title) ? "NBC News" : title;
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        // Metadata is published twice: here with only the title, and again once the thumbnail
        // bitmap has loaded.
        nowPlayingSession.setMetadata(metadataBuilder.build());

        if(!TextUtils.isEmpty(thumb)) {
            // The thumbnail URL is built through AIMSDataModel at the now-playing card size with
            // SMART_T_CROP cropping.
            String thumb_url = new AIMSDataModel(thumb).buildUrl(cardWidth, cardHeight, AIMSDataModel.AIMSMode.SMART_T_CROP);

            //Load the playback video thumbnail image via Glide async
            try {
                Glide.with(VideoActivity.this).asBitmap().load(thumb_url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmapResource, Transition<? super Bitmap> transition) {
                        //Once the thumb is loaded, update the current metadata with the thumb and re-set the media session metadata
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmapResource);
                        nowPlayingSession.setMetadata(metadataBuilder.build());

                    }
                });

            } catch (Exception e) {
                D.I().getCrashManager().reportNonfatal(e, "updateMetadata");
            }
        }

    }


    /** UI Events ************************************************************/

    public void onEventMainThread(CaptionSettingsClickEvent clickEvent) {
        // EventBus calls each onEventMainThread on the main thread, and only between onStart and
        // onStop while this activity is registered.
        showCaptionSettings();
    }

    public void onEventMainThread(SettingsClickEvent clickEvent) {
        showSettings();
    }

    public void onEventMainThread(DevSettingsClickEvent clickEvent) {
        showDevSettings();
    }

    public void onEventMainThread(FeedbackSettingsClickEvent clickEvent) {
        showFeedbackSettings();
    }

    public void onEventMainThread(EULASettingsClickEvent clickEvent) {
        showEULASettings();
    }

    public void onEventMainThread(final VideoSelectedEvent vidSelectEvt) {
        // Any selection cancels the pending auto-play.
        containerView.removeCallbacks(autoplayRunnable);
        // A null collection id means a pick within the current playlist, so the playlist jumps to
        // that item. Otherwise a new playlist is built from the feed, its stories and the chosen
        // item, and then loaded.
        if (vidSelectEvt.collectionId == null) {
            if (playlist != null && vidSelectEvt.selectedItemId != null) {
                playlist.skipTo(vidSelectEvt.selectedItemId);

                if (browseFragment != null && browseFragment.isHidden()) {
                    browseFragment.setPlaylistItemSelectionFromPlaylist(playlist);
                }

                loadVideo(VideoInitiate.MANUAL);
            }
        } else {
            modelStore.feedById(vidSelectEvt.collectionId)
                    .flatMap(new Func1<Feed, Observable<PlaylistState>>() {
                        @Override
                        public Observable<PlaylistState> call(final Feed feed) {
                            return modelStore.storiesForSectionid(feed.getId())
                                    .flatMap(new Func1<List<? extends NewsItem>, Observable<PlaylistState>>() {
                                        @Override
                                        public Observable<PlaylistState> call(final List<? extends NewsItem> newsItems) {
                                            return modelStore.newsItemById(vidSelectEvt.selectedItemId)
                                                    .map(new Func1<NewsItem, PlaylistState>() {
                                                        @Override
                                                        public PlaylistState call(NewsItem newsItem) {
                                                            return new CollectionIdPlaylistState(feed, newsItems, newsItem);
                                                        }
                                                    });
                                        }
                                    });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<PlaylistState>("VideoSelectedEvent") {
                        @Override
                        public void onNext(PlaylistState newPlaylist) {
                            // The playlist is replaced before the HUD row is refreshed and the
                            // video loaded, so both read the new items.
                            playlist = newPlaylist;
                            updateHudRow();

                            loadVideo(VideoInitiate.MANUAL);
                        }
                    });
        }

        // Runs right away, even while a new playlist is still loading asynchronously.
        hideSelectorUI();
    }

    public void onEventMainThread(IdleTimer.IdleTickEvent tickEvent) {
        // Hides only the HUD after at least 7000 ms of idle; the selector is not closed by
        // idleness.
        if (tickEvent.elapsedMs >= 7000 && hudView.getVisibility() == View.VISIBLE) {
            hideHeadsUpDisplay();
        }
    }

    public void onEventMainThread(FeedsService.Event.OnSectionChanged onSectionChanged) {
        final Feed feed = onSectionChanged.getFeedResult().getFeed();

        // Any section update can trigger auto-play. This is a no-op once a video fragment exists.
        autoPlayTop();
        // Images are preloaded only for feeds with priority 2 or lower.
        if (feed.getPriority() <= 2) {

            preloadImages(feed.getId());
        }
        // When the changed feed is the one playing, the playlist is rebuilt from fresh stories
        // around the item at the current index, so the position in the list is kept. An empty old
        // list passes null as the current item.
        if (playlist != null && feed.getId().equals(playlist.getPlaylistId())) {
            modelStore.storiesForSectionid(feed.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReportErrorObserver<List<? extends NewsItem>>("sectionChanged") {
                        @Override
                        public void onNext(List<? extends NewsItem> newsItems) {
                            NewsItem currentItem = playlist.getPlaylistItems().size() > 0 ? playlist.getPlaylistItems().get(playlist.getCurrentIndex()) : null;
                            playlist = new CollectionIdPlaylistState(feed, newsItems, currentItem);

                            updateHudRow();
                        }
                    });
        }
    }

    public void onEventMainThread(FeedsService.Event.OnSectionUnchanged onSectionUnchanged) {
        // An unchanged section still calls autoPlayTop, so startup playback begins whether or not
        // the sync found changes.
        autoPlayTop();
    }

    public void onEventMainThread(AlexaDirectiveEvent alexaEvent) {
        if (videoFragment != null) {
            // Every directive, including Previous, Next and search, is ignored until a video
            // fragment exists.
            switch (alexaEvent.getDirective()) {
                case Play:
                    videoFragment.play();
                    break;
                case Pause:
                    videoFragment.pause();
                    break;
                case FastForward:
                    videoFragment.fastForward();
                    break;
                case Rewind:
                    videoFragment.rewind();
                    break;
                case StartOver:
                    videoFragment.startOver();
                    break;
                case Previous:
                    goToPreviousVideo();
                    break;
                case Next:
                    goToNextVideo();
                    break;
                case AdjustSeekPosition:
                    // The seek delta comes from the payload under "deltaPositionMilliseconds" and
                    // is cast to Long.
                    videoFragment.seekBy((Long) alexaEvent.getPayload().get("deltaPositionMilliseconds"));
                    break;
                case SearchAndDisplayResults:
                case SearchAndPlay:
                    // Search directives are routed through the normal selection handler, using the
                    // payload's "playlistId" as the collection id with no item.
                    onEventMainThread(new VideoSelectedEvent((String) alexaEvent.getPayload().get("playlistId")));
                    break;
                default:
                    // NO-OP
                    break;
            }
        }
    }


    /** Nested classes *******************************************************/
    public static class CaptionSettingsClickEvent { }
    /**
     * These empty event types carry no data; the type alone selects which onEventMainThread
     * handler runs.
     */
    public static class SettingsClickEvent { }
    public static class DevSettingsClickEvent { }
    public static class FeedbackSettingsClickEvent { }
    public static class EULASettingsClickEvent { }

    /**
     * A null collectionId means selectedItemId refers to an item in the current playlist. A
     * non-null one makes the handler load that collection as the new playlist.
     */
    public static class VideoSelectedEvent {
        public final String collectionId;
        public final String selectedItemId;

        public VideoSelectedEvent(String collectionId, String selectedItemId) {
            this.collectionId = collectionId;
            this.selectedItemId = selectedItemId;
        }

        /**
         * Leaves selectedItemId null.
         */
        public VideoSelectedEvent(String collectionId) {
            this.collectionId = collectionId;
            this.selectedItemId = null;
        }
    }

}
