package com.brarelia.newsappcommon.activities;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adapters.SavedAndHistoryAdapter;
import com.brarelia.newsappcommon.adapters.SectionsAdapter;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.SectionChangeEvent;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.brarelia.newsappcommon.views.NavigationTabsView;

/*
 * Adds a left drawer with navigation tabs, sections, saved/history items and playlists.
 */
public abstract class NBCLeftDrawerActivity extends NBCActivity implements MenuSelectionListener {

    protected BaseAdapter sectionsAdapter;
    
    protected BaseAdapter playlistsAdapter;

    private SavedAndHistoryAdapter savedHistoryAdapter;

    protected ActionBarDrawerToggle leftDrawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapters();
    }

    /**
     * Must run after the content view is set, because it looks up tab_host and left_drawer in the
     * current layout.
     */
    protected void setupLeftDrawerData() {
        // Adds navigation tabs to the drawer, and sets up behavior
        // The pre-requisite is that they are maintaining the LeftDrawerLayout at the top level, and including the
        // navigation tabs at the top.
        // THe tab_host for navigation is just built into their layout.
        if (NBCResourceUtils.idExists("tab_host")) {
            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            NavigationTabsView navigationTabsView = new NavigationTabsView(tabHost);
            navigationTabsView.setup();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // findViewById returns null if the layout lacks left_drawer, and setupSectionItems would
        // then fail on layout.findViewById.
        ViewGroup leftDrawerLayout = (ViewGroup) findViewById(R.id.left_drawer);
        // Sticking the sections into the drawer
        setupSectionItems(leftDrawerLayout);
    }

    /**
     * Fills the sectionList, savedHistoryList and playlistList views found
     * in the given layout, if present.
     *
     * @param layout
     */
    protected void setupSectionItems(ViewGroup layout) {
        sectionsAdapter = new SectionsAdapter(R.layout.section_item, NewsItemType.section);
        ((SectionsAdapter) sectionsAdapter).registerMenuSelectionListener(this);

        ListView listView = (ListView) layout.findViewById(R.id.sectionList);
        if (listView != null) {
            listView.setAdapter(sectionsAdapter);
        }

        savedHistoryAdapter = new SavedAndHistoryAdapter(R.layout.section_item);
        savedHistoryAdapter.registerMenuSelectionListener(this);
        listView = (ListView) layout.findViewById(R.id.savedHistoryList);
        if (listView != null) {
            listView.setAdapter(savedHistoryAdapter);
        }

        playlistsAdapter = new SectionsAdapter(R.layout.section_item, NewsItemType.playlist);
        ((SectionsAdapter) playlistsAdapter).registerMenuSelectionListener(this);
        listView = (ListView) layout.findViewById(R.id.playlistList);
        if (listView != null) {
            listView.setAdapter(playlistsAdapter);
        }
    }

    /**
     * Whenever the model finishes loading, we need to update the drawer.
     */
    public void refreshAdapters() {
        if (sectionsAdapter != null) {
            sectionsAdapter.notifyDataSetChanged();
        }

        if (savedHistoryAdapter != null) {
            savedHistoryAdapter.notifyDataSetChanged();
        }

        if (playlistsAdapter != null) {
            playlistsAdapter.notifyDataSetChanged();
        }
    }

    // Waits for the model to call back, and then updates the state of the drawer
    @Override
    public void onModelLastLoadComplete() {
        // Calls super first so the bus event is posted before the drawer refreshes.
        super.onModelLastLoadComplete();
        refreshAdapters();
    }

    @Override
    public void onModelLoadComplete(String sectionName, int id, String group) {
        super.onModelLoadComplete(sectionName, id, group);
        refreshAdapters();
    }

    // Called when a section is clicked from the drawer list
    // Tells the app that the section changed, and updtes the state of the lists
    @Override
    public void onMenuSectionClicked(NewsItemSwatch section, int previouslyCheckSectionId) {
        // The drawer is refreshed before the event is posted, so the checked state is updated
        // before other listeners react. The previous section id is not used here.
        refreshAdapters();
        SectionChangeEvent event = new SectionChangeEvent();
        event.newSection = section;
        NBCApplication.getEventBus().post(event);
    }

    @Override
    public void onMenuFavoritesClicked() {
        refreshAdapters();
    }

    @Override
    public void onMenuSectionChecked() {
        refreshAdapters();
    }

    @Override
    public void onMenuSavedClicked() {
        refreshAdapters();
    }

    @Override
    public void onMenuHistoryClicked() {
        refreshAdapters();
    }

    /**
     * Toggles the drawer indicator on the drawer toggle.
     * @param enabled
     */
    public void toggleLeftDrawerIndicator(boolean enabled) {
        // The toggle is assigned only by subclasses; without one, this call does nothing.
        if (leftDrawerToggle != null) {
            leftDrawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }
}
