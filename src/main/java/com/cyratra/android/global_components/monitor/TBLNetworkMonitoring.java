/*
 * Feature entry that can switch off reporting of network calls to the monitor. TBLMonitorHelper
 * treats a missing entry as monitoring on.
 */
package com.cyratra.android.global_components.monitor;

import org.json.JSONObject;

public class TBLNetworkMonitoring extends TBLSdkFeature {

    public static final int KEY = TBLSdkFeatureType.NETWORK_MONITORING;

    private static final String SHOULD_MONITOR = "shouldMonitor";

    /**
     * SHOULD MONITOR TRUE OR FALSE
     */
    private boolean shouldMonitor;

    public TBLNetworkMonitoring() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // An entry present without this key gets false from optBoolean, so an empty entry turns
        // network monitoring off.
        shouldMonitor = jsonObject.optBoolean(SHOULD_MONITOR);
    }

    public boolean isShouldMonitor() {
        return shouldMonitor;
    }

    public void setShouldMonitor(boolean shouldMonitor) {
        this.shouldMonitor = shouldMonitor;
    }
}
