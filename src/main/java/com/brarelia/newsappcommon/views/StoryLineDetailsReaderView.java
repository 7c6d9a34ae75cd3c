/*
 * Story-line variant of the phone story reader. It overrides the peek and analytics hooks of
 * `StoryDetailsReaderViewPhone`. `positionY` indexes `swatchesStories`: the item before and the
 * item after are preloaded through `model` and shown in the top and bottom peek views, and the
 * peek area is hidden when there is no neighbour. A page change logs a page view and posts an
 * ad-update event for `currentItem`. Story-line next and previous moves log an event carrying the
 * item's story-line tag label.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.view.View;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

import java.util.concurrent.CopyOnWriteArrayList;

public class StoryLineDetailsReaderView extends StoryDetailsReaderViewPhone {

    public StoryLineDetailsReaderView(View view, Context context,
            int x, int y,
            CopyOnWriteArrayList<NewsItemSwatch> list, ThumbnailFactory thumbFactory) {

        super(view, context, x, y, list, thumbFactory);

    }

    @Override
    protected void setTopPeekBehavior() {
        // The top peek appears only when a previous item exists. For example, `positionY` 0 hides
        // it and `positionY` 3 preloads and shows index 2. If `positionY` - 1 is past the list
        // end, the visibility is left unchanged.
        if (positionY > 0) {
            if (positionY - 1 < swatchesStories.size()) {
                top.setVisibility(View.VISIBLE);
                model.preloadNewsItem(swatchesStories.get(positionY - 1).id);
                topPeekView.setSwatch(swatchesStories.get(positionY - 1));
                topPeekView.setup();
                topPeekView.showStory();
            }
        } else {
            top.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setBottomPeekBehavior() {
        // For example, with 5 swatches and `positionY` 4, index 5 does not exist, so the bottom
        // peek is hidden.
        if (positionY + 1 < swatchesStories.size()) {
            bottom.setVisibility(View.VISIBLE);
            model.preloadNewsItem(swatchesStories.get(positionY + 1).id);
            bottomPeekView.setSwatch(swatchesStories.get(positionY + 1));
            bottomPeekView.setup();
            bottomPeekView.showStory();
        } else {
            bottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void trackPageUpdateAd() {

        EventTracker.trackPageView(currentItem, true);

        //update the ad now that the current item has changed
        AdUpdateEvent adUpdateEvent = new AdUpdateEvent(
                currentItem);
        // Posted after the page view is tracked, so bus subscribers receive the already-changed
        // current item.
        NBCApplication.getEventBus().post(adUpdateEvent);
    }

    @Override
    public void trackPageStoryline(boolean next) {
        if (null != currentItem) {
            if (next) {
                // Nothing is logged when there is no current item; an item without a story-line
                // tag logs an empty label.
                EventTracker
                        .trackEventStorylineNext(
                                currentItem.getStoryLineTag() != null ? currentItem
                                        .getStoryLineTag().label : "");
            } else {
                EventTracker
                        .trackEventStorylinePrevious(
                                currentItem.getStoryLineTag() != null ? currentItem
                                        .getStoryLineTag().label : "");
            }
        }
    }
}
