/*
 * Backs a list of two fixed group rows, SECTIONS and MULTIMEDIA, each drawn by a
 * MultiSectionItemView that receives the menu selection listener. The placeholder swatches from
 * setupGroups take the group name as title and group, and an id from DataHelpers.toNewsItemId.
 * getView rebuilds the item view for each row, marks it selected when its id equals
 * GlobalVals.selectedSectionId, and stores the row in the inherited views map. getLoadedSections
 * walks that map to collect the sections each item view has loaded. A listener registered after
 * rows are drawn reaches only rows drawn later.
 */
package com.renravel.msnbc.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.adapters.ViewHolderBaseAdapter;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.renravel.msnbc.R;
import com.renravel.msnbc.views.MultiSectionItemView;

import java.util.ArrayList;

public class MultiSectionsAdapter extends ViewHolderBaseAdapter {

    private final ArrayList<NewsItemSwatch> sections;
    /**
     * groups holds the group names; sections holds one placeholder swatch per group, in the same
     * order.
     */
    private final ArrayList<String> groups = new ArrayList<>();
    private final int resource;
    private MenuSelectionListener menuSelectionListener;
    private MultiSectionItemView selectedItem;
    /**
     * Set as the originalId of each placeholder swatch.
     */
    private static final String TEMP = "temp";

    public MultiSectionsAdapter(int layoutResource) {
        this.resource = layoutResource;
        this.sections = new ArrayList<>();
        setupGroups();
    }

    private void setupGroups() {
        groups.add("SECTIONS");
        groups.add("MULTIMEDIA");

        // The swatch is built with null and filled by hand; its id is derived from the group name.
        NewsItemSwatch temp = new NewsItemSwatch(null);
        temp.title = "SECTIONS";
        temp.id = DataHelpers.toNewsItemId("SECTIONS");
        temp.group = "SECTIONS";
        temp.originalId = TEMP;
        sections.add(temp);

        temp = new NewsItemSwatch(null);
        temp.title = "MULTIMEDIA";
        temp.id = DataHelpers.toNewsItemId("MULTIMEDIA");
        temp.group = "MULTIMEDIA";
        temp.originalId = TEMP;
        sections.add(temp);
    }

    public void registerMenuSelectionListener(MenuSelectionListener menuSelectionListener) {
        this.menuSelectionListener = menuSelectionListener;
    }

    @Override
    public int getCount() {
        return sections != null ? sections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sections != null ? sections.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        }

        // A view already stored for this position is passed to cleanUp before a new item view
        // replaces it.
        if(views.get(position) != null) {
            cleanUp(views.get(position));
        }

        NewsItemSwatch newsItem = (NewsItemSwatch) getItem(position);
        // A new item view is built on every call, even when convertView is reused; the holder tag
        // is overwritten below.
        MultiSectionItemView sectionItemView = new MultiSectionItemView(convertView, newsItem, parent.getContext());
        sectionItemView.registerMenuSelectionListener(menuSelectionListener);
        sectionItemView.setup();
        // selectedItem is set only once, to the first row drawn whose id matches.
        if (selectedItem == null && GlobalVals.selectedSectionId == newsItem.id){
            selectedItem = sectionItemView;
        }
        setSelected(newsItem, sectionItemView);
        convertView.setTag(R.id.tagId_viewHolder, sectionItemView);
        views.put(position, convertView);
        return convertView;
    }

    private void setSelected(NewsItemSwatch newsItem, MultiSectionItemView sectionItemView) {
        // Both branches set the state explicitly, so a reused convertView does not keep an earlier
        // selection.
        if (GlobalVals.selectedSectionId == newsItem.id) {
            sectionItemView.setSelected(true);
        }else{
            sectionItemView.setSelected(false);
        }
    }

    public ArrayList<NewsItemSwatch> getLoadedSections() {
        // This local list shadows the field and gathers results from every stored row, in the
        // iteration order of the views map.
        ArrayList<NewsItemSwatch> sections = new ArrayList<>();
        for (View view : views.values()) {
            MultiSectionItemView sectionItemView = (MultiSectionItemView) view.getTag(R.id.tagId_viewHolder);
            // Rows without a holder tag are skipped.
            if(sectionItemView != null) {
                sections.addAll(sectionItemView.getLoadedSections());
            }
        }
        return sections;
    }
}
