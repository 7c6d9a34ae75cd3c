/*
 * Base for the tabbed main screen. onCreate puts a settings fragment in the left drawer under the
 * tag "leftDrawer" and shows the subclass's home pager as the "root" fragment. After each back
 * stack change, the app bar has no elevation while the pager is current and a divider elevation
 * otherwise. Opening the drawer is tracked as the ME tab, and goHome resets the pager to its first
 * page.
 */
package com.brarelia.newsappui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;

import com.brarelia.newsappcommon.analyticssupport.TabName;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.fragments.HomePagerFragment;
import com.brarelia.newsappui.settings.TabbedAppSettingsFragment;

public abstract class TabbedMainActivity extends NBCLeftDrawerActivity {
    AppBarLayout appBarLayout;
    HomePagerFragment pagerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken from the subclass before super.onCreate, so the field is already set while the
        // base class runs its own setup.
        pagerFragment = getPagerFragment();
        super.onCreate(savedInstanceState);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                                                                     .replace(R.id.left_drawer, getSettingsFragment(),
                                                                             "leftDrawer");
        safelyCommit(transaction);

        showFragment(pagerFragment, "root");
        syncStoryComponentsToOrientation(getResources().getConfiguration().orientation);
    }

    protected TabbedAppSettingsFragment getSettingsFragment() {
        return new TabbedAppSettingsFragment();
    }

    @Override public void onBackStackChanged() {
        super.onBackStackChanged();

        // Zero elevation while the pager is current; any other fragment gets the header_divider
        // dimension as its shadow.
        if (getCurrentFragment() instanceof HomePagerFragment) {
            ViewCompat.setElevation(appBarLayout, 0);
        } else {
            ViewCompat.setElevation(appBarLayout, getResources().getDimension(R.dimen.header_divider));
        }
    }

    protected abstract HomePagerFragment getPagerFragment();

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncStoryComponentsToOrientation(newConfig.orientation);
    }

    private void syncStoryComponentsToOrientation(int orientation) {
        // make sure menu matches the orientation
        invalidateOptionsMenuInternal();
    }

    @Override protected void doOnDrawerOpen() {
        eventTracker.trackPageTab(TabName.ME);
        eventTracker.trackEventTabFeature(TabName.ME);
    }

    @Override
    public void goHome() {
        super.goHome();
        // After the base navigation, the pager returns to index 0 so home always opens on the
        // first tab.
        pagerFragment.setCurrentItem(0);
    }
}
