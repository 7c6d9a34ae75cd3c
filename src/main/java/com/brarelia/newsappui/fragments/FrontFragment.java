package com.brarelia.newsappui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.analyticssupport.PageType;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.sync.FeedsService;
import com.brarelia.newsappcommon.model.sync.FeedsServiceKt;
import com.brarelia.newsappcommon.model.sync.UpdateManager;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.component.ComponentAdapter;
import com.brarelia.newsappui.adapters.component.ComponentViewHolder;
import com.brarelia.newsappui.adapters.component.FrontItemCollector;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Holds a single list of stories, which could be for a section (e.g. Sports), or a search result set.
 */
public abstract class FrontFragment extends NBCNavFragment {

    /**
     * Instantiate a new front fragment.
     */
    public FrontFragment() {
    }

    /**
     * Instantiate a new coverfragment for a section.
     *
     * @param sectionId The section
     * @param title     The title for the section
     * @param logo      The logo for the section
     */
    public FrontFragment(String sectionId, String title, int logo) {
        // Writes into the Bundle already returned by getArguments(), so the superclass must have
        // set one up before this runs; a null Bundle would fail here.
        Bundle args = getArguments();
        args.putString("title", title);
        args.putString("sectionId", sectionId);
        args.putInt("titlelogo", logo);
    }

    @Override
    public String getPrimarySectionId() {
        // Falls back to the empty string so callers can compare with equals() without a null
        // check.
        return getArguments().getString("sectionId", "");
    }

    /**
     * Tracks navigation back events from this fragment.
     */
    @Override
    public AnalyticsAction getBackEvent() {
        return AnalyticsAction.BACK_FROM_FRONT;
    }

    /**
     * Send out the appropriate metric events if the fragment has data loaded for its section
     * and the user is actually viewing this fragment.
     * <p/>
     * It's possible for the user to leave and re-enter the cover displaying the same section. We should only count
     * this as one load event per instance of the cover fragment.
     */
    @Override
    public void trackDisplayEvent() {
        // Fires only once the feed for this section has loaded and the fragment is the visible
        // one; setSection calls this again after loading, so a hidden or still-loading fragment
        // reports nothing.
        if (getPrimarySectionId().equals(loadedSection) && getUserVisibleHint()) {
            // Search, secondary sections, the "2016-election" front and ordinary fronts each
            // report through a different tracker call; the order matters because the special ids
            // are checked before the generic front.
            if (getPrimarySectionId().equals("XXXsearch"))
                eventTracker.trackPageSearch(getTitle());
            else if (Feed.isSecondarySection(getPrimarySectionId())) {
                eventTracker.trackPageFront(getPrimarySectionId());
            } else if ("2016-election".equals(getPrimarySectionId())){
                eventTracker.trackPageFront(PageType.FRONT, PageType.FRONT, getPrimarySectionId(), "latest updates");
            } else {
                eventTracker.trackPageFront(PageType.FRONT, getPrimarySectionId());
            }
        }
    }

    /**
     * Get the layout for the fragment, so this can be expanded by onCreateView. Different cover fragment types
     * can request different layouts.
     *
     * @return The layout resource ID.
     */
    protected abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    protected int getMenuRes() {
        return getPrimarySectionId().equals("XXXhistory")
                ? R.menu.menu_history
                : R.menu.menu_stripped;
    }

    protected ViewGroup root;
    protected SwipeRefreshLayout frontRefresher;
    private ImageView noStories;
    protected RecyclerView storyBrowser;

    /**
     * The layout manager for the main browse story list.
     */
    protected GridLayoutManager storyBrowserLayoutManager;

    /**
     * Snapshot of the story list's layout manager state, used to restore the scroll position.
     */
    private Parcelable lastLayoutManagerState;

    /**
     * Get the number of stories to display per row in the cover view, on this layout. This is the span count
     * of the grid.
     */
    protected abstract int getViewsPerRow();

    /**
     * Get the item collector for the fragment.
     */
    protected abstract FrontItemCollector getItemCollector();

