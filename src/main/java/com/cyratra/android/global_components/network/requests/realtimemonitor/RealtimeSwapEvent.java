/*
 * Realtime "swap" event whose value records a swap result code and, optionally, an error code. The
 * result is meant to be one of the SWAP_EVENT_NAMES constants. The two-argument constructor also
 * stores an error code, which is written under "ec" only when it is non-null.
 */
package com.cyratra.android.global_components.network.requests.realtimemonitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeSwapEvent extends RealtimeBaseEventData {
    private final Integer mEventName;
    private final String SWAP_EVENT_TYPE = "swap";
    private final String SWAP_EVENT_RESULT_KEY = "r";
    private final String SWAP_EVENT_ERROR_CODE_KEY = "ec";
    private Integer mErrorCode;

    public RealtimeSwapEvent(Integer eventName) {
        mEventName = eventName;
    }

    public RealtimeSwapEvent(Integer eventName, Integer errorCode) {
        this(eventName);
        mErrorCode = errorCode;
    }

    /**
     * Constants for the result code: 0 for attempt, 1 for success, 2 for failure. Source retention
     * means the annotation is discarded at compile time, so nothing enforces these values at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SWAP_EVENT_NAMES {
        int ATTEMPT = 0;
        int SUCCESS = 1;
        int FAILURE = 2;
    }

    @Override
    protected String getEventType() {
        return SWAP_EVENT_TYPE;
    }

    @Override
    protected JSONObject getEventValue() throws JSONException {
        JSONObject eventValue = super.getEventValue();
        eventValue.put(SWAP_EVENT_RESULT_KEY, mEventName);
        // With the one-argument constructor mErrorCode stays null, so the value carries only "t"
        // and "r".
        if (mErrorCode != null) {
            eventValue.put(SWAP_EVENT_ERROR_CODE_KEY, mErrorCode);
        }
        return eventValue;
    }
}
