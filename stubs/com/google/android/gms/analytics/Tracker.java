// Stand-in for Google Analytics (play-services-analytics; its only served build, 8.4.0, fails at run time beside Play services 18): keeps the hits sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> sent = new ArrayList<>();

    Tracker(String trackingId) { this.trackingId = trackingId; }

    public void setScreenName(String screenName) { this.screenName = screenName; }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) copy.put("&cd", screenName);
        sent.add(copy);
    }

    public List<Map<String, String>> getSentHits() { return sent; }
}
