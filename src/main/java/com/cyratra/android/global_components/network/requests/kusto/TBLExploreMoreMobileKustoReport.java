/*
 * Builds the JSON body for an "ExploreMoreMobile" report: the base request fields plus the
 * explore-more status and, when supplied, a reason. If building fails, an empty JSON object is
 * returned instead.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

public class TBLExploreMoreMobileKustoReport extends TBLKustoRequest {

    private static final String TAG = TBLExploreMoreMobileKustoReport.class.getSimpleName();

    private static final String EXPLORE_MORE_MOBILE_EVENT = "ExploreMoreMobile";
    private static final String EXPLORE_MORE_REASON_KEY = "reason";
    private static final String EXPLORE_MORE_STATUS_KEY = "exploreMoreStatus";

    private final String exploreMoreStatus;
    private final String reason;

    public TBLExploreMoreMobileKustoReport(String exploreMoreStatus, String reason) {
        this.exploreMoreStatus = exploreMoreStatus;
        this.reason = reason;
    }

    public TBLExploreMoreMobileKustoReport(String exploreMoreStatus) {
        // Leaves reason null, which getJsonBody treats as a signal to omit the reason key.
        this(exploreMoreStatus, null);
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonObject;
        try {
            jsonObject = super.getJsonBody();
            // With org.json, putting a null value removes the key, so a null status leaves
            // "exploreMoreStatus" out of the body.
            jsonObject.put(EXPLORE_MORE_STATUS_KEY, exploreMoreStatus);

            // Only null is skipped here, so an empty-string reason is still written into the body.
            if (reason != null) {
                jsonObject.put(EXPLORE_MORE_REASON_KEY, reason);
            }

        } catch (Exception exception) {
            TBLLogger.e(TAG, "TBLExploreMoreMobileKustoReport | getJsonBody | Failed to extract Json from object.");
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    @Override
    public String getEventType() {
        return EXPLORE_MORE_MOBILE_EVENT;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
