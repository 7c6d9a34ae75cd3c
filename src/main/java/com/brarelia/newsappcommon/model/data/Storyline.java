package com.brarelia.newsappcommon.model.data;

import android.text.TextUtils;

/**
 * A storyline feed's stories, with the feed's title and ids.
 */
public class Storyline extends MultiStoryModel {

    private String title;
    private String originalId;
    private int id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The cover art of the first story that has one, or null.
     */
    public String imageUrl() {
        for (NewsItemSwatch swatch : getStories()) {
            if (!TextUtils.isEmpty(swatch.coverArtUrl)) {
                return swatch.coverArtUrl;
            }
        }
        return null;
    }
}
