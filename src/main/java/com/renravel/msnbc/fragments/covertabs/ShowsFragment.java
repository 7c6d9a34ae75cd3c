/*
 * Loads the show list with each show's stories in a background task, then fills a list in which
 * each row is a horizontal pager of that show's tiles. Tile clicks come back through
 * ShowClickHandler: a show opens its front on the jagged cover view, and a story opens details in
 * the activity. Tile adapters are tracked so their views are cleaned up when a row is rebound or
 * the fragment is destroyed.
 */
package com.renravel.msnbc.fragments.covertabs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.Show;
import com.renravel.msnbc.R;
import com.renravel.msnbc.activities.TabbedMainActivity;
import com.renravel.msnbc.adapters.ShowTileAdapter;
import com.renravel.msnbc.fragments.CoverPagerFragment;
import com.renravel.msnbc.model.NewsModel;
import com.renravel.msnbc.views.NewsAppJaggedCoverView;
import com.renravel.msnbc.views.helpers.ShowTileHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cover pager's 'Shows' tab: one row of tiles per show (its show plate, then its stories); a show
 * plate opens the show's front. This is the older form of the tab (a CoverPagerFragment); the newer
 * com.renravel.msnbc.fragments.ShowsFragment of the same name serves NewsHomePagerFragment.
 */
public class ShowsFragment extends CoverPagerFragment implements ShowTileHelper.ShowClickHandler {

    /**
     * Converted to pixels with the display density in getView; for example, 200dp is 400px at
     * density 2.0.
     */
    private static final int ROW_HEIGHT_DP = 200;

    /**
     * Written only on the main thread in onPostExecute; the adapter reads it for its count and
     * rows.
     */
    private final List<Show> shows = new ArrayList<Show>();
    /**
     * Every tile adapter currently attached to a row, so onDestroy can release their views;
     * getView adds and removes entries as rows are rebound.
     */
    private final List<ShowTileAdapter> tileAdapters = new ArrayList<ShowTileAdapter>();
    private ShowsAdapter adapter;

    /**
     * Stores the inflated view in the inherited root field, which loadContent later searches for
     * the list and the refresher.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the sections tab: the show list over the front of the show picked from it.
        root = (ViewGroup) inflater.inflate(R.layout.sections_fragment, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        // Releases the views of every tile adapter still attached before the base class tears
        // down.
        for (ShowTileAdapter a : tileAdapters) {
            a.cleanUpViews();
        }
        super.onDestroy();
    }

    @Override
    public void loadContent() {
        // Without an attached activity, nothing is built or loaded and the cover view is left as
        // it was.
        if (getActivity() != null) {
            // A fresh, empty adapter replaces the old one on each load and stays empty until the
            // task delivers shows.
            adapter = new ShowsAdapter();
            ((ListView) root.findViewById(R.id.sectionList)).setAdapter(adapter);

            // Loading runs off the main thread; the fields and views are touched only in
            // onPostExecute.
            new AsyncTask<Void, Void, List<Show>>() {
                @Override
                protected List<Show> doInBackground(Void... voids) {
                    NewsModel model = new NewsModel();
                    List<Show> loaded = model.loadShows();
                    // each show's stories are the stories of its video feed
                    for (Show show : loaded) {
                        // The feed call fills a thread-safe list; each story is then added to the
                        // show at its index, keeping the feed order.
                        CopyOnWriteArrayList<NewsItemSwatch> swatches = new CopyOnWriteArrayList<NewsItemSwatch>();
                        model.addStoriesFromSectionId(swatches, DataHelpers.toNewsItemId(show.getFeedId()));
                        for (int i = 0; i < swatches.size(); i++) {
                            show.addSwatch(swatches.get(i), i);
                        }
                    }
                    return loaded;
                }

                @Override
                protected void onPostExecute(List<Show> loaded) {
                    // Replaces the contents rather than appending, so a reload does not duplicate
                    // shows, and then redraws the rows.
                    shows.clear();
                    shows.addAll(loaded);
                    adapter.notifyDataSetChanged();
                }
            }.execute();

            // The cover view wraps the swipe-refresh container and later receives the stories of a
            // clicked show.
            SwipeRefreshLayout storyRefreshWrapper = (SwipeRefreshLayout) root.findViewById(R.id.listViewRefresher);
            jaggedCoverView = new NewsAppJaggedCoverView(storyRefreshWrapper, getActivity(), true);
        }
    }

    @Override
    public void showClicked(Show show) {
        // The show's feed id becomes the current section, so the front shown is keyed to this
        // show.
        currentSectionId = DataHelpers.toNewsItemId(show.getFeedId());
        jaggedCoverView.setSwatches(show.getStories(), currentSectionId, false);
        trackSectionAnalytics(show.getFeedId(), "Show");
        // Opens the front under the show's title; the stories were already set on the cover view
        // above.
        showFrontBase(sectionFrontRefresher, show.getTitle());
    }

    /**
     * Hands the story, its position within the show's stories and that list to the hosting
     * TabbedMainActivity.
     */
    @Override
    public void storyClicked(NewsItemSwatch swatch, Show show) {
        ((TabbedMainActivity) getActivity()).showDetails(show.getPositionForStory(swatch), swatch, show.getStories());
    }

    /**
     * Returns true only when the hide branch ran and the "shows" tab page was tracked.
     */
    public boolean hideShowFront(boolean animate) {
        boolean wasShowing = false;

        if (sectionFrontRefresher.getVisibility() != View.VISIBLE) {
            hideFrontBase(sectionFrontRefresher, animate);

            EventTracker.trackTabPage("shows");

            wasShowing = true;
        }

        return wasShowing;
    }

    /** One horizontal pager of show tiles per show. */
    private class ShowsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shows.size();
        }

        @Override
        public Object getItem(int position) {
            return shows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions; for example, the third show has id 2.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as ViewPagers; a new one gets a fixed height and fills the
            // list's width.
            ViewPager row = (ViewPager) convertView;
            if (row == null) {
                row = new ViewPager(parent.getContext());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_HEIGHT_DP,
                        parent.getResources().getDisplayMetrics());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            // The screen width in dp is read again on every bind and passed to the new tile
            // adapter.
            int screenWidthDp = parent.getResources().getConfiguration().screenWidthDp;
            // The previous adapter is kept so it can be released only after the new one is
            // attached.
            ShowTileAdapter oldTiles = (ShowTileAdapter) row.getAdapter();
            ShowTileAdapter tiles = new ShowTileAdapter(shows.get(position), ShowsFragment.this, screenWidthDp);
            // Tracked before attaching, so onDestroy can always reach it.
            tileAdapters.add(tiles);
            row.setAdapter(tiles);
            // On a recycled row, the replaced adapter's views are released and it leaves the
            // tracked list, so the list keeps pace with the rows in use.
            if (oldTiles != null) {
                oldTiles.cleanUpViews();
                tileAdapters.remove(oldTiles);
            }
            return row;
        }
    }
}
