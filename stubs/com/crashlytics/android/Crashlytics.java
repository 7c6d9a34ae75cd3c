// Stand-in for Crashlytics (com.crashlytics.android, not served by Maven Central): only what the app calls.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit<Void> {
    private static final Map<String, Object> keys = new HashMap<>();

    public static void setString(String key, String value) { keys.put(key, value); }

    public static void setInt(String key, int value) { keys.put(key, value); }

    public static void logException(Throwable throwable) { Log.w("Crashlytics", "non-fatal " + keys, throwable); }
}
