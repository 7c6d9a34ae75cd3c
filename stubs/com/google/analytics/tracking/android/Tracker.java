// Stand-in for the Google Analytics v2 SDK (libGoogleAnalyticsV2, not served by Maven Central): only what the app calls.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final String trackingId;
    private boolean startSession;
    /** Hits sent, e.g. "event:category/action/label/value", "view:name" (kept, not dispatched). */
    public final List<String> hits = new ArrayList<>();

    Tracker(String trackingId) { this.trackingId = trackingId; }

    public String getTrackingId() { return trackingId; }

    public void setStartSession(boolean startSession) { this.startSession = startSession; }

    public void sendEvent(String category, String action, String label, Long value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendView(String appScreen) { hits.add("view:" + appScreen); }
}
