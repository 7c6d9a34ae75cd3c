// Stand-in for the Google Mobile Ads SDK (not served; an ad service): the ad view never gets an ad; every load
// ends in onAdFailedToLoad ("no fill"), so the page lays out without one.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdManagerAdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public AdSize getAdSize() { return adSize; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public AdListener getAdListener() { return adListener; }

    public void loadAd(AdManagerAdRequest request) {
        if (adListener != null) post(() -> adListener.onAdFailedToLoad(new LoadAdError("No fill.")));
    }

    public void resume() {}

    public void pause() {}

    public void destroy() {}
}
