/*
 * Shows a group of feeds as boxed component items, each box holding its own inner RecyclerView
 * grid of stories. getFeedQuery asks the model store for the group's collections, and createItem
 * turns each collection into a box with its own collector and adapter, cutting the stories to the
 * display limit. Inner lists get their layout managers through getAdapterConfigurator and share
 * sectionsList's recycled view pool. Group, limits and parent section id live in the arguments
 * bundle. Tapping a box header opens that feed's front, and tapping a story opens it in that
 * feed's section.
 */
package com.brarelia.newsappui.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.structures.FeedCollection;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.component.ComponentAdapter;
import com.brarelia.newsappui.adapters.component.ComponentItem;
import com.brarelia.newsappui.adapters.component.ComponentViewHolder;
import com.brarelia.newsappui.adapters.component.FrontItemCollector;
import com.brarelia.newsappui.adapters.component.StandardComponentItemsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.Observable;
import rx.functions.Action1;

/**
 * A cover front that contains layouts for cover groups
 */
public abstract class MultiFrontFragment extends SectionFragment {

    public MultiFrontFragment() {
    }

    /**
     * Create a new mult-front fragment. These can box in the normal front items via RecyclerView.
     * @param group The collection of sections to display.
     * @param title The title to display in the nav bar.
     * @param logo The logo to display in the nav bar.
     * @param parentSectionId the parent section, reported as the primary section id.
     * @param maxDisplayItems The max number of items to show.
     * @param excludeRelated do not show sections that are related to the parent section.
     */
    public MultiFrontFragment(String group, String title, int logo, String parentSectionId, int maxDisplayItems, boolean excludeRelated)
    {
        // The keys written here are read back by getPrimarySectionId, sectionMatters,
        // getFeedQuery, getDisplayLimit and isDecisionSection.
        Bundle args = getArguments();
        args.putString("group", group);
        args.putString("title", title);
        args.putInt("max_display_items", maxDisplayItems);
        args.putInt("titlelogo", logo);
        args.putBoolean("exclude_related", excludeRelated);
        // getPrimarySectionId reports this value, and refreshFeed uses it to look up the parent
        // feed's related section.
        getArguments().putString("parent_section_id", parentSectionId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated so the base view setup comes first, then gives
        // sectionsList a new grid sub-item collector wired to the shared group click listener.
        getSubitemCollector(getGroupClickListener()).configureRecyclerView(sectionsList);
    }

    @Override
    protected Function1<ComponentViewHolder, Unit> getAdapterConfigurator() {
        return new Function1<ComponentViewHolder, Unit>() {
            @Override
            public Unit invoke(ComponentViewHolder componentViewHolder) {
                // Only inner lists with the subitems id are configured; sharing the outer pool
                // lets story views be recycled across boxes.
                View v = componentViewHolder.itemView.findViewById(R.id.subitems);
                if (v!=null && v instanceof RecyclerView) {
                    (( RecyclerView)v).setLayoutManager(getSubitemLayoutManager(((RecyclerView) v)));
                    (( RecyclerView)v).setRecycledViewPool(sectionsList.getRecycledViewPool());
                }
                return Unit.INSTANCE;
            }
        };
    }

    @Override
    public String getPrimarySectionId() {
        // Defaults to an empty string when no parent was given; refreshFeed treats empty as having
        // no parent.
        return getArguments().getString("parent_section_id","");
    }

    @Override
    public void trackDisplayEvent() {
        // Fires a tab page event on every call, with no check for a section already tracked.
        eventTracker.trackPageTab(getTabTrackingName());
    }

    @Override
    public boolean sectionMatters(Feed feed) {
        // A feed matters only if its group equals the group argument; with no group argument the
        // empty string is compared instead.
        return getArguments().getString("group","").equals( feed.getGroup());
    }

    protected void showFront(String sectionId) {
        getNbcActivity().showFront(sectionId);
    }

    protected void showDetails( String sectionId, String itemId ){
        getNbcActivity().showItemInSection(sectionId, itemId);
    }

    protected FrontItemCollector getSubitemCollector( final Function1<String,kotlin.Unit> listener ) {
        return new GridSubItemCollector(listener);
    }

    private int getGridWidth()
    {
        // For the decision group the column count is the view width divided by the target item
        // width, at least 1. For example, 1080 px over 320 px gives 3, and a width of 0 before
        // layout gives 1. All other groups use a single column.
        if (isDecisionSection()) {
            int width = getView() == null ? 0 : getView().getWidth();
            int minWidth = getResources().getDimensionPixelSize(R.dimen.target_front_item_width);
            return Math.max(1, width / minWidth);
        }
        return 1;
    }

    protected RecyclerView.LayoutManager getSubitemLayoutManager( final RecyclerView parent )
    {
        // the content width can change after creation, so the span count is updated on each layout.
        final GridLayoutManager grid = new GridLayoutManager(getContext(), getGridWidth());

        // A listener is added on each call and kept only while the inner list is attached to
        // the window; it is added again whenever the list is reattached.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, which getGridWidth never returns, so the first layout always sets the
            // span count.
            int lastSpanCount = -1;

            @Override
            public void onGlobalLayout() {
                if (isAdded()) {
                    int newSpanCount = getGridWidth();
                    if (newSpanCount != lastSpanCount) {
                        grid.setSpanCount(newSpanCount);
                    }
                    lastSpanCount = newSpanCount;
                }
            }
        };
        // Registered right away so the grid is sized on the first layout pass.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing before adding keeps repeated attaches from registering the same
                // listener twice.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detached inner lists stop reacting to global layouts until they are attached
                // again.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });

        return grid;
    }

