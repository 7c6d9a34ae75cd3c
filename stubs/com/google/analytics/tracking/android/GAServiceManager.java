// Stand-in for the Google Analytics v2 SDK (libGoogleAnalyticsV2, not served by Maven Central): only what the app calls.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();
    private int dispatchPeriod;

    public static GAServiceManager getInstance() { return instance; }

    public void setDispatchPeriod(int seconds) { dispatchPeriod = seconds; }

    public void dispatch() { }
}
