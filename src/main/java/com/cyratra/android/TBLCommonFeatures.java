/*
 * Derives enabled feature flags from the major part of a version string. Major 5 enables all three
 * named features, major 4 all but the classic click-listener one, and any other major enables
 * none. Callers then query flags with isFeatureEnabled.
 */
package com.cyratra.android;

import java.util.Arrays;
import java.util.HashSet;

public class TBLCommonFeatures {
    public static final String USE_CLASSIC_CLICK_LISTENER_WITHOUT_RETURN_VALUE = "useClassicClickListenerWithoutReturnValue";
    public static final String USE_AB_TEST_ALLOCATOR = "useABTestAllocator";
    public static final String USE_ARA = "useARA";

    public HashSet<String> mFeatures;

    public TBLCommonFeatures(String version) {
        mFeatures = new HashSet<>();

        switch (getMajorVersion(version)) {
            case "5":
                mFeatures.addAll(Arrays.asList(USE_CLASSIC_CLICK_LISTENER_WITHOUT_RETURN_VALUE,USE_AB_TEST_ALLOCATOR,USE_ARA));
                break;
            case "4":
                mFeatures.addAll(Arrays.asList(USE_AB_TEST_ALLOCATOR,USE_ARA));
                break;
        }
    }

    /**
     * Takes the text before the first dot, e.g. "4.2.1" gives "4". A string with no dot is
     * returned whole, and a null version throws here.
     */
    private String getMajorVersion(String version) {
        String[] versions = version.split("\\.");
        return versions[0];
    }

    public boolean isFeatureEnabled(final String feature) {
        return mFeatures.contains(feature);
    }
}
