/*
 * Fetches the latest published SDK version record with one GET to a fixed Bintray URL and delivers
 * the raw response to the caller's callback.
 */
package com.cyratra.android.global_components.network.handlers;

import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class TBLBintrayHandler {
    private static final String BINTRAY_BASE_URL = "https://api.bintray.com/";
    private static final String BINTRAY_LATEST_VERSION_SUFFIX = "packages/sdk-vendor/vendor-android-sdk/android-sdk/versions/_latest";
    /**
     * Public JSON key for the version field; this class never parses the response itself.
     */
    public static final String BINTRAY_KEY_LATEST_VERSION = "name";
    private HttpManager mHttpManager;

    public void setHttpManager(HttpManager httpManager) {
        mHttpManager = httpManager;
    }

    /**
     * setHttpManager must have run first, otherwise mHttpManager is null here.
     */
    public void getLatestSdkVersion(final HttpManager.NetworkResponse networkResponse) {
        mHttpManager.get(BINTRAY_BASE_URL + BINTRAY_LATEST_VERSION_SUFFIX, networkResponse);
    }
}
