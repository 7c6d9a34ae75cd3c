/*
 * Builds the JSON body of a "Banner" report by adding a banner status, and a failure reason when
 * one is given, to the fields the base request supplies. Any exception while building falls back
 * to an empty object.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import android.text.TextUtils;

import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

public class TBLBannerKustoReport extends TBLKustoRequest {

    private static final String TAG = TBLBannerKustoReport.class.getSimpleName();

    private static final String BANNER_EVENT = "Banner";
    private static final String BANNER_REASON_KEY = "reason";
    private static final String BANNER_STATUS_KEY = "bannerStatus";

    private final String mBannerStatus;
    private final String mFailReason; // may be null - to ignore

    public TBLBannerKustoReport(String bannerStatus, String failReason) {
        mBannerStatus = bannerStatus;
        mFailReason = failReason;
    }

    public TBLBannerKustoReport(String bannerStatus) {
        this(bannerStatus, null);
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonObject = null;
        try {
            jsonObject = super.getJsonBody();
            jsonObject.put(BANNER_STATUS_KEY, mBannerStatus);
            // TextUtils.isEmpty treats both null and "" as absent, so an empty reason is also left
            // out of the body.
            if (!TextUtils.isEmpty(mFailReason)) {
                jsonObject.put(BANNER_REASON_KEY, mFailReason);
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, "TBLBannerKustoReport | getJsonBody | Failed to extract Json from object", e);
            // On failure the whole body, base fields included, is replaced by an empty object
            // rather than returned partly filled.
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public String getEventType() {
        return BANNER_EVENT;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
