// Stand-in for Google Analytics (play-services-analytics; its only served build, 8.4.0, fails at run time beside Play services 18): hits stay in the trackers.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private int localDispatchPeriod = 1800;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) { return new Tracker(trackingId); }

    public void setLocalDispatchPeriod(int seconds) { localDispatchPeriod = seconds; }

    public void reportActivityStart(Activity activity) { }

    public void reportActivityStop(Activity activity) { }

    public void dispatchLocalHits() { }
}
