// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {
    private int startedActivities;

    public void activityStarted(Activity activity) { startedActivities++; }

    public void activityStopped(Activity activity) { if (startedActivities > 0) startedActivities--; }
}
