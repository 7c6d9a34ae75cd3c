/*
 * Feature entry saying whether swapped items get an overlay.
 * TBLMonitorHelper.shouldAddOverlayToSwappedItems returns false whenever this entry is missing.
 */
package com.cyratra.android.global_components.monitor;

import org.json.JSONObject;

public class TBLHP4USwappedOverlay extends TBLSdkFeature {

    public static final int KEY = TBLSdkFeatureType.HP4U_SWAPPED_OVERLAY;

    private static final String SHOULD_SHOW_OVERLAY_KEY = "shouldShowOverlayOnSwappedItems";

    /**
     * Whether swapped items should show an overlay
     */
    private boolean shouldShowOverlay = false;

    public TBLHP4USwappedOverlay() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // A missing key leaves this false through optBoolean's default, so an entry without the
        // key never shows the overlay.
        shouldShowOverlay = jsonObject.optBoolean(SHOULD_SHOW_OVERLAY_KEY);
    }

    public void setShowShowOverlay(boolean shouldShowOverlay) {
        this.shouldShowOverlay = shouldShowOverlay;
    }

    public boolean shouldShowOverlay() {
        return shouldShowOverlay;
    }
}
