// Stand-in for the Amazon Appstore's app lifecycle hook (Kiwi; not served by Maven Central): the activity callbacks it is told about do nothing.
package com.amazon.android;

import android.app.Activity;

public final class Kiwi {
    private Kiwi() {}

    public static void onCreate(Activity activity, boolean checkLicense) {}

    public static void onStart(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}
}
