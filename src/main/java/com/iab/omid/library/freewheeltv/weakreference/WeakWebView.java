/*
 * Weak reference to a WebView; get() returns null once it is collected.
 */
package com.iab.omid.library.freewheeltv.weakreference;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class WeakWebView extends WeakReference<WebView>
{
    public WeakWebView(WebView webView)
    {
        super(webView);
    }
}
