/*
 * Builds and reports home-page analytics events. Click-tracker events go through
 * Taboola.reportTaboolaEvent with the current session. Swap, init, short-page and duplication
 * events go to the real-time monitoring handler. Clicks that arrive before any session is known
 * are queued in order. setNativeResponseInfo only stores the session, so
 * executeAllWaitingHomePageEvents must be called after it to drain the queue. One additional-data
 * map, holding the config variant when one is given, goes with every click event, whether it is
 * queued or sent at once.
 */
package com.cyratra.android.homepage;

import android.text.TextUtils;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.network.requests.realtimemonitor.DupRateRealTimeEventData;
import com.cyratra.android.global_components.network.requests.realtimemonitor.RealtimeEvent;
import com.cyratra.android.global_components.network.requests.realtimemonitor.RealtimeEventHomePageInit;
import com.cyratra.android.global_components.network.requests.realtimemonitor.RealtimeEventLessRecommendationsReceived;
import com.cyratra.android.global_components.network.requests.realtimemonitor.RealtimeSwapEvent;
import com.cyratra.android.tblnative.TBLPlacement;
import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;
import java.util.LinkedList;

public class HomePageEventsHelper {
    private static final String TAG = HomePageEventsHelper.class.getSimpleName();

    private static final char DELIMITER = '_';
    private static final String CONFIG_VARIANT = "configVariant";

    private final TBLPublisherInfo mTBLPublisherInfo;
    private final TBLHomePageConfig mTBLHomePageConfig;
    private TBLSessionInfo mTBLSessionInfo;
    /**
     * First-in, first-out list of click events held while mTBLSessionInfo is null.
     * sendClickTracker fills it and only executeAllWaitingHomePageEvents empties it.
     */
    private final LinkedList<HomePageEvent> mHomePageEvents = new LinkedList<>();
    /**
     * Sent as extra data with every click event. This same map instance is stored in each queued
     * HomePageEvent, so queued events carry its contents as they are at send time.
     */
    private final HashMap<String, String> mEventAdditionalData = new HashMap<>();

    public HomePageEventsHelper(TBLPublisherInfo tblPublisherInfo, String configVariant, TBLHomePageConfig tblHomePageConfig) {
        mTBLPublisherInfo = tblPublisherInfo;
        mTBLHomePageConfig = tblHomePageConfig;
        // A null or empty variant leaves the map empty rather than adding a blank value.
        if (!TextUtils.isEmpty(configVariant)) {
            mEventAdditionalData.put(CONFIG_VARIANT, configVariant);
        }
    }

    public void sendClickTracker(String placementName, int position, boolean isOrganic) {
        String clickTrackerEvent = createClickTrackerEventType(placementName, position, isOrganic);
        TBLLogger.d(TAG, "sendClickTracker placement = " + placementName + " position = " + position + " isTaboola = " + isOrganic + " eventType = " + clickTrackerEvent);
        // Without a session the event cannot be reported. It is queued instead and later sent with
        // whatever session is set when the queue is drained.
        if (mTBLSessionInfo != null) {
            Taboola.reportTaboolaEvent(mTBLPublisherInfo, mTBLSessionInfo, clickTrackerEvent, mEventAdditionalData);
        } else {
            TBLLogger.d(TAG, "Session not available, holding sendClickTracker placement = " + placementName + " position = " + position + " isTaboola = " + isOrganic + " eventType = " + clickTrackerEvent);
            HomePageEvent homePageEvent = new HomePageEvent(clickTrackerEvent, mEventAdditionalData);
            mHomePageEvents.add(homePageEvent);
        }
    }

    public void setNativeResponseInfo(TBLRecommendationsResponse response, String placementName) {
        TBLLogger.d(TAG, "Received session starting to send all waiting events");
        // Only the request id of the named placement is used. If the response has no such
        // placement, the previous session (possibly none) is kept, and clicks go on being queued.
        TBLPlacement tblPlacement = response.getPlacementsMap().get(placementName);
        if (tblPlacement == null) {
            return;
        }
        String requestId = tblPlacement.getRequestId();
        mTBLSessionInfo = new TBLSessionInfo(response.getSessionId(), requestId);
    }

    public void executeAllWaitingHomePageEvents() {
        if (mHomePageEvents.size() > 0) {
            HomePageEvent homePageEvent;
            // The queue is drained from the head with peek and pollFirst, so events go out in the
            // order they were clicked and the queue ends empty.
            while (mHomePageEvents.peek() != null) {
                homePageEvent = mHomePageEvents.pollFirst();
                if (homePageEvent != null) {
                    TBLLogger.d(TAG, "Sending event " + homePageEvent.mClickTrackerEventType);
                    Taboola.reportTaboolaEvent(mTBLPublisherInfo, mTBLSessionInfo, homePageEvent.mClickTrackerEventType, homePageEvent.mData);
                }
            }
        } else {
            TBLLogger.d(TAG, "Waiting list is empty nothing to send");
        }
    }

