/*
 * Holds the result of one recommendations fetch: placements keyed by name and the session id
 * returned with them. The map starts empty, so getPlacementsMap returns an empty map until
 * setPlacementsMap replaces it. The getter returns the stored map itself.
 */
package com.cyratra.android.tblnative;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains a response for a given TBLRecommendationsRequest from Taboola API
 */

public class TBLRecommendationsResponse {

    private Map<String, TBLPlacement> mPlacementsMap = new HashMap<>();
    private String mSessionId;

    /**
     * get mPlacementsMap containing all the placements in the response
     *
     * @return the map of all the placements that were set on this response
     */
    public Map<String, TBLPlacement> getPlacementsMap() {
        return mPlacementsMap;
    }

    /**
     * Sets placements map.
     * @param placementsMap placements maps
     */
    void setPlacementsMap(Map<String, TBLPlacement> placementsMap) {
        mPlacementsMap = placementsMap;
    }

    /**
     * Get session id.
     * @return session id
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Set session id.
     * @param sessionId session id
     */
    void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}
