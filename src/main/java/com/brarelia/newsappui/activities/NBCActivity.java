package com.brarelia.newsappui.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.chromecast.CastManager;
import com.brarelia.newsappcommon.instrumentation.CrashManager;
import com.brarelia.newsappcommon.model.api.ApiManager;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.store.NBCModelStore;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.application.NBCMobileApplication;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.utils.ActionBarHelper;
import com.brarelia.newsappui.utils.BaseActivityHelper;
import com.brarelia.newsappui.utils.MobileBuildTypeVals;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * {@link AppCompatActivity} that abstracts some of the common UI behavior
 * between the various UIs.
 */
public abstract class NBCActivity extends AppCompatActivity {
    /**
     * All collaborators are fetched from the injection container when the instance is built,
     * before onCreate runs.
     */
    protected final EventBus eventBus = D.I().getEventBus();
    protected final NBCModelStore modelStore = D.I().getNbcModelStore();
    protected final ApplicationVals appVals = D.I().getAppVals();
    protected final MobileBuildTypeVals buildTypeVals = D.I().getBuildTypeVals();
    protected final NBCMobileApplication application = D.I().getMobileApplication();
    protected final AnalyticsEventTracker eventTracker = D.I().getEventTracker();
    protected final ApplicationConfiguration appConfig = D.I().getAppConfig();
    protected final SharedPreferences prefs = D.I().getSharedPreferences();
    protected final ApiManager apiManager = D.I().getApiManager();
    protected final CastManager castManager = D.I().getCastManager();
    protected final CrashManager crashManager = D.I().getCrashManager();
    protected final BaseActivityHelper baseActivityHelper = new BaseActivityHelper(
            this,
            eventTracker,
            D.I().getApplication(),
            appVals,
            appConfig,
            eventBus,
            modelStore,
            crashManager);

    /**
     * Comes from the helper, so it depends on baseActivityHelper being initialised just above;
     * field order matters here.
     */
    protected final ActionBarHelper actionBarHelper = baseActivityHelper.getActionBarHelper();

    /**
     * Subscriptions managed for the entire life of the activity
     */
    private final CompositeSubscription unsubscribeOnDestroy = new CompositeSubscription();

    /**
     * Components managed for a smaller lifecycle that does not coincide with the lifecycle of the activity,
     * specifically:
     * 1) Any element that must 'survive' screen rotations
     * 2) Elements not displayed after Pause or onSaveInstanceState is called.
     * <p>
     * That is, if the screen goes primarily out of view, there is no need to maintain observers on these subscriptions.
     * <p>
     * If subscriptions must be unsubscribed without exception on a UI thread, then they should be added as
     * onDestroy subscriptions.
     */
    private CompositeSubscription unsubscribeOnPauseOrSaveInstance = new CompositeSubscription();

    protected String currentQuery = null;

    public NBCActivity() {
        // Nothing is kept alive here until the first onResume creates a fresh composite
        unsubscribeOnPauseOrSaveInstance.unsubscribe();
    }

    /**
     * Child classes should implement this method to set the layout for their view.
     * Activities are not required to invoke setContentView in this method, and may provide subclasses their own
     * means of invoking setContentView.
     */
    public abstract void setContentView();

    /**
     * Adds an observer that will be unsubscribed in onDestroy
     */
    protected final void untilDestroy(Subscription subscription) {
        // Subscriptions added after onDestroy are unsubscribed at once by the composite.
        unsubscribeOnDestroy.add(subscription);
    }

