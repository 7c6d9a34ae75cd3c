/*
 * Hosts a news reader's main screen: front and story fragments fill a content container, a video
 * pane slides in above them, and a navigation drawer opens from the left. Requests from menus,
 * search, intents and bus events pass through showFront or showItem and end at showDetails or
 * showFragment, which replace the fragment in the content container and push a back-stack entry
 * named by its tag. Back and home presses unwind that state in a fixed order: drawer, search,
 * video pane, back stack. One animator moves both panes when the video pane opens or closes. Every
 * fragment commit goes through safelyCommit, so a commit made after state saving is reported and
 * dropped instead of throwing.
 */
package com.brarelia.newsappui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.StoryPosition;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.newsappcommon.network.ConnectivityHelper;
import com.brarelia.newsappcommon.rx.LogAndReturnNull;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.rx.ReportErrorObserverWithToast;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappcommon.utils.DebugHelper;
import com.brarelia.newsappcommon.utils.NetworkUtils;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.busevents.ShowMediaItemEvent;
import com.brarelia.newsappui.busevents.ShowPushSettingsEvent;
import com.brarelia.newsappui.fragments.FrontFragment;
import com.brarelia.newsappui.fragments.NBCNavFragment;
import com.brarelia.newsappui.fragments.SimpleWebFragment;
import com.brarelia.newsappui.fragments.StandardFrontFragment;
import com.brarelia.newsappui.fragments.VideoPlayerFragment;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.utils.ActionBarHelper;
import com.brarelia.newsappui.utils.ActivityStarter;
import com.brarelia.newsappui.utils.ShareUtils;
import com.brarelia.newsappui.views.GlowingFloatingActionButton;
import com.brarelia.newsappui.views.NBCSearchView;
import com.brarelia.newsappui.views.SectionReaderFragment;
import com.brarelia.newsappui.views.SharePopup;
import com.brarelia.newsappui.views.StorylineReaderFragment;
import com.brarelia.newsappui.views.TextSizerView;
import com.brarelia.newsappui.web.customtabs.CustomTabActivityHelper;
import com.brarelia.newsappui.widget.BronzeWidgetManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Base activity that shows front and detail fragments in the main content area, a video pane
 * above them, and a slide-out navigation drawer on the left.
 */
