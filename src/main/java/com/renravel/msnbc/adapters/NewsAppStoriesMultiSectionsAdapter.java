/*
 * Adapts a story list through StoriesMultiSectionsAdapter, drawing large items with the standard
 * layout.
 */
package com.renravel.msnbc.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.adapters.StoriesMultiSectionsAdapter;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

import java.util.concurrent.CopyOnWriteArrayList;

public class NewsAppStoriesMultiSectionsAdapter extends StoriesMultiSectionsAdapter {

    public NewsAppStoriesMultiSectionsAdapter(int layoutResource, CopyOnWriteArrayList<NewsItemSwatch> storyList) {
        super(layoutResource, storyList);
    }

    /**
     * Large rows go through getViewStandard, so they look the same as standard rows.
     */
    @Override
    protected void getViewLarge(int position, ViewGroup parent, View convertView, NewsItemSwatch newsItem) {
        // Large items use the standard layout.
        super.getViewStandard(convertView, newsItem);
    }
}