    /**
     * Adds an observer that will be unsubscribed in onPause or onSaveInstanceState
     */
    protected final void untilPauseOrSaveInstance(Subscription subscription) {
        // Between onPause and the next onResume this composite is already unsubscribed, so
        // anything added then is cancelled immediately.
        unsubscribeOnPauseOrSaveInstance.add(subscription);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Runs after the superclass has saved state; views are not updated from these
        // subscriptions once state is saved.
        unsubscribeOnPauseOrSaveInstance.unsubscribe();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before the helper runs, since the helper and subclasses look up
        // views during onCreate.
        setContentView();
        baseActivityHelper.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration delivers the last posted sticky event right away. It is paired with
        // unregister in onStop.
        eventBus.registerSticky(this);
        baseActivityHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An unsubscribed composite cannot be reused, so every resume needs a new one.
        unsubscribeOnPauseOrSaveInstance = new CompositeSubscription();
        baseActivityHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsubscribeOnPauseOrSaveInstance.unsubscribe();
        baseActivityHelper.onPause();
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop stops bus events from reaching a stopping activity.
        eventBus.unregister(this);
        baseActivityHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both composites are cleared so nothing outlives the activity, even if onPause was
        // skipped.
        unsubscribeOnDestroy.unsubscribe();
        unsubscribeOnPauseOrSaveInstance.unsubscribe();
        baseActivityHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up button is handled here; it closes the activity instead of
        // navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return false;
    }

    public Observable<String> titleForSectionId(String id) {
        // These compare by content, so equal text from any source, such as an intent or bundle,
        // matches.
        if ("XXXsaved".equals(id)) {
            return Observable.just(getString(R.string.saved_item_title));
        } else if ("XXXhistory".equals(id)) {
            return Observable.just(getString(R.string.history_item_title));
        } else if ("XXXsearch".equals(id)) {
            // Emits whatever query is current at call time, and this may be null.
            return Observable.just(currentQuery);
        }
        // Any other id resolves through the model store's feed title.
        return modelStore.feedById(id).map(new Func1<Feed, String>() {
            @Override
            public String call(Feed feed) {
                return feed.getTitle();
            }
        });
    }

    public void setActionBarHeaderToText(String title) {
        // A null title becomes an empty string so the helper never gets null.
        actionBarHelper.setActionBarHeaderToTitle((title == null) ? "" : title);
    }

    public void setActionBarHeaderToLogo(int resourceId) {
        actionBarHelper.setActionBarHeaderToLogo(resourceId);
    }

    protected void setActionBarHeaderToBlank() {
        actionBarHelper.setActionBarHeaderToBlank();
    }

    protected void setTitleClick(View.OnClickListener listener) {
        actionBarHelper.setTitleClick(listener);
    }

    protected void hideActionBar() {
        actionBarHelper.hide();
    }

    protected void showActionBar() {
        actionBarHelper.show();
    }

    protected boolean isActionBarVisible() {
        return actionBarHelper.isActionBarShowing();
    }

    public void setActionBarTextColor(int res) {
        actionBarHelper.setActionBarTextColor(res);
    }

    // region Fullscreen
    public void setFullscreenState(Configuration newConfig) {
        // Portrait or multi-window mode (API 24+) leaves fullscreen off, and any other orientation
        // turns it on.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                && isInMultiWindowMode())) {
            setFullscreenState(false);
        } else {
            setFullscreenState(true);
        }
    }

    /**
     * Set fullscreen state mode.
     *
     * @param isFullscreen Set to TRUE to enable fullscreen mode or FALSE to disable it.
     */
    public void setFullscreenState(boolean isFullscreen) {
        if (isFullscreen) {
            // Flags are only changed when they differ from the target, so repeated calls do not
            // trigger redundant window updates.
            if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                // The opposite flag is cleared first because FORCE_NOT_FULLSCREEN and FULLSCREEN
                // must not both be set.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if ((getWindow().getAttributes().flags & WindowManager.LayoutParams
                    .FLAG_FORCE_NOT_FULLSCREEN) == 0) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams
                        .FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }
    // endregion

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The helper keeps this toolbar so header changes go to the custom view.
        actionBarHelper.setCustomToolbar(toolbar);
        // The native title is hidden because headers are drawn by the helper.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * A public onEventMainThread method lets EventBus registration succeed even when a subclass
     * has no handlers of its own.
     */
    public void onEventMainThread(NBCActivity fake) {
        // no-op
    }

}
