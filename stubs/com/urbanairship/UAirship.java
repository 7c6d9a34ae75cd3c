// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public class UAirship {
    private static final UAirship shared = new UAirship();
    private final PushManager pushManager = new PushManager();
    private final AirshipChannel channel = new AirshipChannel();
    private final com.urbanairship.analytics.Analytics analytics = new com.urbanairship.analytics.Analytics();
    private static AirshipConfigOptions options;
    private static boolean flying;
    private static Application application;

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions configOptions, OnReadyCallback callback) {
        UAirship.application = application;
        options = configOptions;
        flying = true;
        if (callback != null) callback.onAirshipReady(shared);
    }

    public static void takeOff(Application application, AirshipConfigOptions configOptions) {
        takeOff(application, configOptions, null);
    }

    public static synchronized void land() { flying = false; }

    public static synchronized boolean isFlying() { return flying; }

    /**
     * Always gives the same instance, even before takeOff, unlike the SDK, where calling shared()
     * before takeOff throws IllegalStateException.
     */
    public static UAirship shared() { return shared; }

    public static Application getApplicationContext() { return application; }

    public PushManager getPushManager() { return pushManager; }

    public AirshipChannel getChannel() { return channel; }

    public com.urbanairship.analytics.Analytics getAnalytics() { return analytics; }
}
