/*
 * Immutable holder for a placement name and mode; no constructor sets the placement type, so
 * getPlacementType always returns 0.
 */
package com.cyratra.android;

public class MetaPlacementProperties {
    private final String mPlacement;
    private final String mMode;
    private final int mPlacementType;

    public MetaPlacementProperties(String placement,String mode) {
        mPlacement = placement;
        mMode = mode;
        mPlacementType = 0;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public String getMode() {
        return mMode;
    }

    public int getPlacementType() {
        return mPlacementType;
    }
}
