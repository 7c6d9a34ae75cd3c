/*
 * Holds one story category's id, title and thumbnail URL exactly as passed to the constructor.
 * There are no setters, so each getter always returns the constructor's argument, null included.
 */
package com.cyratra.android.stories.carousel.data;

public class StoriesCategoryData {

    private String mCategoryId;
    private String mCategoryTitle;
    private String mCategoryThumbnailUrl;

    public StoriesCategoryData(String categoryId, String categoryTitle, String categoryThumbnailUrl) {
        mCategoryId = categoryId;
        mCategoryTitle = categoryTitle;
        mCategoryThumbnailUrl = categoryThumbnailUrl;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryTitle() {
        return mCategoryTitle;
    }

    public String getCategoryThumbnailUrl() {
        return mCategoryThumbnailUrl;
    }
}
