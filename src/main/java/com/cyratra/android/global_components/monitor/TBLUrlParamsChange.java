package com.cyratra.android.global_components.monitor;

import org.json.JSONObject;

/** Monitor feature: extra url parameters to append to recommendation and loader requests. */
public class TBLUrlParamsChange extends TBLSdkFeature {
    public static final int KEY = TBLSdkFeatureType.URL_PARAMS;
    private static final String PARAMS = "params";
    private String params;

    public TBLUrlParamsChange() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        params = jsonObject.optString(PARAMS);
    }

    public String getParams() {
        return params;
    }
}
