package com.cyratra.android.global_components;

public class CacheSize {
    /** A share of the app's maximum heap, in KB. */
    public static int getOptimalCacheSize(float memoryPercentage) {
        return (int) (Runtime.getRuntime().maxMemory() / 1024 * memoryPercentage);
    }
}
