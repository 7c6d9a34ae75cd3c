/*
 * Feature entry carrying a replacement online template URL, read from the feature set JSON and
 * replaceable through its setter.
 */
package com.cyratra.android.global_components.monitor;

import org.json.JSONObject;

public class TBLOnlineTemplateChange extends TBLSdkFeature {

    public static final int KEY = TBLSdkFeatureType.ONLINE_TEMPLATE;

    private static final String ONLINE_TEMPLATE = "onlineTemplate";

    /**
     * Change the Online Template URL
     */
    private String onlineTemplateUrl;

    public TBLOnlineTemplateChange() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonObject) {
        // A missing key gives an empty string, so callers see "" rather than null once the entry
        // exists.
        onlineTemplateUrl = jsonObject.optString(ONLINE_TEMPLATE);
    }

    public String getOnlineTemplateUrl() {
        return onlineTemplateUrl;
    }

    public void setOnlineTemplateUrl(String url) {
        onlineTemplateUrl = url;
    }
}
