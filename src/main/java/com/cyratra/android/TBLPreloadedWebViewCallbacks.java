/*
 * Notifies that a preloaded WebView failed to load its resources.
 */
package com.cyratra.android;

import android.webkit.WebView;

public interface TBLPreloadedWebViewCallbacks {
    void preloadedWebViewFailedToLoadResources(WebView webView);
}