public abstract class NBCLeftDrawerActivity extends NBCActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Resolved once per instance from the shared injector; checkNetwork uses it during onCreate.
     */
    protected final ConnectivityHelper connectivityHelper = D.I().getConnectivityHelper();
    protected final ApplicationVals appVals = D.I().getAppVals();

    /**
     * Only used in debug mode, to attach and later detach the analytics log view.
     */
    private final DebugHelper debugHelper = D.I().getDebugHelper();

    // fragment tags
    private final String videoFragmentTag = "videoPlayer";
    /**
     * Each tag is both the fragment tag and the back-stack entry name, which is what showFragment
     * compares to spot a duplicate on top of the stack.
     */
    private final String storyDetailsTag = "storyDetails";
    private final String externalWebTag = "externalWeb";
    protected final String frontFragmentTag = "front";
    protected final String leftDrawerTag = "leftDrawer";

    /* Key for saving property to indicate that this Activity has already consumed its Intent */
    private final String consumedIntentExtra = "consumedIntentExtra";
    /**
     * Handed to the action bar helper in setupSearch, so findViews must run first.
     */
    private View searchOverlay;

    /**
     * True once processIntent has acted on the current intent. It is saved and restored across
     * recreation and reset by onNewIntent, so one intent is handled once.
     */
    protected boolean consumedIntent = false;
    /**
     * Null when the layout has no drawer, which is why the drawer helpers check it before use.
     */
    protected DrawerLayout drawerLayout; // overall holder for the drawers
    protected ViewGroup leftDrawer; // special drawer for navigation
    protected ViewGroup listsContainer; // convenience container for feed lists
    protected Toolbar toolbar;

    // Disables the back button overrides
    protected boolean backPressDisabled = false;

    /**
     * The video container. While it is showing it has a negative top margin equal to its own
     * height and is translated down by the same amount.
     */
    protected ViewGroup topPane;
    /**
     * The single flag for whether the video pane is, or is animating toward, shown. It is flipped
     * before the animation starts, and onAnimationEnd reads it to decide whether to remove the
     * player.
     */
    protected boolean isTopPaneShowing = false;
    protected ViewGroup root;

    /**
     * The starting value is a placeholder. showTopPane and hideTopPane set the real from and to
     * values before each start.
     */
    ValueAnimator videoPaneAnimator = ValueAnimator.ofFloat(0);
    protected ViewGroup bottomPane;
    protected VideoPlayerFragment videoFragment;
    /**
     * The orientation requested when the activity was created, captured before
     * setDefaultOrientation can lock to portrait, so it can be restored when the video pane opens.
     */
    private int defaultUserOrientation;
    protected ActionBarDrawerToggle leftDrawerToggle;
    protected AppBarLayout appBarLayout;

    /**
     * The listeners read bottomPane, topPane and root, which findViews assigns, so the animator
     * must not start before onCreate has run.
     */
    public NBCLeftDrawerActivity() {
        videoPaneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Both panes move by the same amount. Opening animates from 0 to the video pane
                // height, so the content slides down exactly as far as the video pane moves into
                // view.
                bottomPane.setTranslationY((Float) animation.getAnimatedValue());
                topPane.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        videoPaneAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ((ViewGroup.MarginLayoutParams) bottomPane.getLayoutParams()).bottomMargin = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Let the bottom margin follow the final animated value
                ((ViewGroup.MarginLayoutParams) bottomPane.getLayoutParams()).bottomMargin = ((Float) ((ValueAnimator) animation)
                        .getAnimatedValue()).intValue();
                root.requestLayout();
                // Runs only after a close, because hideTopPane clears isTopPaneShowing before
                // starting. The player fragment is removed and the field cleared so that
                // setupVideoPlayer creates a fresh one next time.
                if (!isTopPaneShowing && videoFragment != null) {
                    safelyCommit(getSupportFragmentManager().beginTransaction().remove(videoFragment));
                    videoFragment = null;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setDefaultOrientation, which may replace the requested orientation with
        // portrait.
        defaultUserOrientation = getRequestedOrientation();
        // Runs before any views are looked up. It clears fragments restored by the framework so
        // the screen is rebuilt from intents and navigation.
        handleRestoredStates(savedInstanceState);
        setDefaultOrientation();

        setFullscreenState(getResources().getConfiguration());

        checkNetwork();
        // Must precede setupSearch, setupLeftActionBarToggle and anything else that reads the view
        // fields assigned here.
        findViews();
        setupAnalyticsDebug();
        setupSearch();
        setupLeftActionBarToggle();
        setupBronzeWidget();
        setUpFloatingActionButton();
        checkHockeyUpdate();
        // Registered last, so the back-stack clearing in handleRestoredStates does not trigger
        // onBackStackChanged before appBarLayout is set.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        castManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        castManager.onStop();
    }

    @Override
    public void onBackStackChanged() {
        // show/hide the drawer indicator based on if it's the root
        if (leftDrawerToggle != null)
            leftDrawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 1);
        invalidateOptionsMenu(); //Hide/show Text sizer icon
        // Waits one short animation duration before re-expanding the app bar, so the toolbar is
        // visible again after each navigation step.
        appBarLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(true, true);
            }
        }, getResources().getInteger(R.integer.anim_duration_short));
    }

    /**
     * Only the consumed-intent flag is restored. The back stack is popped inclusively so every
     * restored entry is removed.
     */
    private void handleRestoredStates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore state member variable
            consumedIntent = savedInstanceState.getBoolean(consumedIntentExtra);
        }

        // Clear the restored backstack, then remove the restored video and left-drawer fragments.
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // A new instance starts with a null videoFragment field, so a restored player would have
        // no reference. It is removed here, and the drawer fragment is removed in the same way.
        Fragment videoFragment = fm.findFragmentByTag(videoFragmentTag);
        if (videoFragment != null) {
            safelyCommit(fm.beginTransaction().remove(videoFragment));
        }

        Fragment leftDrawerFragment = fm.findFragmentByTag(leftDrawerTag);
        if (leftDrawerFragment != null) {
            safelyCommit(fm.beginTransaction().remove(leftDrawerFragment));
        }
    }

    /**
     * Pops every entry above the back-stack entry with identifier 0 and keeps that entry, because
     * the flags are 0 rather than inclusive.
     */
    protected void popToTop() {
        getSupportFragmentManager().popBackStackImmediate(0, 0);
        // Posted so the title refresh runs after the pop has settled and the front fragment is
        // current again.
        root.post(new Runnable() {
            @Override
            public void run() {
                if (getCurrentFragment() != null) {
                    getCurrentFragment().refreshTitle();
                }
            }
        });
    }

    protected NBCNavFragment getCurrentFragment() {
        // Assumes any fragment placed in content_container is an NBCNavFragment. Returns null when
        // the container is empty.
        return (NBCNavFragment) getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private void setDefaultOrientation() {
        // Large layouts and, from Android N, multi-window mode keep the orientation the user had.
        // Any other case is locked to portrait.
        if (getResources().getBoolean(R.bool.isLargeLayout) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
            setRequestedOrientation(defaultUserOrientation);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Sets the main layout and installs its toolbar as the support action bar.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the flag so a recreated activity does not act on the same launch intent again.
        outState.putBoolean(consumedIntentExtra, consumedIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The consumedIntent flag and the removed extras keep one intent
        // from being acted on twice.
        processIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reset before setIntent so the next onResume processes the new intent.
        consumedIntent = false;
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Finds the specified feed, and if the corresponding section contains multiple fronts,
     * shows a multi-front.  Otherwise showFront is called.
     *
     * @param sectionId  the feed ID that is the parent
     * @param startTitle possibly-null title to start with
     */
    public final void showFrontOrMultiFront(final String sectionId, final String startTitle) {
        // The subscription ends on pause or state save, so a late feed lookup cannot start
        // fragment work once commits would be dropped. Any type other than MultifeedParent,
        // including a null feed, falls through to a plain front with no logo.
        untilPauseOrSaveInstance(modelStore.feedById(sectionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserverWithToast<Feed>(
                        "showMultiFront:getFeed:" + sectionId, NBCLeftDrawerActivity.this, R.string.unable_to_load) {
                    @Override
                    public void onNext(Feed feed) {
                        if (feed != null && feed.getType() == Feed.Type.MultifeedParent) {
                            doShowMultiFront(feed, startTitle);
                        } else {
                            showFront(sectionId, startTitle, 0);
                        }
                    }
                }));
    }

    /**
     * Opens the search UI in the action bar, closes the drawer and shows the front for "XXXsearch"
     * with an empty title.
     */
    public void showSearch() {
        baseActivityHelper.getActionBarHelper().showSearch();
        drawerLayout.closeDrawer(leftDrawer);
        showFront("XXXsearch", "", 0);
    }

    public final void showFrontUserInitiated(String feedId) {
        // Tracks history and saved openings only when the user picked them. Other IDs go straight
        // to showFront.
        if ("XXXhistory".equals(feedId)) {
            eventTracker.trackEventMenuOpenHistory();
        } else if ("XXXsaved".equals(feedId)) {
            eventTracker.trackEventMenuOpenSaved();
        }
        showFront(feedId, null, 0);
    }

    /**
     * Subclasses can override this to supply a different front fragment type. It receives the
     * resolved title.
     */
    protected FrontFragment getFrontFragment(String feedId, String feedTitle, int phoneLogoResId) {
        return new StandardFrontFragment(feedId, feedTitle, phoneLogoResId);
    }

    public final void showFront(String sectionId) {
        showFront(sectionId, null, 0);
    }

    public void showFront(final String feedId, final String startTitle, final int phoneLogoResId) {
        // "XXXsettings" is not a feed. It calls openSettings, which opens the drawer after a
        // delay, instead of showing a front.
        if ("XXXsettings".equals(feedId)) {
            openSettings();
        } else {
            showFrontBase(feedId, startTitle, phoneLogoResId);
        }
        // Closes the drawer only if it is open at this moment, with no delay.
        closeLeftDrawer(false);
        invalidateOptionsMenuInternal();
    }

    protected void showFrontBase(final String feedId, final String startTitle, final int phoneLogoResId) {
        // A failed title lookup becomes a null title instead of an error, so the front is still
        // shown.
        untilPauseOrSaveInstance(titleForSectionId(feedId)
                .onErrorReturn(new LogAndReturnNull<String>("showFront:getTitle:" + feedId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<String>("showFront:frontOrRelated") {
                    @Override
                    public void onNext(String result) {
                        // A caller-supplied title wins over the looked-up one. The fragment goes
                        // in with duplicate suppression, so opening one front over another
                        // replaces the top entry instead of growing the stack.
                        showFragment(getFrontFragment(feedId, startTitle != null ? startTitle : result, phoneLogoResId), frontFragmentTag, true);
                    }
                }));
    }

    /**
     * Checks for previously-stored data and if found, acts on it now
     */
    protected void processIntent() {
        // If coming directly from recents, don't re-execute this method
        if (consumedIntent || ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)) {
            // Both an already consumed intent and a relaunch from the recents list skip all
            // handling.
            return;
        }
        // Only the first matching extra is handled per intent, in this order: titleNoId, then id,
        // then openToSettings. Each extra is removed after use.
        if (getIntent().hasExtra("titleNoId")) {
            showNoNotificationUrlDialog(getIntent().getExtras().getString("titleNoId"));
            getIntent().removeExtra("titleNoId");
        } else if (getIntent().hasExtra("id")) {
            processIdIntent(getIntent().getStringExtra("id"));
            getIntent().removeExtra("id");
        } else if (getIntent().getBooleanExtra("openToSettings", false)) {
            ActivityStarter.startNotificationSettings(this);
            getIntent().removeExtra("openToSettings");
        }
        // Set even when no extra matched, so an intent with no recognised extras is also treated
        // as handled.
        consumedIntent = true;
    }

    public void processIdIntent(final String originalId) {
        // Tied to destruction, not pause, so resolving the redirect survives a pause. The nested
        // feed lookup is cancelled on pause.
        untilDestroy(NetworkUtils.rxGetRedirectedUrl(originalId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<String>("processIdIntentRedirect") {
                    @Override
                    public void onNext(final String redirectedId) {
                        Uri uri = Uri.parse(redirectedId);
                        // The last path segment of the redirected address is tried as a feed ID.
                        // For example, a redirect ending in segment "s" looks up feed "s".
                        final String originalIdEnd = uri.getLastPathSegment();
                        // The host check uses the original ID, not the redirected one. Addresses
                        // from other hosts, or with no last segment, are shown as items.
                        if (appConfig.getConfig().isUrlFromValidStoryHost(originalId) && !TextUtils.isEmpty(originalIdEnd)) {
                            untilPauseOrSaveInstance(modelStore.feedById(originalIdEnd)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ReportErrorObserverWithToast<Feed>(
                                            "processIdIntent", NBCLeftDrawerActivity.this, R.string.unable_to_load) {

                                        @Override
                                        public void onNext(Feed feed) {
                                            // Sections, multi-feed parents and children, and
                                            // multi-feed-child playlists open as fronts. Any other
                                            // feed type, or no feed, opens the redirected address
                                            // as a story.
                                            if (feed != null &&
                                                    (feed.getType() == Feed.Type.Section ||
                                                            feed.getType() == Feed.Type.MultifeedParent ||
                                                            feed.getType() == Feed.Type.MultifeedChild ||
                                                            feed.getPlaylistType() == Feed.PlaylistType.MultifeedChild)) {
                                                showFrontOrMultiFront(feed.getId(), null);
                                            } else {
                                                showItem(redirectedId);
                                            }
                                        }
                                    }));
                        } else {
                            showItem(redirectedId);
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records the database file size on each destroy, and length() reports 0 when the file is
        // absent.
        eventTracker.trackCurrentDBSize(getDatabasePath("NeoModel.db").length());
        if (appConfig.isDebugMode()) {
            debugHelper.removeDebugView();
        }
        // Clears the push onboarding flag on destroy, so that prompt is not triggered by
        // preference again.
        prefs.edit().putBoolean(getString(R.string.pref_key_show_push_onboarding), false).apply();
    }

    protected void findViews() {
        listsContainer = (ViewGroup) findViewById(R.id.listsContainer);
        searchOverlay = findViewById(R.id.searchOverlay);
        topPane = (ViewGroup) findViewById(R.id.videoContainer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        leftDrawer = (ViewGroup) findViewById(R.id.left_drawer);
        root = (ViewGroup) findViewById(R.id.root);
        bottomPane = (ViewGroup) findViewById(R.id.bottomPane);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        // Keeps the video pane positioned when its height changes, for example after new content
        // lays out.
        topPane.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isTopPaneShowing) {
                    ((ViewGroup.MarginLayoutParams) topPane.getLayoutParams()).topMargin = -topPane.getHeight();
                    // While the animator runs it owns the translations. Otherwise both panes are
                    // snapped to the current height.
                    if (!videoPaneAnimator.isRunning()) {
                        bottomPane.setTranslationY(isTopPaneShowing ? topPane.getHeight() : 0);
                        topPane.setTranslationY(isTopPaneShowing ? topPane.getHeight() : 0);
                    }
                }
            }
        });
    }

    protected void setupAnalyticsDebug() {
        if (appConfig.isDebugMode()) {
            // Only in debug mode. The analytics log view gets a vertical list and its initial
            // visibility comes from the analytics log preference.
            RecyclerView view =  (RecyclerView) findViewById(R.id.analytics_debug_view);
            view.setLayoutManager(new LinearLayoutManager(this));
            debugHelper.setDebugView(view);
            eventBus.post(new DebugHelper.DisplayEvent(prefs.getBoolean(
                    getResources().getString(R.string.pref_key_analytics_log), false)));
        }
    }

    private void checkNetwork() {
        if (!connectivityHelper.isConnected(this)) {
            baseActivityHelper.showNetworkErrorDialog();
        }
    }

    /**
     * Does nothing here. Subclasses may override it to check for updates during onCreate.
     */
    protected void checkHockeyUpdate() {
        // Do nothing
    }

    /**
     * Opens the drawer slide out
     */
    protected void openLeftDrawer(final boolean withDelay) {
        // drawerLayout may be null if the layout doesn't have the drawer panel
        if (drawerLayout != null && !isLeftDrawerOpen()) {
            // The optional 500 ms delay lets other UI changes finish before the drawer slides.
            long delay = withDelay ? 500 : 0;
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }, delay);
        }
    }

    protected void closeLeftDrawer(final boolean withDelay) {
        // Checks the open state when called, not when the posted close runs.
        if (drawerLayout != null && isLeftDrawerOpen()) {
            final long delay = withDelay ? 500 : 0;
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawers();
                }
            }, delay);
        }
    }

    protected void toggleLeftDrawer() {
        if (drawerLayout != null && leftDrawer != null) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer);
            } else if (drawerLayout.getDrawerLockMode(leftDrawer) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                drawerLayout.openDrawer(leftDrawer);
            }
        }
    }

    protected boolean isLeftDrawerOpen() {
        return drawerLayout != null && leftDrawer != null && drawerLayout.isDrawerOpen(leftDrawer);
    }

    /**
     * Default implementation of home, back, and view navigation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isUsed = true;

        ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();
        // Home first closes an open search. Only when nothing was dismissed does it navigate.
        if (menuItem.getItemId() == android.R.id.home) {
            /* If the search bar is open, home button collapses it */
            if (actionBarHelper != null) {
                NBCSearchView searchView = actionBarHelper.getSearchView();
                if (searchView != null) {
                    if (searchView.dismissSearch()) {
                        return true;
                    }
                }
            }
            doHomeButtonPress();
        } else {
            // These items do their local action and are still passed to the superclass, whose
            // result is returned.
            if (menuItem.getItemId() == R.id.menu_search && actionBarHelper != null) {
                showSearch();
            } else if (menuItem.getItemId() == R.id.menu_text_sizer) {
                showTextSizer();
            } else if (menuItem.getItemId() == R.id.menu_overflow) {
                closeLeftDrawer(false);
            } else if (menuItem.getItemId() == R.id.menu_clear_history) {
                showDeleteHistoryDialog();
            }
            isUsed = super.onOptionsItemSelected(menuItem);
        }
        return isUsed;
    }

    public void showTextSizer() {
        drawerLayout.closeDrawer(leftDrawer);

        // The popup is focusable, and the transparent background lets a touch outside dismiss it.
        PopupWindow popupWindow = new PopupWindow(new TextSizerView(this), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        PopupWindowCompat.setOverlapAnchor(popupWindow,true);
        // The popup is anchored to the root view and overlaps it. The last argument is the gravity
        // value used for placement.
        PopupWindowCompat.showAsDropDown(popupWindow, root, 0, 0, 0x5);
    }

    private void showDeleteHistoryDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.clear_history_confirmation)
                .setPositiveButton(R.string.clear_history, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Deletion runs asynchronously, and the toast appears only after it
                        // succeeds. A failure shows the unable-to-clear message instead.
                        untilPauseOrSaveInstance(modelStore.deleteHistory()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ReportErrorObserverWithToast<Integer>(
                                    "clearHistory", NBCLeftDrawerActivity.this, R.string.unable_to_clear_history) {
                                @Override
                                public void onNext(Integer integer) {
                                    Toast.makeText(NBCLeftDrawerActivity.this, R.string.history_cleared, Toast.LENGTH_SHORT).show();
                                }
                            }));

                        // The history front is shown at once, without waiting for the deletion to
                        // finish.
                        showFront("XXXhistory");
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Home button brings up nav drawer if eligible, or goes back if it is not
     */
    protected final void doHomeButtonPress() {
        // In landscape with the video pane showing, only toggle the drawer
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isTopPaneShowing) {
            // In landscape with the video pane showing, home never pops the back stack.
            toggleLeftDrawer();
        } else {
            // When no entry can be popped, meaning the stack is at the root front, home opens or
            // closes the drawer instead.
            if (!goBack()) {
                toggleLeftDrawer();
            }
        }
    }

    /**
     * We may have a DrawerLayout and a left drawer. This sets up the drawer to open or close
     * when tapping on the app icon.
     */
    private void setupLeftActionBarToggle() {
        if (drawerLayout != null) {
            // The same app-name string is used for both the open and close accessibility
            // descriptions.
            leftDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    R.string.app_name,
                    R.string.app_name
            ) {
                @Override
                public void onDrawerClosed(View view) {
                    ActivityCompat.invalidateOptionsMenu(NBCLeftDrawerActivity.this);
                    // The drawer is hidden on close and made visible on open, then subclasses get
                    // doOnDrawerOpen.
                    leftDrawer.setVisibility(View.GONE);
                }

                public void onDrawerOpened(View drawerView) {
                    ActivityCompat.invalidateOptionsMenu(NBCLeftDrawerActivity.this);
                    eventTracker.trackEventMenuOpen();
                    leftDrawer.setVisibility(View.VISIBLE);

                    doOnDrawerOpen();
                }
            };
            drawerLayout.setDrawerListener(leftDrawerToggle);
        }
        // Tapping the title behaves like the home button, including dismissing an open search
        // first.
        setTitleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();
                if (actionBarHelper != null) {
                    NBCSearchView searchView = actionBarHelper.getSearchView();
                    if (searchView != null) {
                        if (searchView.dismissSearch()) {
                            return;
                        }
                    }
                }
                doHomeButtonPress();
            }
        });
    }

    protected void setUpFloatingActionButton() {
        GlowingFloatingActionButton fab =
                (GlowingFloatingActionButton) findViewById(R.id.openDigestFloatingActionButton);
        // Always hidden here. Subclasses can override this to show it.
        fab.setVisibility(View.GONE);
    }

    /**
     * Hook called after the drawer finishes opening. It does nothing here.
     */
    protected void doOnDrawerOpen() {
        // nothing to do
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (leftDrawerToggle != null) { // we can be null if we're not using a real drawer
            // Syncs the toggle's icon with the drawer state that was restored.
            leftDrawerToggle.syncState();
        }
    }

    @Override
    public void onBackPressed() {
        // When backPressDisabled is true, back is ignored entirely and the activity never finishes
        // from it.
        if (!backPressDisabled && !doOnBackPress()) {
            finish();
        }
    }

    private boolean dismissSearch() {
        ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();
        // False when there is no action bar helper or no search was showing.
        return actionBarHelper != null && actionBarHelper.dismissSearch();

    }

    /**
     * We need this so we can do the nav drawer on back
     */
    private boolean doOnBackPress() {
        // Handles at most one thing per press, in order: close the drawer, dismiss search, hide
        // the video pane in landscape, pop the back stack, hide the video pane. Returns false only
        // when none applied.
        boolean used = true;
        if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawers();
        } else if (dismissSearch()) {
            // doOnBackPress should return true if it has taken special action and so does NOT want
            // onBackPressed to do anything, which this satisfies
        } else if (isTopPaneShowing && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideTopPane();
        } else if (!goBack()) {
            // no more in the backstack
            if (isTopPaneShowing) {
                hideTopPane();
            } else {
                // Only reached with nothing to close and only the root entry left, so
                // onBackPressed finishes the activity.
                used = false;
            }
        }
        return used;
    }

    public void hideTopPane() {
        if (isTopPaneShowing) {
            // Restores the portrait lock, where it applies, as soon as the pane starts closing.
            setDefaultOrientation();
            isTopPaneShowing = false;
            // Animates from the current pane height down to 0. onAnimationEnd then removes the
            // player because the flag is already cleared.
            videoPaneAnimator.setFloatValues(topPane.getHeight(), 0);
            videoPaneAnimator.start();
        }
    }

    protected void showTopPane() {
        if (!isTopPaneShowing) {
			//Need to unlock on top pane opening
            setRequestedOrientation(defaultUserOrientation);
            isTopPaneShowing = true;
            // Animates from 0 to the current pane height, so the pane must already have been laid
            // out to slide by its real size.
            videoPaneAnimator.setFloatValues(0, topPane.getHeight());
            videoPaneAnimator.start();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only leaving multi-window mode changes anything. With video showing the user's
        // orientation stays. Otherwise the size-based default applies again.
        if (!isInMultiWindowMode) {
            // Restore the orientation lock after leaving multi-window mode
            if (isTopPaneShowing) {
                setRequestedOrientation(defaultUserOrientation);
            } else {
                setDefaultOrientation();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles this configuration change itself, so the fullscreen state and
        // drawer toggle are updated here.
        setFullscreenState(newConfig);
        // Pass any configuration change to the drawer toggle
        if (leftDrawerToggle != null) {
            leftDrawerToggle.onConfigurationChanged(newConfig);
        }
        if (isTopPaneShowing) {
            // After 500 ms, once the new layout has given the video pane its new height, the
            // bottom margin is reapplied to match it.
            bottomPane.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup.MarginLayoutParams) bottomPane.getLayoutParams()).bottomMargin = topPane.getHeight();
                    bottomPane.requestLayout();
                }
            }, 500);
        }
    }

    /**
     * Shows the specified item, loading it from the local store
     *
     * @param feedId if we are requesting from a particular feed
     * @param itemId item to launch
     */
    public void showItemInSection(final String feedId, final String itemId) {
        // URLs from other hosts are shown as simple web content
        if (appConfig.getConfig().isUrlFromValidStoryHost(itemId)) {
            // Stories from a valid host are looked up only in the local store. A missing item or
            // an error opens the ID as a web address instead.
            untilPauseOrSaveInstance(modelStore.newsItemById(itemId).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new LogAndReturnNull<NewsItem>("showDetails:" + feedId + ":" + itemId))
                    .subscribe(new Action1<NewsItem>() {
                        @Override
                        public void call(NewsItem newsItem) {
                            if (newsItem == null) {
                                showSimpleDetails(itemId);
                            } else {
                                showDetails(feedId, null, newsItem);
                            }
                        }
                    }));
        } else {
            showSimpleDetails(itemId);
        }
    }

    /**
     * Shows the story, checking to see if it is on the local device or whether it needs to be
     * pulled from the server.
     *
     * @param originalId either a story id or a full url, or possibly something not from us
     */
    public final void showItem(final String originalId) {
        // URLs from other hosts are shown as simple web content
        if (appConfig.getConfig().isUrlFromValidStoryHost(originalId)) {
            // Unlike showItemInSection, this may fetch the item from the server when it is not
            // stored locally. A miss or an error falls back to a web view of the ID.
            untilPauseOrSaveInstance(apiManager.getNewsItemIfNotLocal(originalId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new LogAndReturnNull<NewsItem>("NBCLeftDrawer:loadNewsItemById"))
                    .subscribe(new Action1<NewsItem>() {
                        @Override
                        public void call(NewsItem newsItem) {
                            if (newsItem == null) {
                                showSimpleDetails(originalId);
                            } else {
                                // Passes a null host, so a video plays with the playlist of
                                // whatever feed contains it.
                                showItem(null, newsItem);
                            }
                        }
                    }));
        } else {
            showSimpleDetails(originalId);
        }
    }

    /**
     * Shows the specified media item if it has an up-to-date object locally
     *
     * @param hostValue  the app's host
     * @param shortTitle the title used in the URL
     */
    public final void showMediaItem(final String hostValue, final String shortTitle) {
        // Lookup errors become null. When no item is found nothing is shown.
        untilPauseOrSaveInstance(modelStore.getMediaItem(hostValue, shortTitle)
                .onErrorReturn(new LogAndReturnNull<NewsItem>("NBCLeftDrawer:showPossibleMediaItem:" + hostValue + ":" + shortTitle))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NewsItem>() {
                    @Override
                    public void call(NewsItem newsItem) {
                        if (newsItem != null) {
                            showItem(hostValue, newsItem);
                        }
                    }
                }));
    }

    /**
     * After we have a story, show it
     *
     * @param hostValue   the app's host
     * @param story       the story
     */
    private void showItem(final String hostValue, final NewsItem story) {
        // Finds the first feed holding the story so navigation and playlists are scoped to it. No
        // match, or an error, gives a null section.
        untilPauseOrSaveInstance(modelStore.getPositionInFirstFeedContaining(story.getId())
                .onErrorReturn(new LogAndReturnNull<StoryPosition>("NBCLeftDrawer:loadNewsItemById"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StoryPosition>() {
                    @Override
                    public void call(StoryPosition result) {
                        String sectionId = result == null ? null : result.getFeedId();
                        showDetails(sectionId, hostValue, story);
                    }
                }));
    }

    /**
     * Launches a details view
     */
    protected void showDetails(String fromFeedId, String originalUrl, NewsItem story) {
        closeLeftDrawer(false);
        // A story with a link-out opens in the browser. Otherwise the item type picks the pane,
        // activity or fragment. Text and any other type go to the reader fragment.
        if (!TextUtils.isEmpty(story.getLinkOut())) {
            ActivityStarter.startBrowser(this, Uri.parse(story.getUrl()));
        } else if (story.getType() == NewsItem.Type.Video) {
            // The pane starts opening before the player is set up. setupVideoPlayer receives
            // originalUrl as the host, so a non-empty value takes priority over the feed playlist.
            showTopPane();
            setupVideoPlayer(story.getId(), originalUrl, fromFeedId);
        } else if (story.getType() == NewsItem.Type.Slideshow) {
            ActivityStarter.startSlideShow(this, story.getId(), originalUrl);
        } else if (story.getType() == NewsItem.Type.Image) {
            ActivityStarter.startImageActivity(this, originalUrl, story.getId());
        } else {
            showReaderFragment(fromFeedId, story);
        }
        invalidateOptionsMenuInternal();
    }

    /**
     * Shows pure HTML / text view. Subclasses can override this to provide a different view.
     *
     * @param fromFeedId if not null, indicates that we navigated from a particular list, and
     *                   the next/previous story should be limited to that list.
     * @param story      story to view
     */
    protected void showReaderFragment(final String fromFeedId, final NewsItem story) {
        // Only a story in a storyline, opened from a known feed, needs the feed lookup. Every
        // other case goes straight to a section reader.
        if (!TextUtils.isEmpty(fromFeedId) && story.getStoryline() != null) {
            // Unlike the other lookups, this subscription is not tied to pause or destroy.
            modelStore.feedById(fromFeedId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Feed>() {
                        @Override
                        public void call(Feed feed) {
                            // Only a TopStorylines playlist gives the storyline reader. A null
                            // feed falls back to the section reader.
                            if (feed != null && feed.getPlaylistType() == Feed.PlaylistType.TopStorylines) {
                                showFragment(new StorylineReaderFragment(fromFeedId, story.getId(), story.getSectionLabel()), storyDetailsTag, true);
                            } else {
                                showFragment(new SectionReaderFragment(fromFeedId, story.getId(), story.getSectionLabel()), storyDetailsTag, true);
                            }
                        }
                    });
        } else {
            showFragment(new SectionReaderFragment(fromFeedId, story.getId(), story.getSectionLabel()), storyDetailsTag, true);
        }
    }

    /**
     * Opens the url in the browser, falling back to a SimpleWebFragment
     *
     * @param url url to launch
     */
    private void showSimpleDetails(final String url) {
        closeLeftDrawer(false);
        // Opens the address through the browser helper. If that helper cannot open it, the
        // fallback shows it in-app as a web fragment with duplicate suppression.
        ActivityStarter.startBrowser(NBCLeftDrawerActivity.this, Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                SimpleWebFragment fragment = new SimpleWebFragment(url);
                showFragment(fragment, externalWebTag, true);
            }
        });
    }

    protected int showFragment(Fragment fragment, String tag) {
        // Always stacks a new entry, even when the top entry has the same tag.
        return showFragment(fragment, tag, false);
    }

    /**
     * Like the other showFragment, but can optionally skip adding a duplicate to the backstack.
     *
     * @param fragment fragment to show
     */
    protected int showFragment(Fragment fragment, String tag, boolean ensureNoDuplicateInBackstack) {
        // The transaction is built before any pop and committed after it.
        FragmentTransaction ft = getFragmentTransaction(fragment, tag);
        FragmentManager.BackStackEntry current = getCurrentBackStackEntry();
        // With suppression, a top entry with the same name is popped first. So [front,
        // storyDetails] plus another story becomes [front, storyDetails], not three entries.
        if (ensureNoDuplicateInBackstack && current != null && tag.equals(current.getName())) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        // Returns the back-stack identifier from the commit, or -1 when the commit was refused.
        return safelyCommit(ft);
    }

    protected FragmentTransaction getFragmentTransaction(Fragment fragment, String tag) {
        // The same quick fade is used for enter, exit, pop-enter and pop-exit. The tag names both
        // the fragment and its back-stack entry.
        return getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.quick_fade_in,
                        R.anim.quick_fade_out,
                        R.anim.quick_fade_in,
                        R.anim.quick_fade_out)
                .replace(R.id.content_container, fragment, tag)
                .addToBackStack(tag);
    }

    /**
     * Pops the backstack if it holds more than one entry.
     *
     * @return true if we stepped back successfully
     */
    protected boolean goBack() {
        boolean shouldRefresh = true;
        // The first entry, the root front, is never popped here, so back from the root falls
        // through to closing the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // Reads the back event before popping, so it describes the screen being left.
            if (getCurrentFragment().getBackEvent() != null) {
                eventTracker.trackEventBackButton(getCurrentFragment().getBackEvent());
            }
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            shouldRefresh = false;
        }
        return shouldRefresh;
    }

    protected FragmentManager.BackStackEntry getCurrentBackStackEntry() {
        // The top entry, or null when the stack is empty.
        return getSupportFragmentManager().getBackStackEntryCount() != 0 ?
                getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
                : null;
    }

    /**
     * Creates the video fragment if needed and sets the video to play
     */
    protected void setupVideoPlayer(String itemId, String host, String playlistId) {
        // Only one player fragment exists at a time. It stays in place until the pane closes, and
        // later videos reuse it.
        if (videoFragment == null) {
            videoFragment = new VideoPlayerFragment();
            safelyCommit(getSupportFragmentManager().beginTransaction().replace(R.id.videoContainer, videoFragment, videoFragmentTag));
        }
        // A non-empty host plays the item by host. Otherwise it plays within the feed playlist,
        // which may be null.
        if (!TextUtils.isEmpty(host)) {
            videoFragment.setVideoWithHost(itemId, host);
        } else {
            videoFragment.setVideoWithPlaylist(itemId, playlistId);
        }
    }

    /**
     * Safely commits the fragment transaction, squelching IllegalStateExceptions such as
     * <pre>
     *  Caused by: java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState</pre>
     *
     * @param transaction transaction to commit
     * @return the nonnegative value from the transaction commit; otherwise, -1 in case of error.
     */
    protected int safelyCommit(FragmentTransaction transaction) {
        try {
            // After the activity's state is saved, commit throws IllegalStateException. The change
            // is then reported as nonfatal and lost, not applied later.
            return transaction.commit();
        } catch (IllegalStateException ex) {
            D.I().getCrashManager().reportNonfatal(ex, "fragment transaction");
            return -1;
        }
    }

    public boolean isSearchViewShown() {
        // False when there is no action bar helper.
        return baseActivityHelper.getActionBarHelper() != null
            && baseActivityHelper.getActionBarHelper().isSearchShown();
    }


    private void setupSearch() {
        ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();
        if (actionBarHelper != null) {
            actionBarHelper.setSearchOverlay(searchOverlay);
            actionBarHelper.setSearchListener(new NBCSearchListener() {

                @Override
                public void onSearchResultsLoaded(final String queryString) {
                    // always make sure fragment transactions occur on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFront("XXXsearch", queryString, 0);
                            // Closes the drawer after the 500 ms delay so it does not cut across
                            // the new front's transition.
                            closeLeftDrawer(true);
                        }
                    });
                }

                @Override
                public void onSearchBoxShown() {
                    // Expands the app bar so the search box is visible, then rebuilds the menu for
                    // the search state.
                    appBarLayout.setExpanded(true, true);
                    invalidateOptionsMenuInternal();
                }

                @Override
                public void onSearchBoxHidden() {
                    invalidateOptionsMenuInternal();
                }
            });
        }
    }

    /**
     * Forces the options menu to be rebuilt.
     */
    protected void invalidateOptionsMenuInternal() {
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Sets up the bronze widget updates
     */
    private void setupBronzeWidget() {
        // Runs once for each activity creation.
        BronzeWidgetManager.getInstance().onCreate();
    }

    /**
     * Setting up a dialog;
     *
     * @param title could be null in case this is the settings link
     */
    public void showNoNotificationUrlDialog(final String title) {
        // Posted to the drawer layout so the dialog is shown once the view hierarchy is attached.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                baseActivityHelper.showNoNotificationUrlDialog(title);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Volume key presses go to the cast manager, whose return value decides whether the key is
        // consumed. Key releases and other keys reach the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    return castManager.increaseVolume();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    return castManager.decreaseVolume();
                }
                break;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    protected void openSettings() {
        // Settings here are reached through the drawer, which opens after the 500 ms delay.
        openLeftDrawer(true);
    }

    /**
     * Pops back to the first fragment and closes the left drawer.
     */
    public void goHome() {
        popToTop();
        closeLeftDrawer(false /*immediate*/);
    }

    protected String getRelatedId(Feed relatedFeed) {
        // An absent feed gives an empty string, the same value getDefaultRelatedId returns.
        return relatedFeed == null ? "" : relatedFeed.getRelated();
    }

    protected String getDefaultRelatedId() {
        return "";
    }

    /**
     * Shows the fronts of a multi-front feed.
     *
     * @param startTitle a title (NOT feed ID) to use to start on specific front, or null
     */
    protected abstract void doShowMultiFront(Feed multiFronts, String startTitle);

    /**
     * Bus handlers run on the main thread. A feed load failure shows a short network-failure
     * toast.
     */
    public void onEventMainThread(FeedsService.Event.OnLoadError event) {
        Toast.makeText(this, R.string.network_failure_first_run, Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(ShowMediaItemEvent event) {
        // The event's url is passed as the short title for the media lookup.
        showMediaItem(event.host, event.url);
    }

    public void onEventMainThread(ShowPushSettingsEvent event) {
        ActivityStarter.startNotificationSettings(this, event.pushTag, event.enableTarget);
    }

    public void onEventMainThread(ShareUtils.ShareNewsItemEvent event) {
        // The popup is built for the shared item and centred over the root view.
        SharePopup popup = new SharePopup(root, event.shareableNewsItem);
        popup.onCreate();
        popup.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    public void onEventMainThread(ActivityStarter.StartBrowserEvent event) {
        // Opens the event's address in the browser helper with no in-app fallback.
        ActivityStarter.startBrowser(this, event.uri);
    }

}
