/*
 * Feature entry carrying a replacement mobile loader URL, filled from the feature set JSON or set
 * directly.
 */
package com.cyratra.android.global_components.monitor;

import org.json.JSONObject;

public class TBLMobileLoaderChange extends TBLSdkFeature {

    public static final int KEY = TBLSdkFeatureType.MOBILE_LOADER;

    private static final String MOBILE_LOADER = "mobileLoader";

    /**
     * Change the Mobile Loader URL
     */
    private String mobileLoaderUrl;

    public TBLMobileLoaderChange() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // An absent key gives an empty string rather than null once the entry exists.
        mobileLoaderUrl = jsonObject.optString(MOBILE_LOADER);
    }

    public String getMobileLoaderUrl() {
        return mobileLoaderUrl;
    }

    public void setMobileLoaderUrl(String url) {
        mobileLoaderUrl = url;
    }
}
