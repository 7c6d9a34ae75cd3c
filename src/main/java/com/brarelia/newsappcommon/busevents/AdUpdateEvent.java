/*
 * Immutable event carrying a news item, a pre-roll id and a companion flag. The one-argument
 * constructor fills the extra two with 0 and false.
 */
package com.brarelia.newsappcommon.busevents;

import com.brarelia.newsappcommon.model.data.NewsItem;

public class AdUpdateEvent  {
    private final boolean isCompanion;
    private final NewsItem newsItem;
    private final int preRollId;

    /**
     * Fields are final and set once here; newsItem is stored without a null check.
     */
    public AdUpdateEvent(NewsItem newsItem, int preRollId, boolean isCompanion) {
        this.preRollId = preRollId;
        this.isCompanion = isCompanion;
        this.newsItem = newsItem;
    }

    public AdUpdateEvent(NewsItem newsItem) {
        this(newsItem, 0, false);
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }

    public int getPreRollId() {
        return preRollId;
    }

    public boolean getIsCompanion() {
        return isCompanion;
    }

}