    /**
     * Create the component item for a given feed collection with the stories in it.
     * @param feedCollection The feed collection to display
     * @param layoutResId The layout resource ID.
     * @return The component item
     */
    @Override
    public ComponentItem createItem(final FeedCollection feedCollection, int layoutResId) {

        Function1<String,kotlin.Unit> itemListener = new Function1<String, Unit>() {
            @Override
            public Unit invoke(String storyId) {
                // Story taps open the item in the collection's own feed, not in the parent
                // section.
                showDetails(feedCollection.getFeed().getId(), storyId);
                return Unit.INSTANCE;
            }
        };

        // Each collection gets its own collector, so items and span sizes are kept separate per
        // box.
        final FrontItemCollector collector = getSubitemCollector(itemListener);

        Function1<RecyclerView.LayoutManager,kotlin.Unit> layoutManagerConfig = new Function1<RecyclerView.LayoutManager, Unit>() {
            @Override
            public Unit invoke(final RecyclerView.LayoutManager layoutManager) {
                // The span lookup is set only on grid managers. It reads the span count at lookup
                // time, so later setSpanCount changes from the layout listener take effect.
                if ( layoutManager instanceof GridLayoutManager ) {
                    ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return collector.getSpanSize(position, ((GridLayoutManager)layoutManager).getSpanCount() );
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        };

        ComponentAdapter adapter = new ComponentAdapter(collector, getAdapterConfigurator());

        List<NewsItem> allItems = feedCollection.getItems();
        int maxItems = getDisplayLimit();
        // For example, with a limit of 6 the query asks for 7 items. If 7 come back, showAll is
        // false and only the first 6 are shown. If 6 come back, everything fits and showAll is
        // true.
        boolean showAll = (isFeedShowAll(feedCollection.getFeed()) || allItems.size() <= maxItems);
        // subList returns a view over allItems, not a separate list.
        List<NewsItem> itemsToDisplay = showAll ? allItems : allItems.subList(0, maxItems);
        collector.updateForNewsItems(feedCollection.getFeed(), itemsToDisplay);

        return StandardComponentItemsKt.multiFrontComponentItem(
                feedCollection.getFeed(),
                adapter,
                layoutManagerConfig,
                getGroupLayout(),
                getGroupClickListener(),
                showAll);
    }

    protected abstract int getGroupLayout();

    /**
     * Created lazily and then reused, so onViewCreated and every created item share one listener
     * instance.
     */
    Function1<String,Unit> groupListener = null;

    protected Function1<String,Unit> getGroupClickListener() {
        if (groupListener==null) {
            groupListener = new Function1<String, kotlin.Unit>() {
                @Override
                public Unit invoke(String feedId) {
                    showFront(feedId);
                    return Unit.INSTANCE;
                }
            };
        }
        return groupListener;
    }

    /**
     * @return an observable List of FeedCollection that has been combined from multiple subsections.
     */
    @Override
    public Observable<List<FeedCollection>> getFeedQuery() {
        // Without a feed, the limit is the display limit plus one, which lets createItem tell
        // whether a box has more stories; exclude_related defaults to false.
        return modelStore.groupCollections(
                getArguments().getString("group",""),
                getArguments().getBoolean("exclude_related"),
                getQueryLimit()
        );
    }

    @Override
    protected void refreshFeed(final Feed feed) {
        // When a parent is set and related sections are excluded, the parent feed is looked up
        // first. Only the feed named as the parent's related section is skipped; every other feed
        // is refreshed through the superclass.
        if (!android.text.TextUtils.isEmpty(getPrimarySectionId()) && getArguments().getBoolean("exclude_related")) {
            modelStore.feedById(getPrimarySectionId()).subscribe( new Action1<Feed>() {
                @Override
                public void call(Feed parent) {
                    if (TextUtils.isEmpty(parent.getRelated()) || !parent.getRelated().equals(feed.getId())) {
                        MultiFrontFragment.super.refreshFeed(feed);
                    }
                }}
            );
        }
        else {
            super.refreshFeed(feed);
        }
    }

    @Override
    public Observable<FeedCollection> getFeedCollection(Feed feed) {
        // The limit depends on the feed: show-all feeds get no count, the rest get the display
        // limit plus one.
        return modelStore.playlistWithItemsForFeed(feed, getQueryLimit(feed));
    }

    private Integer getQueryLimit() {
        return getQueryLimit(null);
    }

    private Integer getQueryLimit(Feed optionalFeed) {
        if (optionalFeed != null && isFeedShowAll(optionalFeed)) {
            // Returns null, not a count, for feeds flagged to show all entries.
            return null;
        }
        else
            return getDisplayLimit() + 1; // need to know if there are more or not.
    }

    private int getDisplayLimit() {
        // Falls back to 6 when the constructor did not store a limit.
        return getArguments().getInt("max_display_items", 6);
    }

    private boolean isFeedShowAll(Feed feed)
    {
      return feed.getShowAllEntries();
    }

    private boolean isDecisionSection()
    {
        // TextUtils.equals accepts null, so a missing group argument simply yields false.
        return TextUtils.equals(getArguments().getString("group"), Feed.Group.Decision2016.getSname());
    }
}
