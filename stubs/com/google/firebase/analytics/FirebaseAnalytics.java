// Stand-in for Firebase Analytics (not served by Maven Central): screen views and events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }

    public static FirebaseAnalytics getInstance(Context context) { return instance; }

    /**
     * This stub drops every event, unlike Firebase, which records it for upload.
     */
    public void logEvent(String name, Bundle params) {}
}
