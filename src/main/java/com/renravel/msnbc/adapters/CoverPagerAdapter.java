/*
 * Builds the pages of the cover pager from a CoverTab array, one fragment per entry, and passes
 * page-level queries to the fragments held by the FragmentManager. getItem creates the fragment
 * for a tab and schedules its loadContent on a shared static Handler, spacing the loads by the
 * number of loads still pending. updateSelectedSection, doBackPress and isShowingFront index
 * fm.getFragments() by pager position, so they rely on that list following the tab order.
 */
package com.renravel.msnbc.adapters;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.renravel.msnbc.fragments.CoverPagerFragment;
import com.renravel.msnbc.fragments.HomeFragment;
import com.renravel.msnbc.fragments.SectionsFragment;
import com.renravel.msnbc.fragments.covertabs.ShowsFragment;
import com.renravel.msnbc.fragments.StoriesFragment;

public class CoverPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so this handler and its queued loads are shared by all instances of this adapter.
     */
    protected static final Handler handler = new Handler();
    protected static final int INSTANTIATION_DELAY = 1000;

    /**
     * Counts fragments whose delayed loadContent has not yet run; it sets the delay for the next
     * one.
     */
    protected int instantiatingFragments = 0;
    private CoverTab[] coverTabs = new CoverTab[0];
    private final FragmentManager fm;

    public enum CoverTab{
        HOME, INDEPTH, SECTIONS, SHOWS
    }

    public CoverPagerAdapter(FragmentManager fm, CoverTab[] coverTabs) {
        super(fm);
        this.coverTabs = coverTabs;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {
        CoverPagerFragment coverFragment;
        // Any tab other than HOME, INDEPTH or SECTIONS gets a ShowsFragment.
        if(coverTabs[position].equals(CoverTab.HOME)){
            coverFragment = new HomeFragment();
        }else if(coverTabs[position].equals(CoverTab.INDEPTH)){
            coverFragment = new StoriesFragment();
        }else if(coverTabs[position].equals(CoverTab.SECTIONS)){
            coverFragment = new SectionsFragment();
        }else{
            coverFragment = new ShowsFragment();
        }

        final CoverPagerFragment fragment = coverFragment;
        // The delay is the pending count times INSTANTIATION_DELAY: with two loads pending, the
        // third waits 2000 ms. Each run decrements the counter, so later fragments wait less once
        // earlier loads have run.
        handler.postDelayed(new Runnable() {
            public void run() {
                fragment.loadContent();
                instantiatingFragments--;
            }
        }, instantiatingFragments*INSTANTIATION_DELAY);
        instantiatingFragments++;
        return coverFragment;
    }

    @Override
    public int getCount() {
        return coverTabs.length;
    }

    public void updateSelectedSection(int position){
        // Stores the section id of the fragment at this position in the shared
        // GlobalVals.selectedSectionId, which MultiSectionsAdapter compares rows against.
        GlobalVals.selectedSectionId = ((CoverPagerFragment) fm.getFragments().get(position)).getCurrentSectionId();

    }

    public boolean doBackPress(int position, boolean isBackbuttonPress) {
        boolean isShowingFront = false;
        // Positions are compared to enum ordinals (INDEPTH 1, SECTIONS 2, SHOWS 3), which only
        // line up when the tab array follows enum order. Position 0 gets no back handling and
        // returns false.
        if (position == CoverTab.SECTIONS.ordinal()) {
            isShowingFront = ((SectionsFragment) fm.getFragments().get(position)).hideSectionFront(isBackbuttonPress);
        }
        if (position == CoverTab.INDEPTH.ordinal()) {
            isShowingFront = ((StoriesFragment) fm.getFragments().get(position)).hideStorylineFront(isBackbuttonPress);
        }
        if (position == CoverTab.SHOWS.ordinal()) {
            isShowingFront = ((ShowsFragment) fm.getFragments().get(position)).hideShowFront(isBackbuttonPress);
        }
        // The back event is tracked only when a front was actually hidden.
        if (isShowingFront) {
            EventTracker.trackEventBackButton("From Front");
        }
        return isShowingFront;
    }

    public boolean isShowingFront(int position) {
        // The size check makes a position with no added fragment yet report false instead of
        // throwing.
        return fm.getFragments().size() > position && ((CoverPagerFragment) fm.getFragments().get(position)).isShowingFront();
    }

}
