/*
 * Weak reference to a WebView; get() yields null after collection.
 */
package com.iab.omid.library.taboola.weakreference;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class b extends WeakReference<WebView> {
    public b(WebView webView) {
        super(webView);
    }
}
