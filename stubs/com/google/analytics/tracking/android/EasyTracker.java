// Stand-in for the Google Analytics v2 SDK (libGoogleAnalyticsV2, not served by Maven Central): only what the app calls.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/** EasyTracker reads its tracking id from an analytics.xml the app doesn't ship: its tracker has none. */
public class EasyTracker {
    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker(null);
    private Context context;

    public static EasyTracker getInstance() { return instance; }

    public static Tracker getTracker() { return tracker; }

    public void setContext(Context context) { this.context = context; }

    public void activityStart(Activity activity) { }

    public void activityStop(Activity activity) { }
}
