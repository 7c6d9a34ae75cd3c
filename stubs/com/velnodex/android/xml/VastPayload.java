// Stand-in for the velnodex SDK VAST payload (not served by Maven Central): one ad break and its raw XML.
package com.velnodex.android.xml;

import com.velnodex.android.hls.analytic.advert.AdBreak;

import java.util.Arrays;

public class VastPayload extends AnalyticPayload {
    private final AdBreak mAdbreak;

    public VastPayload(AdBreak adbreak, byte[] xml, int interval) {
        super(xml, true, interval);
        mAdbreak = adbreak;
    }

    public AdBreak getAdbreak() {
        return mAdbreak;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && Arrays.equals(mRaw, ((VastPayload) obj).mRaw);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mRaw);
    }
}
