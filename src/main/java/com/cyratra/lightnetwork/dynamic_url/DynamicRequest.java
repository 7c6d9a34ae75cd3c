/*
 * Holds the url a proxy method produced and sends it as a GET through the given HttpManager.
 */
package com.cyratra.lightnetwork.dynamic_url;

import com.cyratra.lightnetwork.protocols.http.HttpManager;

/** A GET request built by NetworkExecutable from an annotated interface method. */
public class DynamicRequest {
    private final HttpManager mHttpManager;
    private final String mFinalUrl;

    DynamicRequest(HttpManager httpManager, String finalUrl) {
        mHttpManager = httpManager;
        mFinalUrl = finalUrl;
    }

    public String getFinalUrl() {
        return mFinalUrl;
    }

    /**
     * The result reaches networkResponse on HttpManager's pool thread; each call sends the request
     * again.
     */
    public void execute(HttpManager.NetworkResponse networkResponse) {
        mHttpManager.get(mFinalUrl, networkResponse);
    }
}
