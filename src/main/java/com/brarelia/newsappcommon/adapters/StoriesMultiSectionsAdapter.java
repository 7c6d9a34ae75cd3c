/*
 * Supplies story cells to a list or grid from a shared list of swatches, mapping each adapter
 * position to a list index shifted by offset and removalOffset. getView inflates the configured
 * layout and binds a TileView on large layouts or a StoryGridView otherwise, storing the binder in
 * the view's tag. Positions with no swatch get an empty cell. Inside MagnifiedListActivity every
 * cell also gets a click handler that opens details and records where the story was opened from.
 * clearAllViews releases the StoryGridView binders collected while binding.
 */
package com.brarelia.newsappcommon.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.ViewSizer;
import com.brarelia.newsappcommon.views.ImageViewThumbnail;
import com.brarelia.newsappcommon.views.StoryGridView;
import com.brarelia.newsappcommon.views.TileView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoriesMultiSectionsAdapter extends BaseAdapter {

    private int layoutResId;
    /**
     * Shared list that setSwatches may replace; being copy-on-write, it can be read safely while
     * another thread changes it.
     */
    private CopyOnWriteArrayList<NewsItemSwatch> swatchCache;
    /**
     * Views bound by getViewStandard, kept so clearAllViews can release their binders; the set
     * ignores repeats when a recycled view is bound again.
     */
    private final Set<View> tileViews = new HashSet<>();
    private ViewSizer viewSizer = null;
    /**
     * Positions that get zero width and height on large layouts while isGrowing is set.
     */
    private ArrayList<Integer> additionsList;
    private boolean isGrowing = false;
    /**
     * Total cell entries to remove.
     */
    private int removalOffset = 0;
    /**
     * Number of leading swatches skipped; it shortens getCount and shifts every lookup.
     */
    private int offset = 0;

    public StoriesMultiSectionsAdapter(int layoutResId, ViewSizer viewSizer, CopyOnWriteArrayList<NewsItemSwatch> swatchCacheToUse) {
        this.layoutResId = layoutResId;
        this.viewSizer = viewSizer;
        swatchCache = swatchCacheToUse;
    }

    public StoriesMultiSectionsAdapter(int layoutResId, CopyOnWriteArrayList<NewsItemSwatch> swatchCacheToUse) {
        this.layoutResId = layoutResId;
        swatchCache = swatchCacheToUse;
    }

    public void updateLayout(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setAdditionsList(ArrayList<Integer> diffList) {
        this.additionsList = diffList;
    }

    /**
     * Unlike setSwatches, this shifts lookups without calling notifyDataSetChanged.
     */
    public void setRemovalCount(int diffListSize) {
        this.removalOffset = diffListSize;
    }

    public void setIsGrowing(boolean isGrowing) {
        this.isGrowing = isGrowing;
    }

    public void setSwatches(CopyOnWriteArrayList<NewsItemSwatch> swatchCache) {
        this.swatchCache = swatchCache;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Only offset is subtracted here; removalOffset shifts lookups in getItem but does not
        // change the count.
        return swatchCache == null ? 0 : swatchCache.size() - offset;
    }

    @Override
    public Object getItem(int position) {
        // The index is offset + position - removalOffset, so offset 2, removalOffset 1 and
        // position 0 read swatch 1. Indices past the end yield null, which getView turns into an
        // empty cell.
        return (swatchCache != null
                && (((offset + position) - removalOffset) < swatchCache.size()))
                ? swatchCache.get((offset + position) - removalOffset)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View newView = convertView;

        NewsItemSwatch newsItem = (NewsItemSwatch) getItem(position);
        if (newsItem != null) {
            int resId = layoutResId;
            // convertView is reused only when an item exists; empty cells always inflate a fresh
            // view with no binder tag.
            if (newView == null) {
                newView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            }

            if (viewSizer != null) {
                viewSizer.resize(newView);
            }

            if (GlobalVals.isLargeLayout) {
                getViewLarge(position, parent, newView, newsItem);
            } else {
                getViewStandard(newView, newsItem);
            }
        } else {
            // empty cell
            newView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }

        // add listener if magnified view
        if (parent.getContext() instanceof MagnifiedListActivity) {
            // The listener captures this position, so a recycled view gets a new listener on each
            // bind.
            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler indexes the same way as getItem, so it opens the item
                    // shown. The bounds check guards against the list shrinking after the view
                    // was bound.
                    if ((position + offset) - removalOffset < swatchCache.size()) {
                        MagnifiedListActivity context = (MagnifiedListActivity) parent.getContext();
                        context.showDetails((position + offset) - removalOffset,
                                swatchCache.get((position + offset) - removalOffset),
                                swatchCache);

                        // Section ids -2, -1 and -3 record the saved, history and search events.
                        // The layout checks below add a list or magnified event on their own, so
                        // one click can record two events.
                        if (GlobalVals.selectedSectionId == -2) {
                            EventTracker.trackEventOpenFromSaved();
                        }
                        if (GlobalVals.selectedSectionId == -1) {
                            EventTracker.trackEventOpenFromHistory();
                        }
                        if (GlobalVals.selectedSectionId == -3) {
                            EventTracker.trackEventOpenFromSearch();
                        }
                        if (layoutResId == R.layout.cell_standard) {
                            EventTracker.trackEventOpenFromList();
                        }
                        if (layoutResId == R.layout.cell_magnified) {
                            EventTracker.trackEventOpenFromMag();
                        }
                    }
                }
            });
        }

        return newView;
    }

    protected void getViewStandard(View newView, NewsItemSwatch newsItem) {
        StoryGridView view = new StoryGridView(newView, layoutResId, newsItem);
        view.setup();
        newView.setTag(R.id.tagId_viewHolder, view);
        tileViews.add(newView);
    }

    protected void getViewLarge(int position, ViewGroup parent, View newView, NewsItemSwatch newsItem) {
        TileView view = new TileView(newView, newsItem, new ImageViewThumbnail());
        view.setLaodingResId(R.drawable.empty_tile_video);
        view.setup(true);
        newView.setTag(R.id.tagId_viewHolder, view);

        // Padding from gallery_block_spacing goes on all four sides.
        int spacing = (int) newView.getResources().getDimension(R.dimen.gallery_block_spacing);
        newView.setPadding(spacing, spacing, spacing, spacing);

        // A newly added position starts at zero size only while the grid is growing. Large-layout
        // views are never added to tileViews, so clearAllViews does not touch them.
        if (additionsList != null && additionsList.contains(position) && isGrowing) {
            newView.getLayoutParams().width = 0;
            newView.getLayoutParams().height = 0;
        }
    }

    public void setOffset(int i) {
        offset = i;
    }

    /**
     * Only StoryGridView binders have clearView called; every tagged view loses its tag and the
     * set is emptied, so later binding fills it again.
     */
    public void clearAllViews() {
        for (View v : tileViews) {
            Object viewWrapper = v.getTag(R.id.tagId_viewHolder);
            if (viewWrapper != null) {
                if (viewWrapper instanceof StoryGridView) {
                    ((StoryGridView) viewWrapper).clearView();
                }

                v.setTag(R.id.tagId_viewHolder, null);
            }
        }

        tileViews.clear();
    }
}
