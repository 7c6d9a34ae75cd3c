// Stand-in for the Nielsen App SDK (not served by Maven Central): static page metadata and the user opt-out.
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

public class AppSdk {
    public AppSdk(Context context, JSONObject config) {}

    public void loadMetadata(JSONObject metadata) {}

    /** Null: no opt-out page is served without the measurement service. */
    public String userOptOutURLString() { return null; }

    public boolean userOptOut(String url) { return url != null; }
}
