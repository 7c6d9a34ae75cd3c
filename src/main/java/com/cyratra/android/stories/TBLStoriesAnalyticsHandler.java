/*
 * Sends stories analytics through the web unit of a classic unit. setUnit must be called first,
 * because it caches the web unit and that unit's web view manager. Story steps and carousel clicks
 * go to the web unit as a pair: an A/B test event and a story step event with the same name and
 * properties. Visibility and close events are JSON strings emitted on the web view manager's
 * bridge. Each send checks its own target for null, and every send catches Throwable, so analytics
 * failures never reach the caller.
 */
package com.cyratra.android.stories;

import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.tblweb.TBLWebUnit;
import com.cyratra.android.tblweb.TBLWebViewManager;
import com.cyratra.android.tblweb.ml_events.KeyValMLEvent;
import com.cyratra.android.tblweb.ml_events.MLEvent;
import com.cyratra.android.tblweb.ml_events.StoryStepEvent;
import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

/**
 * Dedicated Analytics Handler
 */
public class TBLStoriesAnalyticsHandler {

    private static final String TAG = TBLStoriesAnalyticsHandler.class.getSimpleName();

    /**
     * JSON key that holds the action name in bridge payloads.
     */
    private static final String ANALYTICS_EVENT = "event";

    /**
     * Bridge event name under which the visible and closed payloads are emitted.
     */
    private static final String STORIES_EVENT = "storiesEvent";

    public static final String CAROUSEL_RENDERED_EVENT = "carouselRendered";
    public static final String CAROUSEL_FAILED_TO_LOAD_EVENT = "carouselFailedToLoad";
    public static final String CAROUSEL_SWIPE_EVENT = "carouselSwipe";
    /**
     * Used only by sendCarouselClickEvent, unlike the public event names above it.
     */
    private static final String CAROUSEL_CLICK_EVENT = "carouselClick";

    private TBLClassicUnit mTBLClassicUnit;
    private TBLWebUnit mTBLWebUnit;
    private TBLWebViewManager mTBLWebManager;

    /**
     * Set the tblUnit to be able to send the events.
     *
     * @param tblUnit the classic unit whose web unit sends the events
     */
    public void setUnit(TBLClassicUnit tblUnit) {
        mTBLClassicUnit = tblUnit;
        // tblUnit must not be null, since it is dereferenced directly here.
        mTBLWebUnit = mTBLClassicUnit.getTBLWebUnit();

        // When the unit has no web unit, the manager is not assigned here, and the bridge-event
        // methods below then send nothing.
        if (mTBLWebUnit != null) {
            mTBLWebManager = mTBLWebUnit.getWebViewManager();
        }
    }

    /**
     * Uses downloadState as the name of both events, with null properties. The debug log is
     * written after sendingEvents returns, whether or not a web unit was present.
     */
    public void sendStoryEvent(String downloadState) {
        try {
            MLEvent mlEvent = createMLEvent(downloadState, null);
            StoryStepEvent storyStepEvent = createStoryStepEvent(downloadState, null);
            sendingEvents(mlEvent, storyStepEvent);
            TBLLogger.d(TAG, String.format("%s event was sent (Story steps and A/B tests)", downloadState));
        } catch (Throwable throwable) {
            TBLLogger.e(TAG, String.format("sendStoryEvent, Failed to create event data or sending data, message - %s", throwable.getLocalizedMessage()));
        }
    }

    public void sendCarouselClickEvent(String id) {
        try {
            // The id is wrapped as JSON, for example id "42" gives {"id":"42"}, and that string
            // becomes the properties of both events. A null id is dropped by JSONObject.put, which
            // gives {}.
            JSONObject data = new JSONObject();
            data.put("id", id);

            String clickData = data.toString();
            MLEvent mlEvent = createMLEvent(CAROUSEL_CLICK_EVENT, clickData);
            StoryStepEvent storyStepEvent = createStoryStepEvent(CAROUSEL_CLICK_EVENT, clickData);
            sendingEvents(mlEvent, storyStepEvent);
            TBLLogger.d(TAG, String.format("sendCarouselClickEvent was sent with id %s (Story steps and A/B tests)", id));
        } catch (Throwable throwable) {
            TBLLogger.e(TAG, String.format("sendClickEvent, Failed to create event data or sending data, message - %s", throwable.getLocalizedMessage()));
        }
    }

    public void storiesVisibleEvent(int index) {
        JSONObject data = new JSONObject();
        try {
            data.put(ANALYTICS_EVENT, "visible");
            // The index is sent as a string, so index 3 yields {"event":"visible","index":"3"}.
            data.put("index", String.valueOf(index));
            // Without a web view manager, nothing is emitted and nothing is logged.
            if (mTBLWebManager != null) {
                mTBLWebManager.emitTaboolaBridgeEvent(STORIES_EVENT, data.toString());
                TBLLogger.d(TAG, String.format("storiesVisibleEvent was sent with index %s", index));
            }
        } catch (Throwable throwable) {
            TBLLogger.e(TAG, String.format("storiesVisibleEvent : %s", throwable.getLocalizedMessage()));
        }
    }

    public void storiesCloseEvent() {
        JSONObject data = new JSONObject();
        try {
            // The payload is just {"event":"closed"}, emitted under the same storiesEvent name as
            // the visibility payload.
            data.put(ANALYTICS_EVENT, "closed");
            if (mTBLWebManager != null) {
                mTBLWebManager.emitTaboolaBridgeEvent(STORIES_EVENT, data.toString());
                TBLLogger.d(TAG, "storiesCloseEvent was sent");
            }
        } catch (Throwable throwable) {
            TBLLogger.e(TAG, String.format("storiesCloseEvent : %s", throwable.getLocalizedMessage()));
        }
    }

    /**
     * Create MLEvent
     *
     * @param event      event name
     * @param properties event properties, may be null
     * @return return ml events with the given properties.
     */
    private MLEvent createMLEvent(String event, String properties) {
        return new KeyValMLEvent(event, properties);
    }

    /**
     * Create StoryStepEvent
     *
     * @param stepName   step name
     * @param properties step properties, may be null
     * @return return Story Step event with the given properties.
     */
    private StoryStepEvent createStoryStepEvent(String stepName, String properties) {
        return new StoryStepEvent(stepName, properties);
    }

    /**
     * Send the events if the Unit is not null.
     *
     * @param mlEvent        A/B test event
     * @param storyStepEvent story step event
     */
    private void sendingEvents(MLEvent mlEvent, StoryStepEvent storyStepEvent) {
        // The two events are always sent together. With no web unit, both are dropped and only a
        // debug line is logged.
        if (mTBLWebUnit != null) {
            mTBLWebUnit.sendABTestEvents(mlEvent);
            mTBLWebUnit.sendStoryStepEvents(storyStepEvent);
        } else {
            TBLLogger.d(TAG, "Unable to send ABTestEvents and StoryStepEvents, because tblWebUnit is null");
        }
    }
}
