/*
 * Sends a pre-click tracking GET request for a publisher, carrying the clicked placement URL, the
 * expected browser and OS and SDK details in request headers rather than in a body. setHttpManager
 * must be called before reportPreClick, which uses the stored manager without a null check; only a
 * null context is rejected early.
 */
package com.cyratra.android.global_components.network.handlers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLOnClickHelper;
import com.cyratra.android.utils.TBLSdkDetailsHelper;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class TBLTrackingHandler {

    private static final String TAG = TBLTrackingHandler.class.getSimpleName();

    private static final String PRE_CLICK_BASE_URL = "https://tracking.sdkvendor.example/mobile/%s/click/pre-click";

    private HttpManager mHttpManager;

    public void setHttpManager(HttpManager httpManager) {
        mHttpManager = httpManager;
    }

    public void reportPreClick(Context context, String publisherName, String placementUrl, String sdkType) {
        if (context == null) {
            TBLLogger.e(TAG, "reportPreClick | Cannot report, context is null.");
            return;
        }
        // The browser label falls back to "undefined" when no default browser is found; otherwise,
        // when Custom Tabs are supported, a browser name such as X becomes "X (Custom tab)".
        String expectedPostClickBrowser = TBLSdkDetailsHelper.getDefaultBrowser(context);
        if (TextUtils.isEmpty(expectedPostClickBrowser)) {
            expectedPostClickBrowser = "undefined";
        } else if (TBLOnClickHelper.areChromeCustomTabsSupported(context)) {
            expectedPostClickBrowser += " (Custom tab)";
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("cache-control", "no-cache");
        headers.put("x-tracking-click-url", placementUrl);
        headers.put("x-tracking-expected-post-click-browser", expectedPostClickBrowser);
        headers.put("x-tracking-os", "Android");
        headers.put("x-tracking-os-version", Build.VERSION.RELEASE);
        headers.put("x-tracking-sdk-type", sdkType);
        headers.put("x-tracking-sdk-version", "3.8.17");

        // publisherName fills the %s in the path, so each publisher gets its own endpoint.
        mHttpManager.get(String.format(PRE_CLICK_BASE_URL, publisherName), headers, null, null, null);
    }
}
