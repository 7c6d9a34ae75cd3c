/*
 * Thin wrappers over WebViewCompat that add or remove a web message listener on a WebView under a
 * JavaScript object name, with allowed origin rules on add.
 */
package com.iab.omid.library.taboola.utils;

import android.webkit.WebView;

import androidx.webkit.WebViewCompat;

import java.util.Set;

public class i {
    public void a(WebView webView, String jsObjectName) {
        WebViewCompat.removeWebMessageListener(webView, jsObjectName);
    }

    public void a(WebView webView, String jsObjectName, Set<String> allowedOriginRules, WebViewCompat.WebMessageListener listener) {
        WebViewCompat.addWebMessageListener(webView, jsObjectName, allowedOriginRules, listener);
    }
}
