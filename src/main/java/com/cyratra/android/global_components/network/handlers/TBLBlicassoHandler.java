/*
 * Downloads an image as a bitmap by passing its URL straight to the shared HttpManager's
 * getBitmap, with the result going to the caller's callback. setHttpManager must run first.
 */
package com.cyratra.android.global_components.network.handlers;

import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class TBLBlicassoHandler {
    private HttpManager mHttpManager;

    public void setHttpManager(HttpManager httpManager) { mHttpManager = httpManager; }

    public void getImage(String imageUrl, HttpManager.NetworkResponse networkResponse) {
        mHttpManager.getBitmap(imageUrl ,networkResponse);
    }
}
