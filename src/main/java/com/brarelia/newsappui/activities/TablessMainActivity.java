/*
 * Hosts a TabletDrawerFragment that sits either in a slide-out drawer or in a fixed left panel,
 * depending on orientation and a subclass switch. onCreate gets the fragment from the subclass,
 * adds it to the drawer container and then asks the subclass to show the root content. onResume
 * and onConfigurationChanged both call syncDrawerToOrientation, which sets the drawer lock mode
 * and moves the fragment's view between the two containers. invalidateOptionsMenu also keeps the
 * drawer's selected entry matched to the primary section of the fragment tagged "front".
 */
package com.brarelia.newsappui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.fragments.NBCNavFragment;
import com.brarelia.newsappui.fragments.TabletDrawerFragment;

public abstract class TablessMainActivity extends NBCLeftDrawerActivity {
    private TabletDrawerFragment leftFragment;
    private ViewGroup leftMenuFixedContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The subclass hook runs before super.onCreate, so the field is set before any later step
        // in this method uses it.
        leftFragment = getLeftDrawerFragment();

        super.onCreate(savedInstanceState);
        // This class never sets a content view itself, so the fixed container is looked up only
        // after super.onCreate has run.
        leftMenuFixedContainer = (ViewGroup) findViewById(R.id.fixed_left_menu_container);

        // The fragment always starts inside the drawer container. syncDrawerToOrientation later
        // moves its view into the fixed panel when landscape rules apply.
        safelyCommit(getSupportFragmentManager().beginTransaction()
                .add(R.id.left_drawer, leftFragment, "leftDrawer"));

        showRootFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncing here rather than in onCreate gives the fragment time to create its view. If
        // getView still returns null, the sync only sets the lock mode and panel visibility.
        syncDrawerToOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This runs only when the activity handles the configuration change itself and is not
        // recreated, so the view has to be moved by hand.
        syncDrawerToOrientation(newConfig.orientation);
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();

        // The lookup finds nothing when no fragment is tagged "front", and then the drawer
        // selection is left unchanged.
        NBCNavFragment frontFragment = (NBCNavFragment) getSupportFragmentManager().findFragmentByTag("front");
        if (frontFragment != null) {
            leftFragment.setSelected(frontFragment.getPrimarySectionId());
        }
    }

    /**
     * Moves the drawer fragment into the fixed left menu in landscape (when enabled) and locks the drawer,
     * otherwise moves it back into the unlocked drawer.
     * @param orientation current screen orientation
     */
    private void syncDrawerToOrientation(int orientation) {
        View fragmentView = leftFragment.getView();
        // The drawer is closed before its lock mode changes and its content moves, so it is not
        // left open while locked or emptied.
        closeLeftDrawer(false);
        ViewGroup oldContainer;
        ViewGroup newContainer;

        // Example: in portrait, or in landscape with shouldUseFixedMenuInLandscape false, the else
        // branch runs: the drawer is unlocked and the fixed panel is GONE.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && shouldUseFixedMenuInLandscape()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            oldContainer = leftDrawer;
            newContainer = leftMenuFixedContainer;
            leftMenuFixedContainer.setVisibility(View.VISIBLE);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            oldContainer = leftMenuFixedContainer;
            newContainer = leftDrawer;
            leftMenuFixedContainer.setVisibility(View.GONE);
        }

        // The view is moved only when it is not already in the target container. The removeView
        // call must come first, because addView throws if the view still has a parent.
        if (fragmentView != null && fragmentView.getParent() != newContainer) {
            oldContainer.removeView(fragmentView);
            newContainer.addView(fragmentView);
        }
    }

    protected abstract boolean shouldUseFixedMenuInLandscape();

    /**
     * Set up the left drawer fragment.
     */
    protected abstract TabletDrawerFragment getLeftDrawerFragment();

    /**
     * Show the root to start.
     */
    protected abstract void showRootFragment();
}
