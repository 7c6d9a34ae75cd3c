/*
 * Shows a list of news sections and, when a section is picked, a cover front filled with that
 * section's stories. loadContent needs root from onCreateView and an attached activity. It finds
 * the list, attaches a MultiSectionsAdapter that reports clicks back to this fragment, and builds
 * the jagged cover view. A click opens the front at once by title, then loads the section's
 * stories on a background thread and hands them to the cover view on the UI thread. Bus events
 * refresh the adapter; root, jaggedCoverView, sectionFrontRefresher and currentSectionId are
 * inherited from CoverPagerFragment.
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
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.ModelLoadBeginEvent;
import com.brarelia.newsappcommon.busevents.ModelLoadCompleteEvent;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.squareup.otto.Subscribe;
import com.renravel.msnbc.R;
import com.renravel.msnbc.adapters.MultiSectionsAdapter;
import com.renravel.msnbc.views.NewsAppJaggedCoverView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Displays the sections fragment
 */
public class SectionsFragment extends CoverPagerFragment implements MenuSelectionListener {

    private ListView sectionsList;
    private MultiSectionsAdapter sectionsAdapter;

    /**
     * Read from the application's resources when the fragment instance is built, so it does not
     * depend on an attached activity; applied as both top and bottom list padding.
     */
    private final int sectionsListPadding = (int)NBCApplication.getInstance().getResources().getDimension(R.dimen.sections_list_padding);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views are looked up later in loadContent, which relies on this root being
        // set first.
        root = (ViewGroup) inflater.inflate(R.layout.sections_fragment, container, false);
        return root;
    }

    @Override
    public void onDestroy() {

        // The adapter exists only if loadContent ran with an activity attached, so it may still be
        // null here.
        if (sectionsAdapter != null) {
            sectionsAdapter.cleanUpViews();
        }

        super.onDestroy();
    }

    private void findViews() {
        sectionsList =  (ListView)root.findViewById(R.id.sectionList);
    }

    private void setupStorySections(ViewGroup container) {

        // The adapter registers this fragment as its listener, which is how a tap on a section row
        // reaches onMenuSectionClicked.
        sectionsAdapter = new MultiSectionsAdapter(NBCResourceUtils.getLayoutResId("multi_section_item"));
        sectionsAdapter.registerMenuSelectionListener(this);

        if (sectionsList != null) {
            // With clipping off, rows scroll through the padded top and bottom areas instead of
            // being cut off at the padding edge.
            sectionsList.setClipToPadding(false);
            sectionsList.setPadding(0, sectionsListPadding, 0, sectionsListPadding);
            sectionsList.setAdapter(sectionsAdapter);
        }
    }

    private void setupJaggedCoverView() {
        SwipeRefreshLayout storyRefreshWrapper = (SwipeRefreshLayout)root.findViewById(R.id.listViewRefresher);
        // Replaces the inherited cover view; onMenuSectionClicked later feeds stories into
        // whichever instance was built here last.
        jaggedCoverView = new NewsAppJaggedCoverView(storyRefreshWrapper, getActivity(), false);
    }

    @Override
    public void onMenuSectionClicked(final NewsItemSwatch section, int previousSectionId) {

        // The front is shown by title before any stories are loaded, so it appears immediately and
        // its contents arrive when the task finishes.
        showSectionFront(section.title);

        new AsyncTask<Void, Void, Void>() {

            // Filled on the background thread and read in onPostExecute on the UI thread; the
            // copy-on-write list keeps that hand-off consistent.
            CopyOnWriteArrayList<NewsItemSwatch> swatches = new CopyOnWriteArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                Model model = new Model();
                model.addStoriesFromSectionId(swatches, section.id);
                // Set on the background thread, after the stories were added to the list.
                currentSectionId = section.id;

                // Both analytics calls run off the UI thread and use the section's originalId, not
                // the id used to load stories.
                trackSectionAnalytics(section.originalId, "Cover");
                EventTracker.trackEventSectionCell(section.originalId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread, so updating the cover view here is allowed; the list
                // holds whatever addStoriesFromSectionId added, possibly none.
                jaggedCoverView.setSwatches(swatches, section.id, false);
            }
        }.execute();
    }

    /*
    MenuSelectionListener
    Unused functions
     */

    @Override
    public void onMenuSectionChecked() {
    }

    @Override
    public void onMenuFavoritesClicked() {
    }

    @Override
    public void onMenuSavedClicked() {
    }

    @Override
    public void onMenuHistoryClicked() {
    }

    @Subscribe
    public void onSectionUpdateEvent(SectionUpdateEvent e) {
        // Only events for the two listed groups, compared ignoring case, can refresh the list; a
        // null group or missing adapter ends here.
        if (sectionsAdapter != null && e.group != null && (e.group.equalsIgnoreCase("SECTIONS")
                || e.group.equalsIgnoreCase("MULTIMEDIA"))) {

            for(NewsItemSwatch section : sectionsAdapter.getLoadedSections()) {
                if (section.id == e.sectionId) {
                    // an already loaded section is left without a refresh
                    return;
                }
            }

            // Reached only when no loaded section has the event's id: with loaded ids 3 and 5, an
            // event for 7 refreshes the list and an event for 5 does not.
            sectionsAdapter.notifyDataSetChanged();
        }
    }

    private void showSectionFront(String title) {
        showFrontBase(sectionFrontRefresher, title);
    }

    /**
     * Returns true only when the branch below runs, so the caller learns whether a hide and its
     * tab-page tracking happened.
     */
    public boolean hideSectionFront(boolean animate) {
        boolean wasShowing = false;

        if (sectionFrontRefresher.getVisibility() != View.VISIBLE) {
            hideFrontBase(sectionFrontRefresher, animate);

            EventTracker.trackTabPage("sections");

            wasShowing = true;
        }

        return wasShowing;
    }

    @Subscribe
    @Override
    public void onModelLoadBeginEvent(ModelLoadBeginEvent e) {
        // Declared here only to carry the @Subscribe annotation on this class; the work is done by
        // the superclass.
        super.onModelLoadBeginEvent(e);
    }

    @Subscribe
    @Override
    public void onModelLoadCompleteEvent(ModelLoadCompleteEvent e) {
        // The superclass handles the event first, then the section rows are redrawn against the
        // newly loaded model.
        super.onModelLoadCompleteEvent(e);

        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void loadContent() {

        // Without an attached activity nothing is set up, and the adapter and cover view stay as
        // they were.
        if (getActivity() != null) {
            // Order matters: findViews sets sectionsList before setupStorySections attaches the
            // adapter to it.
            findViews();
            setupStorySections(root);
            setupJaggedCoverView();
        }
    }

}
