/*
 * Static helpers returning a placement's name and its placement key.
 */
package com.cyratra.android.tblnative;

public class TBLNativeTools {

    public static String getPlacementName(final TBLPlacement placement) {
        return placement.getName();
    }

    public static String getPlacementKey(final TBLPlacement placement) {
        return placement.getPlacementKey();
    }
}
