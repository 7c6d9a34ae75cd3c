/*
 * Immutable holder that pairs one event's data with the session, request and view ids it was
 * raised under. All four fields are set once in the constructor and only read afterwards.
 */
package com.cyratra.android.global_components.network.requests.realtimemonitor;

public class RealtimeEvent {
    private final RealtimeBaseEventData mEventData;
    private final String mSessionId;
    private final String mRequestId;
    private final String mViewId;

    public RealtimeEvent(String sessionId, String requestId, String viewId, RealtimeBaseEventData eventData) {
        mEventData = eventData;
        mSessionId = sessionId;
        mRequestId = requestId;
        mViewId = viewId;
    }

    public RealtimeBaseEventData getEventData() {
        return mEventData;
    }

    public String getEventRequestId() {
        return mRequestId;
    }

    /**
     * Returns the session id given to the constructor.
     */
    public String getEventSessionData() {
        return mSessionId;
    }

    public String getEventViewId() {
        return mViewId;
    }
}
