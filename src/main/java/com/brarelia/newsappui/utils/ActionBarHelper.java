/*
 * Wraps the activity's support action bar and a custom toolbar. onCreate takes the action bar and
 * enables the home button, while setCustomToolbar supplies the toolbar from which the title
 * TextView and the search view are looked up. Most methods do nothing when titleView or searchView
 * is null, so they can be called before a toolbar is set, but hide, show and isActionBarShowing
 * use actionBar directly and need onCreate to have run. A wrapper search listener hides the title
 * while the search box is open and records search analytics alongside the caller's listener.
 */
package com.brarelia.newsappui.utils;

import android.support.annotation.DrawableRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.NBCActivity;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.views.NBCSearchView;

public class ActionBarHelper {

    private ActionBar actionBar;
    private Toolbar toolbar;
    private NBCSearchView searchView;
    private TextView titleView;
    /**
     * The tracker is fetched once, when the helper is constructed.
     */
    private AnalyticsEventTracker analytics = D.I().getEventTracker();

    private final NBCActivity activity;

    ActionBarHelper(NBCActivity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        // getSupportActionBar returns null when the activity has set no action bar, so this
        // expects the activity's toolbar to be installed already.
        actionBar = activity.getSupportActionBar();
        // show the home button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    public void onPause() {
        // The search keyboard is hidden on pause only while the search box is open.
        if (searchView != null && searchView.isSearchShown()) {
            searchView.hideSearchKeyboard();
        }
    }

    public void hide() {
        actionBar.hide();
    }

    public void show() {
        actionBar.show();
    }

    public boolean isActionBarShowing() {
        return actionBar.isShowing();
    }

    public void setActionBarHeaderToTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
            // While the search box is open, the title text updates but stays hidden;
            // onSearchBoxHidden shows it again later.
            if (searchView == null || !searchView.isSearchShown()) {
                titleView.setVisibility(View.VISIBLE);
            }

            // This clears any logo left by setActionBarHeaderToLogo and switches back to left
            // gravity.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((Toolbar.LayoutParams)titleView.getLayoutParams()).gravity = titleView.getResources().getInteger(R.integer.gravity_left);
        }
    }

    /**
     * Visibility is left unchanged, so after setActionBarHeaderToBlank the logo stays hidden until
     * something makes the title visible again.
     */
    public void setActionBarHeaderToLogo(@DrawableRes int logoResouce) {
        if (titleView != null) {
            titleView.setText("");
            titleView.setCompoundDrawablesWithIntrinsicBounds(logoResouce, 0, 0, 0);
            ((Toolbar.LayoutParams)titleView.getLayoutParams()).gravity = titleView.getResources().getInteger(R.integer.toolbar_logo_gravity);
        }
    }

    public void setActionBarHeaderToBlank() {
        if (titleView != null) {
            // Only setActionBarHeaderToTitle or the search-hidden callback makes the title visible
            // again.
            titleView.setVisibility(View.GONE);
        }
    }

    public void setTitleClick(View.OnClickListener titleClick) {
        if (titleView != null) {
            titleView.setOnClickListener(titleClick);
        }
    }

    private void setupSearch() {
        // Needs toolbar to be set; it is called only from setCustomToolbar, after the assignment.
        searchView = (NBCSearchView) toolbar.findViewById(R.id.search_view);
        if (searchView != null) {
            searchView.setupTouches();
        }
    }

    public void setSearchOverlay(View overlay) {
        if (searchView != null) {
            searchView.setTouchOutView(overlay);
        }
    }

    /**
     * Must be called after setCustomToolbar: before that, searchView is null and the listener is
     * silently dropped. Each wrapper callback runs the caller's listener first, then updates the
     * title and analytics.
     */
    public void setSearchListener(final NBCSearchListener listener) {
        if (searchView != null) {
            NBCSearchListener wrapperListener = new NBCSearchListener() {
                @Override
                public void onSearchResultsLoaded(String queryString) {
                    listener.onSearchResultsLoaded(queryString);
                    analytics.trackActionSearchComplete(queryString);
                }

                @Override
                public void onSearchBoxShown() {
                    listener.onSearchBoxShown();
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    analytics.trackBasicAction(AnalyticsAction.SEARCH_INITIATE);
                }

                @Override
                public void onSearchBoxHidden() {
                    listener.onSearchBoxHidden();
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
            };
            searchView.setSearchListener(wrapperListener);
        }
    }

    public void showSearch() {
        if (searchView != null) {
            searchView.showSearch();
        }
    }

    public boolean isSearchShown() {
        return searchView != null && searchView.isSearchShown();
    }

    public NBCSearchView getSearchView() {
        return searchView;
    }

    /**
     * Returns false when there is no search view; otherwise it returns whatever the search view
     * reports.
     */
    public boolean dismissSearch() {
        return searchView != null && searchView.dismissSearch();
    }

    public void setActionBarTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        if (searchView != null) {
            searchView.setTextColor(color);
        }
    }

    public void setCustomToolbar(Toolbar customToolbar) {
        // A null toolbar is ignored and the previous views are kept. A new toolbar replaces
        // searchView, so the search listener, overlay and text colour must be applied again
        // afterwards.
        if (customToolbar != null) {
            toolbar = customToolbar;
            titleView = (TextView) toolbar.findViewById(R.id.title);
            setupSearch();
        }
    }
}
