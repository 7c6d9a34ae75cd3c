/*
 * Reports an oversized event with the type "EVENT_SIZE_EXCEED". At construction it measures the
 * combined size of a throwable's processed stack trace and localized message, and later adds that
 * number to the base JSON body under "size".
 */
package com.cyratra.android.global_components.network.requests.kusto;

import androidx.annotation.NonNull;

import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLStringUtil;

import org.json.JSONObject;

public class TBLEventLengthLimitExceeded extends TBLKustoRequest {

    private static final String TAG = TBLKustoRequest.class.getSimpleName();

    private static final String EVENT_SIZE_KEY = "size";
    private static final String EVENT_TYPE = "EVENT_SIZE_EXCEED";

    private final int mEventSize;

    public TBLEventLengthLimitExceeded(@NonNull Throwable t) {
        // The size is computed once here and the throwable is not kept, so getJsonBody only reads
        // this stored int.
        mEventSize = TBLStringUtil.measureSize(TBLGlobalExceptionTBLKustoReport.getProcessedStackTrace(t), t.getLocalizedMessage());
    }

    @Override
    String getEventType() {
        return EVENT_TYPE;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    public JSONObject getJsonBody() {
        JSONObject jsonObject;
        try {
            jsonObject = super.getJsonBody();
            jsonObject.put(EVENT_SIZE_KEY, mEventSize);
        } catch (Exception e) {
            TBLLogger.e(TAG, "TBLEventDataExceed | getJsonBody | Failed to extract Json from object.");
            // Any error, including one from the base body, yields an empty object instead of a
            // partial one.
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }
}
