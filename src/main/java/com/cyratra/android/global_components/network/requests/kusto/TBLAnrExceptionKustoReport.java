/*
 * Builds the JSON body for an ANR event report: the common device, app and OS fields from
 * TBLKustoRequest plus the stack trace and timestamp given to the constructor, under event type
 * AnrEvent.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import com.cyratra.android.utils.TBLJSONUtils;
import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

public class TBLAnrExceptionKustoReport extends TBLKustoRequest {

    private static final String ANR_EVENT = "AnrEvent";
    private static final String TAG = TBLAnrExceptionKustoReport.class.getSimpleName();
    private static final String ANR_STACKTRACE_KEY = "stacktrace";
    private static final String ANR_TIMESTAMP_KEY = "timestamp";

    private final String mStacktrace;
    private final String mTimeStamp;

    /**
     * Creates a TBLAnrExceptionKustoReport object
     * @param stacktrace the problem stacktrace
     * @param timeStamp the timestamp of the problem
     */
    public TBLAnrExceptionKustoReport(String stacktrace, String timeStamp) {
        mStacktrace = stacktrace;
        mTimeStamp = timeStamp;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            // Starting from the base body puts the subclass keys beside the shared fields in one
            // flat object.
            JSONObject jsonObject = super.getJsonBody();
            jsonObject.put(ANR_STACKTRACE_KEY, TBLJSONUtils.getJsonNullIfNeeded(mStacktrace));
            jsonObject.put(ANR_TIMESTAMP_KEY, TBLJSONUtils.getJsonNullIfNeeded(String.valueOf(mTimeStamp)));
            return jsonObject;
        } catch (Exception e) {
            TBLLogger.e(TAG, "TBLAnrExceptionReport | getJsonBody | Failed to extract Json from object.");
        }
        return new JSONObject();
    }

    @Override
    String getEventType() {
        return ANR_EVENT;
    }

    @Override
    String getTag() {
        return TAG;
    }
}
