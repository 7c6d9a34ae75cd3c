// Stand-in for the Google Mobile Ads SDK (not served; an ad service): web views register with nothing.
package com.google.android.gms.ads;

import android.webkit.WebView;

public final class MobileAds {
    private MobileAds() {}

    public static void registerWebView(WebView webView) {}
}
