/*
 * Wraps a free-form message as a Kusto report under event type GeneralEvent, adding it as
 * generalMessage to the shared fields built by TBLKustoRequest.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import com.cyratra.android.utils.TBLJSONUtils;
import com.cyratra.android.utils.TBLLogger;

import org.json.JSONObject;

public class TBLGlobalMessageKustoReport extends TBLKustoRequest {

    private final static String TAG = TBLGlobalMessageKustoReport.class.getSimpleName();
    private static final String GENERAL_EVENT = "GeneralEvent";
    private static final String GENERAL_MESSAGE = "generalMessage";

    private final String mMessage;

    /**
     * The message may be null; it is stored as given.
     */
    public TBLGlobalMessageKustoReport(String message) {
        mMessage = message;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject jsonObject = super.getJsonBody();
            jsonObject.put(GENERAL_MESSAGE, TBLJSONUtils.getJsonNullIfNeeded(mMessage));
            return jsonObject;
        } catch (Exception e) {
            TBLLogger.e(TAG, "GlobalMessageReport | getJsonBody | Failed to extract Json from object.");
        }
        return new JSONObject();
    }

    @Override
    String getEventType() {
        return GENERAL_EVENT;
    }

    @Override
    String getTag() {
        return TAG;
    }

}
