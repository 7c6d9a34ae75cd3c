// Stand-in for the comScore 3.x SDK (not served by Maven Central; 6.x lacks this API): only what the app calls.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {
    private static Context appContext;
    private static String appName, customerC2, publisherSecret;
    private static int foregroundCount;

    private comScore() {
    }

    public static void setAppContext(Context context) { appContext = context; }

    public static void setAppName(String name) { appName = name; }

    public static void setCustomerC2(String c2) { customerC2 = c2; }

    public static void setPublisherSecret(String secret) { publisherSecret = secret; }

    public static void onEnterForeground() { foregroundCount++; }

    public static void onExitForeground() { if (foregroundCount > 0) foregroundCount--; }
}
