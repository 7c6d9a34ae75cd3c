/*
 * View holder that fills a vertical list of section rows for one menu item. It picks the
 * saved/history adapter or a section adapter from the item's id. setup hides the heading text and
 * inflates every adapter row straight into the LinearLayout, passing along whatever menu selection
 * listener is registered. cleanUp and getLoadedSections forward to the adapter only when it is a
 * SectionsAdapter.
 */
package com.renravel.msnbc.views;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarelia.newsappcommon.adapters.SavedAndHistoryAdapter;
import com.brarelia.newsappcommon.adapters.SectionsAdapter;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.views.ViewHolder;
import com.renravel.msnbc.R;
import com.renravel.msnbc.adapters.NBCSectionsAdapter;

import java.util.ArrayList;

public class MultiSectionItemView extends ViewHolder {

    private final NewsItemSwatch newsItem;
    private final TextView sectionText;
    private final LinearLayout sectionList;
    private BaseAdapter sectionsAdapter;
    private MenuSelectionListener menuSelectionListener;

    public MultiSectionItemView(View view, NewsItemSwatch newsItem, Context context) {
        this.newsItem = newsItem;
        sectionText = (TextView) view.findViewById(R.id.sectionText);
        sectionList = (LinearLayout) view.findViewById(R.id.sectionList);
    }

    /**
     * Hides the section heading when the layout has one, then rebuilds the row list; calling it
     * again removes the earlier rows first.
     */
    public void setup() {
        if(sectionText != null) {
            sectionText.setVisibility(View.GONE);
        }
        setupSectionsList();
    }

    /**
     * Must be called before setup: the listener is handed to the adapter only while setupMenus
     * runs, so a later registration does not reach the adapter already built.
     */
    public void registerMenuSelectionListener(MenuSelectionListener listener) {
        this.menuSelectionListener = listener;
    }

    public void setSelected(boolean highlightTile) {
        // selection state is not shown for this view
    }

    private void setupSectionsList() {
        sectionList.removeAllViews();
        // -6 is the saved/history item
        if (newsItem.id != -6) {
            sectionsAdapter = new NBCSectionsAdapter(R.layout.section_item, newsItem.group);
        } else {
            sectionsAdapter = new SavedAndHistoryAdapter(R.layout.section_item);
        }
        setupMenus();
    }

    private void setupMenus() {
        if (sectionsAdapter instanceof SectionsAdapter) {
            ((SectionsAdapter)sectionsAdapter).registerMenuSelectionListener(menuSelectionListener);
        } else if (sectionsAdapter instanceof  SavedAndHistoryAdapter) {
            ((SavedAndHistoryAdapter)sectionsAdapter).registerMenuSelectionListener(menuSelectionListener);
        }

        // Every row is built up front with no recycled view, so the list holds one child per
        // adapter item.
        for (int i = 0; i < sectionsAdapter.getCount(); i++) {
            sectionList.addView(sectionsAdapter.getView(i, null, sectionList));
        }
    }

    @Override
    public void cleanUp() {
        if (sectionsAdapter instanceof SectionsAdapter) {
            ((SectionsAdapter) sectionsAdapter).cleanUpViews();
        }
    }

    /**
     * Never returns null; without a SectionsAdapter, including before setup, a new empty list is
     * returned.
     */
    public ArrayList<NewsItemSwatch> getLoadedSections() {
        if ((sectionsAdapter != null) && (sectionsAdapter instanceof SectionsAdapter)) {
            return ((SectionsAdapter)sectionsAdapter).getLoadedSections();
        }
        return new ArrayList<NewsItemSwatch>();
    }
}
