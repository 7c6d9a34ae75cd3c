/*
 * Drives a slide-show pager inside a host layout. The constructor finds the pager and stores the
 * slide show, the slide list and the start page. setViews then builds the pager adapter once,
 * wires the paging and click callbacks, and jumps to the start page. Listeners passed to the
 * setters are read when each event happens, so they may be set before or after setViews. Caption
 * toggling, nextSlide, getSlideMediaItem and getCount use the adapter that setViews builds, so
 * they need setViews to have run with a non-null slide show.
 */
package com.brarelia.newsappui.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.SlideShowPagerAdapter;

import java.util.List;

public class SlideShowView {
    private SlideShowPagerAdapter adapter;
    private NBCViewPager slideShowPager;
    private final int startPos;
    private ViewPager.OnPageChangeListener slideChangeListener;
    private View.OnClickListener slideClickListener;
    private NewsItem slideShow;
    private List<? extends NewsItem> slideItems;
    private final AnalyticsEventTracker eventTracker;

    public SlideShowView(ViewGroup itemView, NewsItem slideShow, List<? extends NewsItem> slides, int initialPage) {
        findImportantViews(itemView);
        eventTracker = D.I().getEventTracker();
        this.slideShow = slideShow;
        slideItems = slides;
        startPos = initialPage;
    }

    public void setOnSlideChangeListener(ViewPager.OnPageChangeListener onSlideChangeListener) {
        this.slideChangeListener = onSlideChangeListener;
    }

    public void setOnSlideClickListener(View.OnClickListener slideClickListener) {
        this.slideClickListener = slideClickListener;
    }

    private void findImportantViews(ViewGroup itemView) {
        slideShowPager = (NBCViewPager) itemView.findViewById(R.id.slideShowPager);
    }

    public void setViews() {
        if (slideShow != null) {
            showSlideShow();
        }
    }

    private void showSlideShow() {
        // The adapter is created only when the pager has none, so repeated setViews calls keep the
        // existing pages. The page listener, transformer, scroller and start page are still
        // applied again on each call.
        if (slideShowPager.getAdapter() == null) {
            // The click wrapper forwards to whatever slideClickListener holds at click time, so a
            // listener set later still receives clicks.
            adapter = new SlideShowPagerAdapter(slideItems, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slideClickListener != null) {
                        slideClickListener.onClick(v);
                    }
                }
            });
            slideShowPager.setAdapter(adapter);
            slideShowPager.setOffscreenPageLimit(1);
        }
        slideShowPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (slideChangeListener != null) {
                    slideChangeListener.onPageSelected(position);
                }
                // Slide-page analytics fire only for positions 1 through slideItems.size() - 1.
                // Position 0 is covered by the launch event sent below.
                if (position > 0 && position < slideItems.size()) {
                    eventTracker.trackActionSlideshowPage(slideShow);
                }
            }
        });
        slideShowPager.setPageTransformer(true, new PagerTransform());
        slideShowPager.useFixedSpeedScroller(700);
        eventTracker.trackActionLaunchSlideshow(slideShow);
        // Jumps without animation, so opening on page 3 does not scroll through pages 0 to 2.
        slideShowPager.setCurrentItem(startPos, false);
    }

    public void setCaptionsVisible(boolean visible) {
        // Only pages the pager currently holds as children are updated here. The adapter call
        // below carries the setting to pages built later.
        for (int i = 0; i < slideShowPager.getChildCount(); i++) {
            View view = slideShowPager.getChildAt(i);
            if (view != null) {
                View summary = view.findViewById(R.id.summary);
                if (summary != null) {
                    animateVisibility(summary, visible);
                }
            }
        }
        adapter.setCaptionVisibility(visible);
    }

    private void animateVisibility(View view, boolean makeVisible) {
        // Runs only when the view is not already in the requested state, so repeated calls do not
        // replay the fade.
        if (makeVisible && view.getVisibility() != View.VISIBLE ||
                !makeVisible && view.getVisibility() != View.GONE) {
            float startAlpha = makeVisible ? 0f : 1f;
            float endAlpha = makeVisible ? 1f : 0f;
            AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
            anim.setDuration(300L);
            view.startAnimation(anim);
            // Visibility changes at once while the 300 ms alpha animation plays on the view.
            view.setVisibility(makeVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void nextSlide() {
        int index = slideShowPager.getCurrentItem();
        // Wraps past the end: with 5 pages, from page 4 the index becomes 0, and from page 2 it
        // becomes 3.
        index = (index + 1) % adapter.getCount();
        // Only forward moves animate. The wrap from the last page back to 0 jumps instead of
        // scrolling across every page.
        boolean asc = index > slideShowPager.getCurrentItem();
        slideShowPager.setCurrentItem(index, asc);
    }

    public NewsItem getSlideMediaItem() {
        int pos = slideShowPager.getCurrentItem();
        return adapter.getItemForPosition(pos);
    }

    public int getCount() {
        return adapter.getCount();
    }
}
