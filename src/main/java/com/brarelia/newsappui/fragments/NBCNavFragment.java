/*
 * Base fragment for navigation tabs that ties the options menu, content refresh, action bar title
 * and display tracking to the fragment's lifecycle and visibility. The menu is enabled in onStart
 * and when made visible, and disabled in onStop and when hidden. The wasStopped flag, set in
 * onStop and cleared at the end of onResume, makes a visible tab refresh unconditionally after it
 * comes back from a stop. A hidden-to-visible switch while resumed refreshes only if
 * lastRefreshedTime is older than the configured feed update interval. A push tag change resets
 * that time to 0, so the next such switch always refreshes.
 */
package com.brarelia.newsappui.fragments;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.analyticssupport.TabName;
import com.brarelia.newsappcommon.image.ImageUtilsKt;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.settings.NotificationSettingsFragment;
import com.brarelia.newsappui.utils.ActivityStarter;

public abstract class NBCNavFragment extends NBCFragment {

    /**
     * Argument key read by getTitle for the text shown in the action bar.
     */
    protected final String ARGS_TITLE = "title";

    /**
     * Argument key read by getTitleLogo; a non-zero value there takes precedence over the text
     * title.
     */
    protected final String ARGS_TITLE_LOGO = "titlelogo";
    /**
     * Created in the constructor, so it posts to the Looper of the thread that built the fragment;
     * used only to delay removing the sticky push tag event.
     */
    private Handler handler;
    /**
     * Starts true so the first onResume while visible refreshes, sets the title and tracks, as it
     * does after a real stop.
     */
    private boolean wasStopped = true;
    /**
     * Only reset here; 0 makes refreshIfExpired treat the content as expired whatever the
     * interval.
     */
    protected long lastRefreshedTime = 0;
    TabName tabTrackingName;

    public NBCNavFragment() {
        handler = new Handler();
    }

    @Override
    public void onStop() {
        // Disabling the menu while stopped keeps a background tab's items out of the shared action
        // bar.
        setHasOptionsMenu(false);
        wasStopped = true;
        super.onStop();
    }

    @Override
    public void onStart() {
        setHasOptionsMenu(true);
        super.onStart();
    }

    /**
     * Subclasses return a menu resource; the default 0 makes onCreateOptionsMenu add nothing.
     */
    protected int getMenuRes() {
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the search view is being shown, don't show the menu icons
        if ((getActivity() == null || !getNbcActivity().isSearchViewShown()) &&
            getMenuRes() != 0) {
            menu.clear();
            inflater.inflate(getMenuRes(), menu);
            ImageUtilsKt.tintMenuIcons(menu, ContextCompat.getColor(getContext(), R.color.menu_tint)); //Tint icons
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The bell item is absent from menus that do not declare it, so findItem can return null.
        MenuItem menuBellItem = menu.findItem(R.id.menu_notification);
        if(menuBellItem != null) {
            menuBellItem.setVisible(D.I().getMobileAppVals().getShowActionbarBell());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Only the bell is handled here; every other item falls through to the superclass result.
        if (item.getItemId() == R.id.menu_notification) {
            ActivityStarter.startNotificationSettings(getActivity());
            eventTracker.trackEventOpenNotificationSettingsFromBell();
            handled =  true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public abstract String getPrimarySectionId();

    protected void refreshContent() {
    }

    public abstract void trackDisplayEvent();

    @Override
    public void onResume() {
        super.onResume();

        // Example: a tab hidden in a pager is not refreshed on resume, and because wasStopped is
        // cleared below, a later resume without a stop also skips this.
        if (getUserVisibleHint() && wasStopped) {
            // If we were stopped, then we need to go ahead and force
            // a refresh on adapter results
            refreshContent();
            refreshTitle();
            NBCLog.d("NBCNavFragment", "Will track due to onResume onResume: " + this);
            trackDisplayEvent();
        }
        wasStopped = false;
    }

    public abstract AnalyticsAction getBackEvent();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it, so a visible-to-visible call is not taken as a new
        // display.
        final boolean wasVisible = getUserVisibleHint();
        NBCLog.d("NBCNavFragment", this + " setUserVisibleHint: " + isVisibleToUser );
        super.setUserVisibleHint(isVisibleToUser);
        setHasOptionsMenu(isVisibleToUser);

        // A fragment that is not yet resumed is skipped here; its refresh depends on onResume and
        // wasStopped.
        if (isResumed() && isVisibleToUser) {
            if (!wasVisible) {
                // If we were invisible before, check if we are expired
                refreshIfExpired();
                refreshTitle();
                NBCLog.d("NBCNavFragment", "Will track due to setUserVisible(true): " + this);
                trackDisplayEvent();
            }
        }
    }

    /**
     * Example: interval 300 s gives 300000 ms; a refresh 200000 ms ago is not greater, so nothing
     * happens, while lastRefreshedTime 0 gives the full epoch time and always refreshes.
     */
    private void refreshIfExpired() {
        final long currentTimeMillis = System.currentTimeMillis();
        long difference = currentTimeMillis - lastRefreshedTime;

        if (difference > (appConfig.getConfig().getFeedUpdateIntervalInSeconds() * 1000)) {
            // the feed update interval has passed since the last refresh
            refreshContent();
        }
    }

    protected String getTitle() {
        return getArguments() == null ? null : getArguments().getString(ARGS_TITLE);
    }

    protected int getTitleLogo() {
        return getArguments() == null ? 0 : getArguments().getInt(ARGS_TITLE_LOGO);
    }

    public final TabName getTabTrackingName() {
        return tabTrackingName;
    }

    public void setTabTrackingName(TabName tracking_name) {
        tabTrackingName = tracking_name;
    }

    /**
     * Subclasses that set the title themselves return true, and refreshTitle then leaves the
     * action bar alone.
     */
    protected boolean setFragmentTitle() {
        return false;
    }

    /**
     * Public and final so callers outside the fragment can reapply the header; a null title
     * argument is passed to setActionBarHeaderToText as is.
     */
    public final void refreshTitle() {
        if (!setFragmentTitle()) {
            if (getTitleLogo() != 0) {
                getNbcActivity().setActionBarHeaderToLogo(getTitleLogo());
            } else {
                getNbcActivity().setActionBarHeaderToText(getTitle());
            }
        }
    }

    /**
     * On a notification prefs change, removes the sticky event after a delay and marks the
     * content as expired so the next visibility change refreshes it.
     */
    public void onEventMainThread(final NotificationSettingsFragment.PushTagChangeEvent event) {
        // The sticky event is removed one second later, and only while one of that class is still
        // posted, so other tabs can receive it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != eventBus.getStickyEvent(NotificationSettingsFragment.PushTagChangeEvent.class)) {
                    eventBus.removeStickyEvent(event);
                }
            }
        }, 1000);
        // Forces the next hidden-to-visible switch to refresh.
        lastRefreshedTime = 0;
    }
}
