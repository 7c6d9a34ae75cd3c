/*
 * Feature entry that pauses monitoring. The parser also builds one with shouldSuspend true
 * whenever a feature set is rejected.
 */
package com.cyratra.android.global_components.monitor;

import org.json.JSONObject;

public class TBLSuspendMonitor extends TBLSdkFeature {

    public static final int KEY = TBLSdkFeatureType.MONITOR_SUSPEND;

    public static final String SHOULD_SUSPEND = "shouldSuspend";

    /**
     * SHOULD SUSPEND TRUE OR FALSE
     */
    private boolean shouldSuspend;

    public TBLSuspendMonitor() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        shouldSuspend = jsonObject.optBoolean(SHOULD_SUSPEND);
    }

    public boolean isShouldSuspend() {
        return shouldSuspend;
    }

    /**
     * Lets the parser force suspension without any JSON input.
     */
    public void setShouldSuspend(boolean shouldSuspend) {
        this.shouldSuspend = shouldSuspend;
    }
}
