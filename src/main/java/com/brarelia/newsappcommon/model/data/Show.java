package com.brarelia.newsappcommon.model.data;

/**
 * A TV show: its bundled image, the id of its video feed and the feed's title, with the feed's
 * stories.
 */
public class Show extends MultiStoryModel {

    private int imageResource;
    private String feedId;
    private String title;

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
