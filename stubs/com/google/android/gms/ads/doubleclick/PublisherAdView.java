// Stand-in for the Google Mobile Ads SDK (its older DoubleClick API, as the older phone app calls it; an ad service):
// the ad view never gets an ad, so the page lays out without one.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];

    public PublisherAdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdSizes(AdSize... adSizes) { this.adSizes = adSizes; }

    public AdSize[] getAdSizes() { return adSizes; }

    public void loadAd(PublisherAdRequest request) {}

    public void resume() {}

    public void pause() {}

    public void destroy() {}
}
