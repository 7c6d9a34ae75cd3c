// Stand-in for the LaunchDarkly Android client SDK (not served by Maven Central): a client with no server flags, every variation answers its fallback.
package com.launchdarkly.sdk.android;

import android.app.Application;
import com.launchdarkly.sdk.LDContext;
import com.launchdarkly.sdk.LDValue;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.CompletableFuture;

public class LDClient {
    private LDClient() {
    }

    /**
     * Returns at once with no flags fetched, unlike LaunchDarkly, which waits up to
     * startWaitSeconds for them.
     */
    public static LDClient init(Application application, LDConfig config, LDContext context, int startWaitSeconds) {
        return new LDClient();
    }

    public String stringVariation(String key, String defaultValue) { return defaultValue; }

    public boolean boolVariation(String key, boolean defaultValue) { return defaultValue; }

    public double doubleVariation(String key, double defaultValue) { return defaultValue; }

    public int intVariation(String key, int defaultValue) { return defaultValue; }

    public LDValue jsonValueVariation(String key, LDValue defaultValue) { return defaultValue; }

    public Map<String, LDValue> allFlags() { return Collections.emptyMap(); }

    public Future<Void> identify(LDContext context) { return CompletableFuture.completedFuture(null); }
}