    /**
     * Initialised as a field, so getItemCollector() runs during construction, before any subclass
     * fields are assigned; the subclass must return a collector that does not depend on its own
     * field initialisers.
     */
    private ComponentAdapter storyBrowserAdapter = new ComponentAdapter(
            getItemCollector(), new Function1<ComponentViewHolder, Unit>() {
        @Override
        public Unit invoke(ComponentViewHolder componentViewHolder) {
            // Nested lists share the outer list's view pool so their item views can be reused
            // across rows; storyBrowser is only read when a holder is bound, which happens after
            // onViewCreated has set it.
            View v = componentViewHolder.itemView.findViewById(R.id.subitems);
            if (v != null && v instanceof RecyclerView) {
                ((RecyclerView) v).setLayoutManager(new LinearLayoutManager(getContext()));
                ((RecyclerView) v).setRecycledViewPool(storyBrowser.getRecycledViewPool());
            }
            return Unit.INSTANCE;
        }
    }, true);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        root = (ViewGroup) view;
        frontRefresher = (SwipeRefreshLayout) view.findViewById(R.id.refresher);
        noStories = (ImageView) view.findViewById(R.id.empty);
        storyBrowser = (RecyclerView) view.findViewById(R.id.recyclerview);
        titleView = (TextView) view.findViewById(R.id.title);
        // The collector configures the list before a layout manager exists; the span lookup below
        // also asks the same collector, so both must agree on item positions.
        getItemCollector().configureRecyclerView(storyBrowser);
        //  the layout manager is created in a post; the adapter is set in onActivityCreated.
        storyBrowser.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the fragment has been detached, in which case
                // no layout manager is created and storyBrowserLayoutManager may stay null.
                if (isAdded()) {
                    storyBrowserLayoutManager = new GridLayoutManager(storyBrowser.getContext(), getViewsPerRow());
                    storyBrowserLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Span size is asked per position against the current span count, so a
                            // later setSpanCount change on resize is picked up without a new
                            // lookup.
                            return getItemCollector().getSpanSize(position, storyBrowserLayoutManager.getSpanCount());
                        }
                    });
                    storyBrowser.setLayoutManager(storyBrowserLayoutManager);
                    // Applies a snapshot saved by onDestroyView or refreshContent, so returning to
                    // this fragment keeps the scroll position.
                    restoreListPosition();
                }
            }
        });
    }

    /**
     * Restore position of the list to a previous snapshot of its layout manager.
     */
    protected void restoreListPosition() {
        // Null until a first snapshot has been taken, so a fresh fragment starts at the top.
        if (lastLayoutManagerState != null) {
            storyBrowserLayoutManager.onRestoreInstanceState(lastLayoutManagerState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupSectionFrontRefresher();
        // The adapter can be set before the posted runnable has supplied a layout manager; the
        // list lays out nothing until both are present.
        storyBrowser.setAdapter(storyBrowserAdapter);

        // When the list is resized we need to update the grid's span count
        storyBrowser.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a width change can alter the number of columns, so height-only changes are
                // ignored; the null check covers a layout that happens before the posted layout
                // manager exists.
                if ((left != oldLeft || right != oldRight) && storyBrowserLayoutManager != null) {
                    // layout them in post after layout since we're inside layout!
                    storyBrowser.post(new Runnable() {
                        @Override
                        public void run() {
                            storyBrowserLayoutManager.setSpanCount(getViewsPerRow());
                        }
                    });
                }
            }
        });

        // Reads "sectionId" directly, so a subclass that overrides getPrimarySectionId still loads
        // the feed by the id given to the constructor.
        setSection(getArguments().getString("sectionId"), getTitle());
    }

    /**
     * Show the story detail fragment for the given story item.
     *
     * @param storyId The story item to display.
     */
    protected void showStory(String storyId) {
        if (getPrimarySectionId().equals("XXXsaved"))
            eventTracker.trackEventOpenFromSaved();
        else if (getPrimarySectionId().equals("XXXhistory"))
            eventTracker.trackEventOpenFromHistory();
        else if (getPrimarySectionId().equals("XXXsearch"))
            eventTracker.trackEventOpenFromSearch();
        // Analytics for saved, history and search are sent before navigation; other sections send
        // no open event here.
        getNbcActivity().showItemInSection(getPrimarySectionId(), storyId);
    }

    @Override
    public void onPause() {
        super.onPause();
        getItemCollector().pause();
    }

    @Override
    protected void refreshContent() {
        NBCLog.d("CoverFragment", "Refreshing stories for " + getPrimarySectionId());
        if (storyBrowserLayoutManager != null) {
            // The scroll position is captured before new items arrive, because replacing the items
            // can move the list.
            lastLayoutManagerState = storyBrowserLayoutManager.onSaveInstanceState();
        }
        untilDestroy(modelStore.storiesForSectionidWithFeedIfExists(getPrimarySectionId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<Pair<Feed, List<NewsItem>>>("CoverFragment:refreshItems") {
                    @Override
                    public void onNext(Pair<Feed, List<NewsItem>> feedAndItems) {
                        List<? extends NewsItem> newsItems = feedAndItems.second;
                        NBCLog.d("CoverFragment", newsItems.size() + " stories for " + getPrimarySectionId());
                        getItemCollector().updateForNewsItems(feedAndItems.first, newsItems);
                        fadeInLists(newsItems.isEmpty());
                        // An empty result leaves lastRefreshedTime unchanged, so an empty section
                        // is not treated as freshly loaded.
                        if (newsItems.size() > 0) lastRefreshedTime = System.currentTimeMillis();
                        if (storyBrowser != null && lastLayoutManagerState != null) {
                            // Restored in a post so it runs after the adapter has laid out the new
                            // items; doing it at once would restore against the old item count.
                            storyBrowser.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (storyBrowserLayoutManager != null)
                                        storyBrowserLayoutManager.onRestoreInstanceState(lastLayoutManagerState);
                                }
                            });
                        }
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved here because the view and its layout manager go away while the fragment instance,
        // and this field, survive on the back stack.
        if (storyBrowserLayoutManager != null)
            lastLayoutManagerState = storyBrowserLayoutManager.onSaveInstanceState();
    }

    @Override
    public void onDestroy() {
        // The collector is released before super.onDestroy, while the fragment is still in a
        // usable state.
        getItemCollector().destroy();
        super.onDestroy();
    }

    private void setupSectionFrontRefresher() {
        frontRefresher.setColorSchemeResources(R.color.blue1, R.color.purple, R.color.red, R.color.yellow1);
        frontRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullToRefresh();
            }
        });
    }

    /**
     * Manually refresh stories for the current section.
     */
    protected void onPullToRefresh() {
        FeedsServiceKt.startFeedUpdate(getActivity(), true, getPrimarySectionId(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getItemCollector().resume();
    }

    /**
     * Handle events from the update service. This basically just handles the "waiting" indicator.
     *
     * @param event The event from the service.
     */
    public void onEventMainThread(final FeedsService.Event.OnUpdatingSetChanged event) {
        // While the service is still preparing, every section shows the spinner; otherwise only a
        // section whose id is in the updating set does.
        boolean updating = event.getPreparing();
        if (!updating) {
            for (Feed f : event.getUpdating()) {
                if (f.getId().equals(getPrimarySectionId())) {
                    updating = true;
                    break;
                }
            }
        }
        final boolean finalUpdating = updating;
        // Posted so the spinner change happens after any pending layout of the refresher.
        frontRefresher.post(new Runnable() {
            @Override
            public void run() {
                frontRefresher.setRefreshing(finalUpdating);
            }
        });
    }

    /**
     * Set the section displayed in this fragment
     *
     * @param sectionId  The section.
     * @param startTitle the title.
     */
    private void setSection(final String sectionId, final String startTitle) {
        untilDestroy(modelStore.feedById(sectionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<Feed>("setSection") {
                    @Override
                    public void onNext(Feed feed) {
                        setTitleOnRefresh(feed, startTitle);
                        // loadedSection starts as "", so the first feed emission fires a display
                        // event; later emissions for the same section do not, giving one load
                        // event per fragment instance.
                        if (!loadedSection.equals(sectionId)) {
                            loadedSection = sectionId;
                            trackDisplayEvent();
                        }
                        // Secondary sections cannot be pulled to refresh.
                        frontRefresher.setEnabled(!Feed.isSecondarySection(getPrimarySectionId()));
                    }
                }));
    }

    /**
     * Sets the section titles when they refresh, due to actual section refresh OR to certain events.
     *
     * @param feed               The section or null
     * @param defaultTitleIfNull The title to use; if null, the title of the given section is used.
     */
    protected void setTitleOnRefresh(Feed feed, String defaultTitleIfNull) {
        // A non-null given title always wins; otherwise the feed's title is used, and with a null
        // feed the stored title becomes null.
        String title = (defaultTitleIfNull != null)
                ? defaultTitleIfNull
                : (feed == null)
                ? null
                : feed.getTitle();
        getArguments().putString("title", title);
        refreshTitle();
    }

    /**
     * Handle results of the feed update service: if the service updates our section re-query the cache and GUI.
     *
     * @param event The event fired from the service.
     */
    public void onEventMainThread(final FeedsService.Event.OnSectionChanged event) {
        UpdateManager.FeedResult fresh = event.getFeedResult();
        // Events for other sections are ignored, so only this fragment's section is re-queried.
        if (fresh.getFeed().getId().equals(getPrimarySectionId()))
            refreshContent();
    }

    /**
     * Show or hide the no stories image.
     *
     * @param empty Whether to show or hide it.
     */
    protected void fadeInLists(boolean empty) {
        if (empty) {
            noStories.setVisibility(View.VISIBLE);
            // which icon to show?
            if (getPrimarySectionId().equals("XXXsaved"))
                noStories.setImageResource(R.drawable.no_saved_items);
            else if (getPrimarySectionId().equals("XXXhistory"))
                noStories.setImageResource(R.drawable.plate_nohistory);
            else if (getPrimarySectionId().equals("XXXsearch"))
                noStories.setImageResource(R.drawable.no_search_results);
            else {
                // For ordinary sections an empty list shows no image at all, even though the empty
                // case was entered.
                noStories.setVisibility(View.GONE);
                noStories.setImageDrawable(null);
            }
        } else
            noStories.setVisibility(View.GONE);
    }

    private String loadedSection = ""; // the id of the section for which a trackDisplayEvent has been fired
    private TextView titleView = null;

    @Override
    protected boolean setFragmentTitle() {
        if (titleView != null) titleView.setText(getTitle());
        // Returns false when the layout has no title view.
        return titleView != null;
    }
}
