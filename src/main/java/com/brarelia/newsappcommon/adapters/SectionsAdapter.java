/*
 * Lists section swatches for the side menu, taken from the model's cached swatches for the
 * NewsItemType given at construction. getData copies that cache into sections when the adapter is
 * built and again on every notifyDataSetChanged, so a refresh rereads the cache before rows are
 * redrawn. getView wraps each row in a SectionItemView, marks the one whose id matches
 * GlobalVals.selectedSectionId, leaves the icon to the setIcon hook and keeps the row by position.
 * A click moves the selection, updates the global id and passes both the clicked swatch and the
 * previous id to the listener.
 */
package com.brarelia.newsappcommon.adapters;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.SectionItemView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SectionsAdapter extends ViewHolderBaseAdapter {

    protected int resource;
    protected String group;
    /**
     * Field initialisers run before the constructor body, so prefs is ready when storyLineMax is
     * read.
     */
    protected SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();
    protected int storyLineMax;
    private SectionItemView selectedItem;
    private MenuSelectionListener menuSelectionListener;
    protected ThumbnailFactory thumbnailFactory = new ImageViewThumbnailFactory();
    protected ArrayList<NewsItemSwatch> sections;
    protected Model model = new Model();
    private NewsItemType type;

    public SectionsAdapter(int resource, NewsItemType type) {
        this.resource = resource;
        this.type = type;
        // The preference is a string; the default "3" gives 3, and a non-numeric value makes
        // Integer.valueOf throw NumberFormatException, failing construction.
        storyLineMax = Integer.valueOf(prefs.getString("numStorylinesInMenu", "3"));
        getData();
    }

    /**
     * This constructor stores group and leaves type unset, so getData queries the cache with a
     * null type.
     */
    public SectionsAdapter(int resource, String group) {
        this.resource = resource;
        this.group = group;
        storyLineMax = Integer.valueOf(prefs.getString("numStorylinesInMenu", "3"));
        getData();
    }

    public void registerMenuSelectionListener(MenuSelectionListener listener) {
        menuSelectionListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The data is reloaded before super so observers redraw from the fresh copy.
        getData();
        super.notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        }

        // A view stored earlier for this position is handed to cleanUp before the position is
        // bound again.
        if (views.get(position) != null){
            cleanUp(views.get(position));
        }

        final NewsItemSwatch newsItem = (NewsItemSwatch) getItem(position);

        final SectionItemView sectionItemView = new SectionItemView(convertView, newsItem, parent.getContext(), thumbnailFactory.createThumbnail());
        sectionItemView.setup();
        // The wrapper receives the listener held at the time getView runs, so registering a
        // listener later affects only rows drawn afterwards.
        sectionItemView.registerMenuSelectionListener(menuSelectionListener);

        if (selectedItem == null && GlobalVals.selectedSectionId == newsItem.id) {
            selectedItem = sectionItemView;
        }

        if (GlobalVals.selectedSectionId == newsItem.id) {
            sectionItemView.setSelected(true);
        } else {
            sectionItemView.setSelected(false);
        }

        setIcon(sectionItemView);
        convertView.setTag(R.id.tagId_viewHolder, sectionItemView);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sectionItemView.setSelected(true);
                if (selectedItem != null) {
                    selectedItem.setSelected(false);
                }
                selectedItem = sectionItemView;
                // The old id is read before it is overwritten, so moving from section 5 to section
                // 7 sends the listener section 7's swatch together with 5.
                int previousSectionId = GlobalVals.selectedSectionId;
                GlobalVals.selectedSectionId = newsItem.id;
                if (menuSelectionListener != null) {
                    menuSelectionListener.onMenuSectionClicked(newsItem, previousSectionId);
                }
            }
        });

        views.put(position, convertView);

        return convertView;
    }

    /**
     * Hook for subclasses to set the icon of a section item.
     */
    protected void setIcon(SectionItemView sectionItem){}

    public NewsItemType getType() {
        return type;
    }

    protected void getData() {
        CopyOnWriteArrayList<NewsItemSwatch> temp = model.getSwatchesByTypeCached(type);
        if(temp != null) {
            // A null cache result keeps the current list (null before the first load, which
            // getCount reports as 0); otherwise the cache is copied, so later cache changes show
            // only after the next getData.
            sections = temp.size() > 0 ? new ArrayList<NewsItemSwatch>(temp) : new ArrayList<NewsItemSwatch>();
        }
    }

    /**
     * This returns the adapter's own list, so changes a caller makes to it change the rows.
     */
    public ArrayList<NewsItemSwatch> getLoadedSections() {
        return sections;
    }
}
