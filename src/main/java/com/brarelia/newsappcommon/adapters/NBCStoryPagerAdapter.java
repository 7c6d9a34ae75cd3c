package com.brarelia.newsappcommon.adapters;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.NBCActivity;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.views.StoryDetailsReaderViewPhone;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter for the story details ViewPager that displays story items. It keeps the story views by position
 * across the life of the pager adapter.
 */
public abstract class NBCStoryPagerAdapter extends PagerAdapter {

    protected NBCActivity activity;
    protected static Handler handler = new Handler();
    protected Model model = null;
    protected final ThumbnailFactory thumbnailFactory;

    @SuppressLint("UseSparseArrays")
    protected final HashMap<Integer, StoryDetailsReaderViewPhone> storyViews = new HashMap<>();

    public NBCStoryPagerAdapter(NBCActivity activity, ThumbnailFactory thumbnailFactory) {
        model = new Model();
        this.activity = activity;
        this.thumbnailFactory = thumbnailFactory;
    }

    public abstract NewsItem getItem(int position);

    /**
     * Helper method to pull any related storyline items and add them to the supplied list
     */
    protected void addStorylines(final NewsItem currItem, final CopyOnWriteArrayList<NewsItemSwatch> swatchesStories,
                                 final StoryDetailsReaderViewPhone detailsView) {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {

                // The task runs off the UI thread, so lower its priority to keep scrolling and
                // drawing responsive while storylines load.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                if (currItem != null) {
                    String storyLine;
                    if (currItem.getStoryLineTag() != null){
                        storyLine = currItem.getStoryLineTag().id;
                    } else {
                        storyLine = null;
                    }
                    if (storyLine != null) {
                        // Fills the shared list in place; a CopyOnWriteArrayList lets the UI read
                        // it while this thread adds and removes entries.
                        model.addStoriesFromSectionId(swatchesStories, DataHelpers.toNewsItemId(storyLine));
                        // Index 0 is never checked. Only the first later entry whose id matches
                        // the current story is removed, so the story is not listed again among its
                        // own storyline.
                        for (int i = 1; i < swatchesStories.size(); i++) {//skip the first item
                            NewsItemSwatch swatch = swatchesStories.get(i);
                            if (swatch.id == currItem.getId()) {
                                swatchesStories.remove(swatch);
                                break;
                            }
                        }
                        // True only when the item has a storyline tag. A null item or a missing
                        // tag returns false and leaves the list untouched.
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs on the UI thread, so the details view may be changed here. It switches to
                // bottom-peek only when storylines were requested.
                if (result) {
                    detailsView.setBottomPeekBehavior();
                }
            }
        }.execute();
    }

    /**
     * Pauses and removes all the retained views.
     */
    public void clearViews() {
        // Each retained view is paused before the map is emptied. Null entries left by destroyItem
        // are skipped.
        for (StoryDetailsReaderViewPhone viewWrapper : storyViews.values()) {
            if (viewWrapper != null) {
                viewWrapper.onPause();
            }
        }
        storyViews.clear();
    }

    /**
     * Returns the selected story of the view at the given pager position, or null if there is none.
     */
    public NewsItem getItemFromStoryLine(int position) {
        // The view is looked up by its position key. destroyItem stores null rather than removing
        // the entry, so a destroyed page yields null here.
        return storyViews.get(position) != null ? storyViews.get(position).getSelectedStory() : null;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        StoryDetailsReaderViewPhone viewWrapper = (StoryDetailsReaderViewPhone) ((View) view).getTag(R.id.tagId_viewHolder);
        if (viewWrapper != null) {
            viewWrapper.onPause();
            // The key is kept with a null value, which the position lookups treat as having
            // no view.
            if (storyViews.containsKey(position)) {
                storyViews.put(position, null);
            }
            ((View) view).setTag(R.id.tagId_viewHolder, null);
        }
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * Returns -1 when the position is out of range or its view has been destroyed.
     */
    public int getStoryLinePosition(int position) {
        return storyViews.get(position) != null ? storyViews.get(position).getSelectedPosition() : -1;
    }

    public void setStoryLinePosition(int positionX, int positionY) {
        if (storyViews.containsKey(positionX)) {
            StoryDetailsReaderViewPhone viewWrapper = storyViews.get(positionX);
            if (viewWrapper != null) {
                viewWrapper.setSelected(positionY, false);
            }
        }
    }

    /**
     * Notifies all views of the snapped position and hands them the main menu.
     */
    public void notifySnappedPosition() {
        for (StoryDetailsReaderViewPhone viewWrapper : storyViews.values()) {
            if (viewWrapper != null) {
                viewWrapper.notifySnappedPosition();
                // The main menu is fetched again for every view on each call rather than cached.
                viewWrapper.setMenu(activity.getMainMenu());
            }
        }
    }

    public void setVisibilityOnViews(int visibility) {
        for (StoryDetailsReaderViewPhone viewWrapper : storyViews.values()) {
            if (viewWrapper != null) {
                viewWrapper.setVisibilityOnViews(visibility);
            }
        }
    }
}
