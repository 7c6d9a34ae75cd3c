// Stand-in for the velnodex SDK analytic callbacks (not served by Maven Central).
package com.velnodex.android.hls.analytic;

import com.velnodex.android.hls.analytic.advert.AdBreak;
import com.velnodex.android.hls.analytic.advert.Advert;
import com.velnodex.android.xml.VastPayload;
import com.velnodex.android.xml.VmapPayload;

public interface AnalyticEventListener {
    void onAdvertBreakEnd(AdBreak adBreak);

    void onAdvertBreakStart(AdBreak adBreak);

    void onAdvertEnd(Advert advert);

    void onAdvertStart(Advert advert);

    void onTimelineUpdateReceived(VmapPayload payload);

    void onTrackingUrlCalled(Advert advert, String eventType, String trackingUrl);

    void onVastReceived(VastPayload payload);
}
