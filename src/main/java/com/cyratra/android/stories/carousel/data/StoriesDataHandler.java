/*
 * Turns a categories JSON payload into StoriesCategoryData items and forwards carousel events to a
 * TBLStoriesAnalyticsHandler that each instance creates for itself. Parsing never throws. A
 * payload that cannot be read gives an empty list, and an entry that cannot be read is skipped.
 * Three per-instance flags let the first-item, last-item and swipe events go out at most once in
 * the handler's life. Rendered, click, close and failed-to-load events are forwarded on every
 * call. setUnit only passes the unit on to the analytics handler.
 */
package com.cyratra.android.stories.carousel.data;

import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.stories.TBLStoriesAnalyticsHandler;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoriesDataHandler {

    private static final String TAG = StoriesDataHandler.class.getSimpleName();

    /**
     * One-way latches that are set on first use and never cleared, so a fresh StoriesDataHandler
     * is needed to report these events again.
     */
    private boolean isStoriesFirstItemVisibleEventSent = false;
    private boolean isStoriesLastItemVisibleEventSent = false;
    private boolean isStoriesSwipeEventSent = false;

    private final TBLStoriesAnalyticsHandler mTBLStoriesAnalyticsHandler;

    public static final String TOPICS_JSON_ARRAY = "topics";
    public static final String STORY_TITLE = "title";
    public static final String STORY_IMAGE_URL = "imageUrl";
    public static final String STORY_ID = "id";

    public StoriesDataHandler() {
        mTBLStoriesAnalyticsHandler = new TBLStoriesAnalyticsHandler();
    }

    /**
     * Expects an object whose "topics" array holds objects with string id, title and imageUrl. For
     * example, {"topics":[{"id":"a","title":"T","imageUrl":"u"},{"id":"b"}]} yields one item,
     * because getString throws on the second entry's missing title.
     */
    public ArrayList<StoriesCategoryData> getDataFromJson(String stringData) {
        ArrayList<StoriesCategoryData> result = new ArrayList<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(stringData);
            JSONArray categoriesJsonArray = jsonObject.getJSONArray(TOPICS_JSON_ARRAY);
            for (int i = 0; i < categoriesJsonArray.length(); ++i) {
                JSONObject category;
                // The per-entry try lets one bad entry be logged and skipped while the loop
                // carries on with the rest.
                try {
                    category = categoriesJsonArray.getJSONObject(i);
                    result.add(new StoriesCategoryData(
                            category.getString(STORY_ID),
                            category.getString(STORY_TITLE),
                            category.getString(STORY_IMAGE_URL)
                    ));
                } catch (Throwable error) {
                    TBLLogger.e(TAG, "Failed to get category | " + error.getMessage());
                }
            }
        } catch (Throwable error) {
            // Reached on a null or malformed string or a missing "topics" array, all of which fail
            // before any entry is added, so an empty list is returned.
            TBLLogger.e(TAG, "getDataFromJson | " + error.getMessage());
        }
        return result;
    }

    public void sendCarouselClickEvent(String itemId) {
        mTBLStoriesAnalyticsHandler.sendCarouselClickEvent(itemId);
    }

    public void setUnit(TBLClassicUnit unit) {
        mTBLStoriesAnalyticsHandler.setUnit(unit);
    }

    public void onCarouselRendered() {
        mTBLStoriesAnalyticsHandler.sendStoryEvent("carouselRendered");
    }

    public void onFirstItemVisible() {
        if (!isStoriesFirstItemVisibleEventSent) {
            isStoriesFirstItemVisibleEventSent = true;
            // send story visible from user start from first item, therefore the index equals 0
            mTBLStoriesAnalyticsHandler.storiesVisibleEvent(0);
        }
    }

    /**
     * Reports the caller's index rather than 0, but only on the first call; later calls with a
     * larger index are dropped.
     */
    public void onLastItemVisible(int lastStoryIndexViewed) {
        if (!isStoriesLastItemVisibleEventSent) {
            isStoriesLastItemVisibleEventSent = true;
            mTBLStoriesAnalyticsHandler.storiesVisibleEvent(lastStoryIndexViewed);
        }
    }

    public void onSwipeOccurred() {
        if (!isStoriesSwipeEventSent) {
            isStoriesSwipeEventSent = true;
            mTBLStoriesAnalyticsHandler.sendStoryEvent("carouselSwipe");
        }
    }

    public void onFinishShowingFullScreen() {
        mTBLStoriesAnalyticsHandler.storiesCloseEvent();
    }

    public void onCarouselFailedToLoadEvent() {
        mTBLStoriesAnalyticsHandler.sendStoryEvent("carouselFailedToLoad");
    }
}
