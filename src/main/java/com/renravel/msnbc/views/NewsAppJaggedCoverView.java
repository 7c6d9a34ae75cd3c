/*
 * Drives a swipe-to-refresh story list by building a JaggedCoverAdapter over its own list of
 * swatches, with row layouts chosen from screen size and orientation. setSwatches is the entry
 * point: the first call builds the adapter, and later calls refill it and scroll to the top. The
 * constructor registers the object on the application event bus, so section-update and model-load
 * events drive the refresh spinner and reload the current section from the cached model. cleanUp
 * must be called to unregister it.
 */
package com.renravel.msnbc.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.brarelia.newsappcommon.adapters.JaggedCoverAdapter;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.ModelLoadBeginEvent;
import com.brarelia.newsappcommon.busevents.ModelLoadCompleteEvent;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.interfaces.ICoverTileViewFactory;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.FeedsService;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.AdInfo;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.brarelia.newsappcommon.utils.ViewSizer;
import com.squareup.otto.Subscribe;
import com.renravel.msnbc.R;
import com.renravel.msnbc.utils.CoverTileViewPeekableFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsAppJaggedCoverView {
    private static int[] coverlayoutAlternative1 = {
            R.layout.cover_row_2_alternative,
            R.layout.cover_row_1_alternative,
            R.layout.cover_row_2_alternative,
            R.layout.cover_row_1_alternative,
    };

    private static int[] coverlayoutAlternative2 = {
            NBCResourceUtils.getLayoutResId("cover_row_1_alternative2"),
            NBCResourceUtils.getLayoutResId("cover_row_1_alternative2"),
            NBCResourceUtils.getLayoutResId("cover_row_1_alternative2")
    };

    /**
     * Row layouts are resolved by resource name when the class loads. currentCoverLayout is
     * compared to these arrays by reference, so each case depends on identity, not content.
     */
    private static int[] coverlayout = {
            NBCResourceUtils.getLayoutResId("cover_row_0"),
            NBCResourceUtils.getLayoutResId("cover_row_1"),
            NBCResourceUtils.getLayoutResId("cover_row_2")
    };

    private final SwipeRefreshLayout storyRefreshWrapper;
    private final ThumbnailFactory thumbnailFactory = new NewsAppThumbnailFactory();
    private final ListView storyBrowser;
    private final Activity activity;
    private final boolean darkThemed;
    private final ICoverTileViewFactory coverTileViewFactory = new CoverTileViewPeekableFactory();

    private JaggedCoverAdapter storyBrowserAdapter;
    private int[] currentCoverLayout = coverlayout;
    private boolean showCoverDividers = true;
    /**
     * Starts at -7 and then holds the section passed to the latest setSwatches; event handling and
     * the ad lookup compare against it.
     */
    private int currentSectionId = -7;
    /**
     * Master copy of the shown swatches; adapters receive copy-on-write copies of it, never the
     * list itself.
     */
    private final ArrayList<NewsItemSwatch> swatchesStories = new ArrayList<>();

    public NewsAppJaggedCoverView(SwipeRefreshLayout coverLayout, Activity activity, boolean darkThemed) {
        this.storyRefreshWrapper = coverLayout;
        // Expects the ListView to be the last child of the refresh layout (its own progress circle comes first).
        this.storyBrowser = (ListView)coverLayout.getChildAt(coverLayout.getChildCount() - 1);
        this.activity = activity;
        this.darkThemed = darkThemed;
        NBCApplication.getEventBus().register(this);
        setupValues();
        setupRefresh();
    }

    /**
     * Appends rather than replaces. Callers in this class reach it only while no adapter exists,
     * and a null collection just rebuilds from what is already held.
     */
    @SuppressLint("NewApi")
    private void setupAdapters(Collection<NewsItemSwatch> summaries) {
        if (storyBrowser != null) {
            if (summaries != null) {
                swatchesStories.addAll(summaries);
            }
            setupAdapters(false);
        }
    }

    /**
     * Rebuilds the adapter from scratch and leaves it alone when no swatches are held; the
     * background colour is set either way. With findPreviousFirstVisible true, the list returns to
     * the row that was first visible before the rebuild.
     */
    private void setupAdapters(boolean findPreviousFirstVisible) {
        if (swatchesStories.size() > 0) {
            final int position = storyBrowser.getFirstVisiblePosition();
            final ViewSizer viewSizer = setupCoverViewResizer();
            clearAdapterContent();

            final JaggedCoverAdapter coverAdapter = createCoverAdapter(viewSizer);

            // For sections -2, -1 and -3, the adapter adjusts row heights for stories without art
            // only on a non-large screen using the default layouts. Other sections instead get a
            // lede row matching whichever alternative layout is in use, and no lede row with the
            // default layouts.
            if(currentSectionId == -2 || currentSectionId == -1 ||  currentSectionId == -3) {
                if (!GlobalVals.isLargeLayout && currentCoverLayout == coverlayout) {
                    coverAdapter.setAdjustHeightForNoArt(true);
                } else {
                    coverAdapter.setAdjustHeightForNoArt(false);
                }
            }
            else {
                if(currentCoverLayout == coverlayoutAlternative1) {
                    coverAdapter.setLedeRowResId(NBCResourceUtils.getLayoutResId("cover_alternative_lede_row"));
                }
                else if(currentCoverLayout == coverlayoutAlternative2) {
                    coverAdapter.setLedeRowResId(NBCResourceUtils.getLayoutResId("cover_alternative2_lede_row"));
                }

            }
            coverAdapter.setShowDivider(showCoverDividers);
            storyBrowserAdapter = coverAdapter;
            storyBrowser.setAdapter(storyBrowserAdapter);
            storyBrowserAdapter.setDarkThemed(darkThemed);

            if (findPreviousFirstVisible) {
                storyBrowser.setSelection(position);
            }
        }
        if (this.darkThemed) {
            storyBrowser.setBackgroundColor(activity.getResources().getColor(android.R.color.black));
        } else {
            storyBrowser.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        }
    }

    public void addHeader(View view) {
        storyBrowser.addHeaderView(view);
    }

    /**
     * The section is also published as GlobalVals.selectedSectionId. The scroll to the top is
     * posted so it runs after the list has handled the data change.
     */
    public void setSwatches(Collection<NewsItemSwatch> swatches, int sectionId, boolean animate) {
        GlobalVals.selectedSectionId = sectionId;
        currentSectionId = sectionId;
        if (storyBrowserAdapter == null) {
            setupAdapters(swatches);
        } else {
            refreshCover(swatches);
            storyBrowser.post(new Runnable() {
                @Override
                public void run() {
                    storyBrowser.setSelection(0);
                }
            });
        }

        if (animate) {
            storyBrowser.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.quick_fade_in));
        }
    }

    /**
     * Before an adapter exists, the value is stored for the first build. Afterwards it goes only
     * to the current adapter, and the stored field keeps its earlier value.
     */
    public void setShowCoverDividers(boolean show) {
        if (storyBrowserAdapter != null) {
            storyBrowserAdapter.setShowDivider(show);
        } else {
            showCoverDividers = show;
        }
    }

    private void setupValues() {
        // Small screens switch from the default rows to the second alternative set; large screens
        // keep the default.
        if(!GlobalVals.isLargeLayout) {
            currentCoverLayout = coverlayoutAlternative2;
        }
    }

    private ViewSizer setupCoverViewResizer() {
        ViewSizer viewSizer = new ViewSizer() {
            @Override
            public void resize(View view) {
                // A row is resized only on a non-large portrait screen with the default layouts,
                // to 55% of the display width; for example, a display 1080 px wide gives a height
                // of 594 px.
                if (!GlobalVals.isLargeLayout && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        && currentCoverLayout == coverlayout && currentCoverLayout != coverlayoutAlternative2) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    layoutParams.height = (int) (display.getWidth() * 0.55f);
                }
            }
        };
        return viewSizer;
    }

    /**
     * Any exception from the adapter, including the NullPointerException when none has been built
     * yet, is swallowed, so callers can clear unconditionally.
     */
    public void clearAdapterContent() {
        try {
            storyBrowserAdapter.clearAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Errors from clearing or from unregistering are ignored, so this call does not throw.
     */
    public void cleanUp() {
        clearAdapterContent();
        try {
            NBCApplication.getEventBus().unregister(this);
        } catch (Exception e) {
        }
    }

    private JaggedCoverAdapter createCoverAdapter(ViewSizer viewSizer) {
        int[] coverLayout;

        // Landscape always uses the default rows, whatever currentCoverLayout is, while the
        // views-per-row count still follows currentCoverLayout.
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            coverLayout = coverlayout;
        } else {
            coverLayout = currentCoverLayout;
        }

        JaggedCoverAdapter adapter = new JaggedCoverAdapter(activity, coverLayout, viewSizer, getViewDensityPerRow(), thumbnailFactory, coverTileViewFactory, new CopyOnWriteArrayList<NewsItemSwatch>(swatchesStories));

        adapter.setTilesAnimate(false);
        adapter.initializeAds(new ApplicationConfiguration(), activity.getResources().getConfiguration(), getAdInfoForCurrentSection());
        return adapter;
    }

    /**
     * Any layout other than the default or the first alternative falls through to the second
     * alternative's count.
     */
    private int getViewDensityPerRow() {
        int viewDensityPerRow;
        if (currentCoverLayout == coverlayout) {
            viewDensityPerRow = activity.getResources().getInteger(R.integer.cover_views_per_row);
        } else if (currentCoverLayout == coverlayoutAlternative1) {
            viewDensityPerRow = activity.getResources().getInteger(R.integer.cover_views_per_row_alternative1);
        } else {
            viewDensityPerRow = activity.getResources().getInteger(R.integer.cover_views_per_row_alternative2);
        }

        return viewDensityPerRow;
    }

    private void setupRefresh() {
        storyRefreshWrapper.setColorScheme(R.color.yellowfcb813, R.color.orangef26f21, R.color.redc8234a, R.color.purple645fa9);
        // A pull flags the refresh as manual and starts FeedsService with the refresh-all action,
        // unless the service reports that it is already running.
        storyRefreshWrapper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final Intent refreshService = new Intent(activity, FeedsService.class);
                refreshService.setAction("ACTION_REFRESH_ALL_DATA");
                if(!FeedsService.isRunning()) {
                    FeedsService.notifyManualRefresh();
                    activity.startService(refreshService);
                }
            }
        });
    }

    /**
     * For the current section, the spinner stops and the cached stories are shown, refilling the
     * adapter or building it if none exists. For any other section, the spinner stops only when
     * the updated section sits at or after the current one in the feed list.
     */
    @Subscribe
    public void onSectionUpdateEvent(SectionUpdateEvent event) {
        Log.d("DEBUG", "section update: " + event.sectionId + " current section for page: " + currentSectionId);
        if (event.sectionId == currentSectionId) {
            storyRefreshWrapper.setRefreshing(false);
            if (storyBrowserAdapter != null) {
                refreshCover(new Model().getNewsItemSwatchesByCollectionCached(event.sectionId));
            } else {
                setupAdapters(new Model().getNewsItemSwatchesByCollectionCached(event.sectionId));
            }
        } else {
            int updatedSectionIndex = 0;
            int currSectionIndex = 0;
            CopyOnWriteArrayList<FeedMeta> feedMetas = ModelLoader.getFeedMetas();
            // Indices stay 0 when an id is absent. For example, with feed ids 10, 20, 30 and
            // section 20 current, an update for 30 (index 2 >= 1) stops the spinner, but one for
            // 10 (index 0) does not.
            for (int i = 0; i < feedMetas.size(); i++) {
                FeedMeta meta = feedMetas.get(i);
                if (meta.id == event.sectionId) {
                    updatedSectionIndex = i;
                }
                if (meta.id == currentSectionId) {
                    currSectionIndex = i;
                }
            }
            if (updatedSectionIndex >= currSectionIndex) {
                storyRefreshWrapper.setRefreshing(false);
            }
        }
    }

    /**
     * The start of any model load shows the spinner, whichever section it concerns.
     */
    @Subscribe
    public void onModelLoadBeginEvent(ModelLoadBeginEvent event) {
        if (storyRefreshWrapper != null) {
            storyRefreshWrapper.setRefreshing(true);
        }
    }

    /**
     * Acts only while the spinner is showing. After a one-second delay it hides the spinner and
     * reloads the current section from the cache, but only into an adapter that already exists.
     */
    @Subscribe
    public void onModelLoadCompleteEvent(ModelLoadCompleteEvent event) {
        Log.d("DEBUG", "load complete. current section for page: " + currentSectionId);
        if (storyRefreshWrapper.isRefreshing()) {
            storyRefreshWrapper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    storyRefreshWrapper.setRefreshing(false);
                    if (storyBrowserAdapter != null) {
                        refreshCover(new Model().getNewsItemSwatchesByCollectionCached(currentSectionId));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Requires storyBrowserAdapter to be non-null, and every caller checks this first. A null
     * collection changes nothing; otherwise the list is replaced, handed to the adapter as a copy,
     * and ads are set up again.
     */
    private void refreshCover(Collection<NewsItemSwatch> summaries) {
        if (summaries != null) {
            clearAdapterContent();
            swatchesStories.clear();
            swatchesStories.addAll(summaries);
            storyBrowserAdapter.setSwatches((new CopyOnWriteArrayList<>(swatchesStories)));
            storyBrowserAdapter.notifyDataSetChanged();
            storyBrowserAdapter.initializeAds(new ApplicationConfiguration(), activity.getResources().getConfiguration(), getAdInfoForCurrentSection());
        }
    }

    /**
     * Scans every feed meta, so if several share the section id the last one wins; returns null
     * when none matches.
     */
    private AdInfo getAdInfoForCurrentSection() {
        AdInfo adInfo = null;
        for (FeedMeta meta : ModelLoader.getFeedMetas()) {
            if (meta.id == currentSectionId) {
                adInfo = meta.getAdInfo();
            }
        }
        return adInfo;
    }

    /**
     * Rebuilds with the current layout choice and orientation while keeping the scroll position;
     * ignored until a first adapter exists.
     */
    public void reLayoutCover() {
        if (storyBrowserAdapter != null) {
            setupAdapters(true);
        }
    }
}
