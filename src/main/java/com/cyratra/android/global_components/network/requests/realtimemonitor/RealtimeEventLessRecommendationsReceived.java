/*
 * Realtime event of type "err" that reports a shortfall between the number of recommendations
 * requested and the number received. For 6 requested and 4 received, the value holds "t":"err",
 * "ei":6 and "ri":4.
 */
package com.cyratra.android.global_components.network.requests.realtimemonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeEventLessRecommendationsReceived extends RealtimeBaseEventData {
    private final String EXPECTED_NUMBER_OF_ITEMS_KEY = "ei";
    private final String RECEIVED_NUMBER_OF_ITEMS_KEY = "ri";
    private final String REAL_TIME_EVENT_ERROR_TYPE = "err";

    private final int mRequestedNumberOfRecommendations;
    private final int mNumberOfRecommendationsReceived;

    public RealtimeEventLessRecommendationsReceived(int numberOfRecommendationRequested, int numberOfRecommendationsReceived) {
        mRequestedNumberOfRecommendations = numberOfRecommendationRequested;
        mNumberOfRecommendationsReceived = numberOfRecommendationsReceived;
    }

    @Override
    protected String getEventType() {
        return REAL_TIME_EVENT_ERROR_TYPE;
    }

    /**
     * The counts are written as given, with no check that the received count is lower than the
     * requested one.
     */
    @Override
    protected JSONObject getEventValue() throws JSONException {
        // Calling super first keeps the "t" type entry, and the two counts are added beside it.
        JSONObject eventValue = super.getEventValue();
        eventValue.put(EXPECTED_NUMBER_OF_ITEMS_KEY, mRequestedNumberOfRecommendations);
        eventValue.put(RECEIVED_NUMBER_OF_ITEMS_KEY, mNumberOfRecommendationsReceived);
        return eventValue;
    }
}
