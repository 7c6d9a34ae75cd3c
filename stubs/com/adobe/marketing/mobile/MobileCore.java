// Stand-in for the Adobe Experience Platform Mobile SDK (not served by Maven Central): configuration, extension registration, actions and states.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.List;
import java.util.Map;

public final class MobileCore {
    public static void setApplication(Application application) {}

    public static void setLogLevel(LoggingMode mode) {}

    public static void configureWithAppID(String appId) {}

    /**
     * Registers nothing and calls the completion at once on this thread, where the SDK calls back
     * later.
     */
    public static void registerExtensions(List<Class<?>> extensions, AdobeCallback<?> completion) {
        if (completion != null) completion.call(null);
    }

    public static void setPushIdentifier(String token) {}

    public static void setSmallIconResourceID(int resourceId) {}

    public static void setAdvertisingIdentifier(String advertisingId) {}

    public static void updateConfiguration(Map<String, ?> config) {}

    public static void trackAction(String action, Map<String, ?> contextData) {}

    public static void trackState(String state, Map<String, ?> contextData) {}

    public static void lifecycleStart(Map<String, String> additionalContextData) {}

    public static void lifecyclePause() {}
}