    /**
     * Shortens the placement name according to how many characters the position prints as. For
     * positions of one to three characters this keeps the whole result at most 20 characters.
     * Example: 'homepage_feed_main' with position 5 and isOrganic true cuts the name to 13
     * characters and gives 'ct_homepage_feed_5_1'. With position 42 the name is cut to 12
     * characters, giving 'ct_homepage_fee_42_1'. A negative position counts its minus sign as a
     * digit.
     */
    String createClickTrackerEventType(String placementName , int position, boolean isOrganic) {
        int numOfDigits = String.valueOf(position).length();
        if (numOfDigits == 1 && placementName.length() >= 13) {
            placementName = placementName.substring(0, 13);
        } else if (numOfDigits == 2 && placementName.length() >= 12) {
            placementName = placementName.substring(0, 12);
        } else if (numOfDigits > 2 && placementName.length() >= 11) {
            placementName = placementName.substring(0, 11);
        }
        // Every field is separated by '_'. The last field is 1 when isOrganic is true and 0
        // otherwise.
        return "ct" + DELIMITER + placementName + DELIMITER + position + DELIMITER + (isOrganic ? 1 : 0);
    }

    /**
     * Overload without a reason. Passing null makes the five-argument form build the event from
     * the result only.
     */
    void sendSwapEvent(Integer swapResult, String sessionId, String requestId, String viewId) {
        sendSwapEvent(swapResult, null, sessionId, requestId, viewId);
    }

    void sendSwapEvent(Integer swapResult, Integer swapReason, String sessionId, String requestId, String viewId) {
        // Every swap event, with or without a reason, is dropped when the home-page configuration
        // turns swap events off.
        if (!mTBLHomePageConfig.getShouldSendSwapEvents()) {
            TBLLogger.d(TAG, "sendSwapAttemptEvent || Not sending swap event due to flag in configuration being false");
            return;
        }

        RealtimeSwapEvent realtimeSwapEvent;
        if (swapReason == null) {
            realtimeSwapEvent = new RealtimeSwapEvent(swapResult);
        } else {
            realtimeSwapEvent = new RealtimeSwapEvent(swapResult, swapReason);
        }

        RealtimeEvent event = new RealtimeEvent(sessionId, requestId, viewId, realtimeSwapEvent);
        Taboola.getTaboolaImpl().getNetworkManager().getTBLRealTimeMonitoringHandler().sendEvent(mTBLPublisherInfo.getPublisherName(), mTBLPublisherInfo.getApiKey(), event);
    }

    /**
     * Builds the event from the response's session id and the request id of placementName,
     * labelled with viewId. Nothing is sent when the response has no entry for
     * placementName.
     */
    public void sendHomePageInitEvent(TBLRecommendationsResponse recommendationsResponse, String viewId, String placementName) {
        TBLPlacement tblPlacement = recommendationsResponse.getPlacementsMap().get(placementName);
        if(tblPlacement == null) {
            return;
        }

        String requestId = tblPlacement.getRequestId();
        RealtimeEventHomePageInit homePageInit = new RealtimeEventHomePageInit();
        RealtimeEvent realtimeEvent = new RealtimeEvent(recommendationsResponse.getSessionId(), requestId, viewId, homePageInit);
        Taboola.getTaboolaImpl().getNetworkManager().getTBLRealTimeMonitoringHandler().sendEvent(mTBLPublisherInfo.getPublisherName(), mTBLPublisherInfo.getApiKey(), realtimeEvent);
    }

    /**
     * Reports a shortfall only when the named placement returned fewer items than pageSize. For
     * example, pageSize 10 with 7 items sends an event carrying 10 and 7, while 10 or more items
     * send nothing. Publisher name and key come from the publisherInfo argument, not from the
     * field.
     */
    public void sendEventWhenLessRecommendationsAreReceived(TBLRecommendationsResponse response, TBLPublisherInfo publisherInfo, String placementName, String requestId, String viewId, int pageSize) {
        TBLPlacement tblPlacement = response.getPlacementsMap().get(placementName);
        if(tblPlacement == null) {
            return;
        }

        int receivedRecommendations = tblPlacement.getItems().size();

        if (pageSize > receivedRecommendations) {
            RealtimeEventLessRecommendationsReceived realtimeEventLessRecommendationsReceived = new RealtimeEventLessRecommendationsReceived(pageSize, receivedRecommendations);
            RealtimeEvent realtimeEvent = new RealtimeEvent(response.getSessionId(), requestId, viewId, realtimeEventLessRecommendationsReceived);
            Taboola.getTaboolaImpl().getNetworkManager().getTBLRealTimeMonitoringHandler().sendEvent(publisherInfo.getPublisherName(), publisherInfo.getApiKey(), realtimeEvent);
        }
    }

    /**
     * Unlike swap events, this is not gated by the configuration flag and is sent on every call.
     */
    public void sendDuplicationEvent(String sessionId, String requestId, String viewId) {
        DupRateRealTimeEventData dupRateRealTimeEventData = new DupRateRealTimeEventData();
        RealtimeEvent realtimeEvent = new RealtimeEvent(sessionId, requestId, viewId, dupRateRealTimeEventData);
        Taboola.getTaboolaImpl().getNetworkManager().getTBLRealTimeMonitoringHandler().sendEvent(mTBLPublisherInfo.getPublisherName(), mTBLPublisherInfo.getApiKey(), realtimeEvent);
    }

    /**
     * Pairs a queued click event type with the additional-data map it will be reported with.
     */
    private static class HomePageEvent {
        public String mClickTrackerEventType;
        public HashMap<String, String> mData;

        public HomePageEvent(String clickTrackerEventType, HashMap<String, String> data) {
            mClickTrackerEventType = clickTrackerEventType;
            mData = data;
        }
    }
}
