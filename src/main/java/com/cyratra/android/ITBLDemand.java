/*
 * Contract for a third-party demand source: loading an ad into a WebView with a message,
 * per-placement enablement, and Audience Network ids and bidding token.
 */
package com.cyratra.android;

import android.content.Context;
import android.webkit.WebView;

import com.cyratra.android.tblweb.TBLWebViewManager;

public interface ITBLDemand {
    void loadAd(WebView webView, TBLWebViewManager tblWebViewManager, String message);
    boolean isThirdPartyDemandEnabledForPlacement();
    String getAudienceNetworkPlacementId();
    String getAudienceNetworkApplicationId();
    String getAudienceNetworkBiddingToken(Context context);
}
