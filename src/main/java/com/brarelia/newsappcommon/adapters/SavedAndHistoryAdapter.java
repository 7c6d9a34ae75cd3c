/*
 * Builds a fixed two-row side menu with Saved (id -2) first and History (id -1) second, in the
 * order the constructor adds them. Each getView call inflates or reuses a row, wraps it in a new
 * SectionItemView with the side-menu text colours, marks it selected when its id equals
 * GlobalVals.selectedSectionId, and picks the icon by id. Clicking a row moves the selection to
 * it, stores its id in GlobalVals and, when a listener is registered, calls the matching Saved or
 * History callback and logs an event.
 */
package com.brarelia.newsappcommon.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.SectionItemView;

import java.util.ArrayList;

/**
 * An adapter for the static saved and history items.
 */
public class SavedAndHistoryAdapter extends BaseAdapter {

    /**
     * Layout resource id, inflated only when the list hands getView no recycled row.
     */
    private final int resource;
    /**
     * Wrapper drawn as selected: getView sets it to the first wrapper whose id matches the global
     * id, and each click replaces it so the earlier one can be deselected.
     */
    private SectionItemView selectedItem;
    private MenuSelectionListener menuSelectionListener;
    protected ThumbnailFactory thumbnailFactory = new ImageViewThumbnailFactory();
    private final ArrayList<NewsItemSwatch> sections;

    public SavedAndHistoryAdapter(int resource) {
        this.resource = resource;
        sections = new ArrayList<>();
        setupSaved();
        setupHistory();
    }

    private void setupHistory() {
        // The ids -1 and -2 are what getView and the click handler test to choose the icon and the
        // callback, so they must match those checks.
        NewsItemSwatch history = new NewsItemSwatch(null);
        history.title = "History";
        history.id = -1;
        sections.add(history);
    }

    private void setupSaved() {
        NewsItemSwatch saved = new NewsItemSwatch(null);
        saved.title = "Saved";
        saved.id = -2;
        sections.add(saved);
    }

    public void registerMenuSelectionListener(MenuSelectionListener listener) {
        menuSelectionListener = listener;
    }

    @Override
    public int getCount() {
        // The list is final and filled in the constructor, so this returns 2 for this class.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sections != null ? sections.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A recycled row still gets a new wrapper, tag and click listener below, so nothing
            // from its previous item carries over.
            convertView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        }

        Resources resources = convertView.getContext().getResources();

        final NewsItemSwatch newsItem = (NewsItemSwatch) getItem(position);

        final SectionItemView sectionItemView = new SectionItemView(convertView, newsItem, parent.getContext(), thumbnailFactory.createThumbnail());
        sectionItemView.setTextColor(resources.getColor(R.color.sidemenu_content_text2));
        sectionItemView.setTextBGColor(resources.getColor(R.color.sidemenu_content_text_bg2));
        sectionItemView.setup();

        if (selectedItem == null && GlobalVals.selectedSectionId == newsItem.id) {
            selectedItem = sectionItemView;
        }

        if (GlobalVals.selectedSectionId == newsItem.id) {
            sectionItemView.setSelected(true);
        } else {
            sectionItemView.setSelected(false);
        }

        if (newsItem.id == -1) {
            sectionItemView.setIcon(resources.getDrawable(R.drawable.icon_menu_modal_history));
        } else if (newsItem.id == -2) {
            sectionItemView.setIcon(resources.getDrawable(R.drawable.icon_menu_modal_saved));
        }

        convertView.setTag(sectionItemView);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sectionItemView.setSelected(true);
                if (selectedItem != null) {
                    selectedItem.setSelected(false);
                }
                selectedItem = sectionItemView;
                // Writing the global id means any adapter that draws rows later sees this item as
                // the selected one.
                GlobalVals.selectedSectionId = newsItem.id;
                // The selection change above happens even with no listener; the callback and event
                // tracking run only when one is registered.
                if (menuSelectionListener != null) {
                    if (newsItem.id == -1) {
                        menuSelectionListener.onMenuHistoryClicked();
                        EventTracker.trackEventMenuOpenHistory();
                    } else if (newsItem.id == -2) {
                        menuSelectionListener.onMenuSavedClicked();
                        EventTracker.trackEventMenuOpenSaved();
                    }
                }
            }
        });

        return convertView;
    }
}
