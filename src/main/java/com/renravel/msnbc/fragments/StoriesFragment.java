/*
 * Shows the main list of top storylines and, when one is picked, a cover front with its stories.
 * loadContent builds a StoriesAdapter over this fragment's own Model. It loads the adapter on a
 * background thread and attaches it to the list only after that first load. A
 * StorylineClickHandler turns tile taps into either a story detail view in the hosting
 * TabbedMainActivity or a storyline front here. Bus events reload the adapter or clear its old
 * data.
 */
package com.renravel.msnbc.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.busevents.ModelLoadBeginEvent;
import com.brarelia.newsappcommon.busevents.ModelLoadCompleteEvent;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.Storyline;
import com.squareup.otto.Subscribe;
import com.renravel.msnbc.R;
import com.renravel.msnbc.activities.TabbedMainActivity;
import com.renravel.msnbc.adapters.StoriesAdapter;
import com.renravel.msnbc.views.NewsAppJaggedCoverView;
import com.renravel.msnbc.views.helpers.StorylineTileHelper;

import java.util.List;

/**
 * Displays the main cover 'Stories' fragment
 */
public class StoriesFragment extends CoverPagerFragment {

    private StoriesAdapter adapter;
    private ListView storylineListView;
    /**
     * Created once per fragment and passed to the adapter, which loads storylines through it.
     */
    private final Model model = new Model();

    @Override
    public void onDestroy() {

        if (adapter != null) {
            adapter.cleanUpViews();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the sections layout; loadContent looks up the same list and refresher ids inside
        // it.
        root = (ViewGroup) inflater.inflate(R.layout.sections_fragment, container, false);
        return root;
    }

    private void showStorylineFront(Storyline storyline) {
        // The stories already travel with the storyline, so unlike the sections fragment no
        // background load is needed before filling the cover view.
        List<NewsItemSwatch> swatches = storyline.getStories();

        jaggedCoverView.setSwatches(swatches, storyline.getId(), false);
        trackSectionAnalytics(storyline.getOriginalId(), "Storyline");
        showFrontBase(sectionFrontRefresher, storyline.getTitle());
    }

    @Subscribe
    public void onSectionUpdateEvent(SectionUpdateEvent e) {
        // Only the group named here, compared ignoring case, triggers a reload; adapter.load runs
        // on whichever thread delivers the event.
        if (adapter != null && e.group != null && e.group.equalsIgnoreCase("TOP STORYLINES")) {
            adapter.load();
        }
    }

    /**
     * Returns true only when the branch below runs, so the caller learns whether a hide and its
     * tab-page tracking happened.
     */
    public boolean hideStorylineFront(boolean animate) {
        boolean wasShowing = false;

        if (sectionFrontRefresher.getVisibility() != View.VISIBLE) {
            hideFrontBase(sectionFrontRefresher, animate);

            EventTracker.trackTabPage("in-depth");

            wasShowing = true;
        }

        return wasShowing;
    }

    @Subscribe
    @Override
    public void onModelLoadBeginEvent(ModelLoadBeginEvent e) {
        super.onModelLoadBeginEvent(e);
    }

    @Subscribe
    @Override
    public void onModelLoadCompleteEvent(ModelLoadCompleteEvent e) {
        // After the superclass handles completion, the adapter is told to drop its old data.
        super.onModelLoadCompleteEvent(e);

        if (adapter != null) {
            adapter.clearOld();
        }

    }

    @Override
    public void loadContent() {

        // Without an attached activity no adapter or cover view is built.
        if (getActivity() != null) {
            storylineListView = (ListView) root.findViewById(R.id.sectionList);

            // The cast requires the hosting activity to be a TabbedMainActivity, which receives
            // story clicks.
            adapter = new StoriesAdapter(getActivity(), model, new StorylineClickHandler((TabbedMainActivity)getActivity()));

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    adapter.load();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The list gets the adapter only after the first load, so it is never shown
                    // with an empty, unloaded adapter.
                    storylineListView.setAdapter(adapter);
                }
            }.execute();

            SwipeRefreshLayout storyRefreshWrapper = (SwipeRefreshLayout)root.findViewById(R.id.listViewRefresher);
            // Built synchronously, before the load task finishes, so a storyline click cannot find
            // the cover view missing once the list is visible.
            jaggedCoverView = new NewsAppJaggedCoverView(storyRefreshWrapper, getActivity(), false);
        }
    }

    /**
     * Non-static inner class so storylineClicked can call this fragment's showStorylineFront.
     */
    private class StorylineClickHandler implements StorylineTileHelper.StorylineClickHandler {

        private final TabbedMainActivity activity;

        public StorylineClickHandler(TabbedMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void storyClicked(Storyline storyline, NewsItemSwatch swatch) {
            // Passes the tapped story's position within the storyline together with the full story
            // list, so the detail view opens at that story among its siblings.
            activity.showDetails(storyline.getPositionForStory(swatch), swatch, storyline.getStories());
            EventTracker.trackEventStorylineCell("Individual Story", storyline.getOriginalId());
        }

        @Override
        public void storylineClicked(Storyline storyline) {
            showStorylineFront(storyline);
            EventTracker.trackEventStorylineCell("Full Coverage", storyline.getOriginalId());
        }

    }

}
