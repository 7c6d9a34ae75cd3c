package com.cyratra.android.global_components.network.requests.kibana;

import org.json.JSONObject;

/** A report to the diagnostics index: the SDK version and time it was made, plus its own JSON body. */
public abstract class TBLKibanaRequest {
    protected final String sdkVer;
    protected final String timestamp;

    public TBLKibanaRequest(String sdkVer, String timestamp) {
        this.sdkVer = sdkVer;
        this.timestamp = timestamp;
    }

    public abstract JSONObject getJsonBody();
}
